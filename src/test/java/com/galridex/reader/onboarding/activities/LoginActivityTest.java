package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.R;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loggedOutUserGetsTheLoginOptions() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(SessionUtility.getInstance(activity).isLoggedIn());

        TextView email = activity.findViewById(R.id.btn_email);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("Log in with e-mail", email.getText().toString());

        email.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
