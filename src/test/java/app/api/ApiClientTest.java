/*
 * Checks the API client's login against a fresh local backend. Stored credentials that match log
 * the learner in and let authorised requests through, both as a JSON request and as a raw stream.
 * A wrong password leaves the app logged out. Each test starts its own backend and stops it
 * afterwards.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.SessionUtility;

import org.apache.commons.io.IOUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private BackendServer backend;
    private ApplicationLevel app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        app = ApplicationLevel.getInstance();
        // This is the id of the seeded organisation that the backend data holds.
        app.setOrgId("org-1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void saveCredentials(String email, String password) {
        // The remaining four session fields are left empty; these tests depend only on the email
        // and password.
        SessionUtility.getInstance(app).saveUserSession(email, password, "", "", "", "");
    }

    @Test
    public void storedUserLogsInAndIsServed() throws Exception {
        saveCredentials("learner@learn.example.test", "secret123");

        ApiClient.doLogin();

        assertEquals("u-100", app.getUserId());
        assertFalse(app.getAuthToken().isEmpty());
        HttpResponse user = ApiClient.requestGet("/user/getById", new HashMap<>());
        assertEquals(200, user.getStatusCode());
        assertEquals("Lee Learner", new JSONObject(user.getBody()).getString("name"));
        String base = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        // The raw stream path carries the token as a query parameter on the base URL and must
        // return the same user as requestGet.
        try (InputStream in = ApiClient.openInputStream(new URL(base + "user/getById?authToken=" + app.getAuthToken()))) {
            assertEquals("Lee Learner", new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8)).getString("name"));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        saveCredentials("learner@learn.example.test", "not-the-password");

        ApiClient.doLogin();

        assertTrue(app.getAuthToken().isEmpty());
        assertTrue(app.getUserId().isEmpty());
        // A refused login must leave no session record on the backend.
        assertEquals(0, backend.data().getAsJsonObject("sessions").size());
    }
}
