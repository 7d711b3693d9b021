/*
 * Checks the login screen for a logged-out user and its terms and policy links in each language.
 * The first test checks that the e-mail button is visible and labelled, and that it opens
 * EmailPhoneLoginActivity. The second sets each of ten languages in turn and builds LoginActivity
 * and LiveSessionsPostPaymentActivity. For each, it checks that the first two clickable spans in
 * the terms text cover the translated terms-of-use and privacy-policy names, compared through
 * stems. It also checks that the post-payment login button is shown whole on a phone-sized screen.
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity;
import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // The check runs on a fresh backend with no login done, so the session must report logged
        // out.
        assertFalse(SessionUtility.getInstance(activity).isLoggedIn());

        TextView email = activity.findViewById(R.id.btn_email);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("Log in with e-mail", email.getText().toString());

        email.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Each word cut to its first three characters: a title and its inflected form in a sentence agree. */
    private static String stems(CharSequence words) {
        // Keeps the first one to three non-space characters of each word and drops the rest,
        // leaving spaces as they are. For example, "Terms of Use" becomes "Ter of Use" and
        // "Privacy Policy" becomes "Pri Pol".
        return words.toString().replaceAll("(\\S{1,3})\\S*", "$1");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginScreenOpensInEachOfferedLanguageWithItsLinksOnTheTermsAndThePolicy() {
        for (String language : new String[] {"en", "ko", "fr", "de", "hi", "kn", "pl", "pt", "es", "ta"}) {
            // The locale is set on the application before each activity is built, so both
            // activities in this round are created in that language.
            LocaleHelper.setLocale(ApplicationLevel.getInstance(), language); // as the settings' language picker does
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertLinksOnTheTermsAndThePolicy(language, activity.findViewById(R.id.tv_terms));
            // the webinar's post-payment screen, which the login opens for another e-mail, writes the same sentence
            LiveSessionsPostPaymentActivity post = Robolectric.buildActivity(LiveSessionsPostPaymentActivity.class,
                    new Intent().putExtra("USER_JSON", "{\"email\":\"a@b.c\"}")).setup().get();
            // The post-payment screen is built with a USER_JSON that holds only an e-mail, then
            // its terms text is checked the same way.
            assertLinksOnTheTermsAndThePolicy(language, post.findViewById(R.id.terms_text));
            com.galridex.reader.quiz.LiveSessionJobsTest.assertShownWhole(post.findViewById(R.id.email_phone_login_button)); // read whole on a phone
        }
    }

    private static void assertLinksOnTheTermsAndThePolicy(String language, TextView view) {
        Spanned terms = (Spanned) view.getText();
        // links[0] must be the terms and links[1] the policy, in that order. With fewer than two
        // spans, the array index throws.
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        // The language is the failure message, so a mismatch names the language. Both sides are
        // built as "terms | policy" in stem form.
        assertEquals(language, stems(view.getContext().getString(R.string.termsofuse)) + " | " + stems(view.getContext().getString(R.string.privacypolicy)),
                stems(terms.subSequence(terms.getSpanStart(links[0]), terms.getSpanEnd(links[0]))) + " | "
                        + stems(terms.subSequence(terms.getSpanStart(links[1]), terms.getSpanEnd(links[1]))));
    }
}
