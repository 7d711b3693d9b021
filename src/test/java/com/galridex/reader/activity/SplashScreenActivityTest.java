package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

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
    public void newUserIsRoutedToLoginAfterTheOrgConfigIsFetched() throws Exception {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        SessionUtility session = SessionUtility.getInstance(ApplicationLevel.getInstance());
        assertEquals("org-1", session.getOrgId());
        assertFalse(session.isLoggedIn());
        assertNotNull("Splash started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
