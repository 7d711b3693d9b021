/*
 * Robolectric tests for the assessment player's dialogs and side features, each run against a
 * fresh backend with a logged-in user. start opens QuizOverviewActivity with a fixed set of quiz
 * extras, clicks its start button and builds the player from the intent that click started. Every
 * player it builds is kept in the static players list, so tearDown can destroy them all before the
 * backend stops. An empty compose rule lets the tests search and click the submit summary, which
 * is drawn with Compose. Other checks read dialog fragments by tag, the WebView's loaded HTML, the
 * backend's stored attempt, files and reports, and a course file that is encrypted on disk and
 * served through the page's WebViewClient.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.OutputKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.fragments.ReportErrorDialogFragment;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.DownloadUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;

/** The player's sheets and side jobs: submit summary, section info, question overview, quit, error report, file answers, course files. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentPlayerSheetsTest {
    /**
     * The empty rule launches no activity of its own; it looks for Compose content in the activity
     * that is already showing, which here is the player.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(kotlin.coroutines.EmptyCoroutineContext.INSTANCE);
    private BackendServer backend;
    /**
     * Static so that the static start helper can record controllers; tearDown clears the list, so
     * no entry outlives its test.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<AssessmentPlayerActivity2>> players = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        QuizTestSupport.logIn();
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<AssessmentPlayerActivity2> p : players) p.pause().stop().destroy();   // stops their auto-save timers
        players.clear();
        backend.stop();
    }

    private static AssessmentPlayerActivity2 start(String id, String courseId, boolean downloaded) throws Exception {
        // COURSE_TYPE is "normal" only when a course id is given; with an empty course id it is
        // empty too. The two quit tests show that the two kinds of assessment ask different
        // questions on leaving. Every extra is a string except IS_DOWNLOADED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizOverviewActivity.class).putExtra("TITLE", "T")
                .putExtra("ITEM_ID", id).putExtra("COURSE_ID", courseId).putExtra("COURSE_TYPE", courseId.isEmpty() ? "" : "normal").putExtra("IS_DOWNLOADED", downloaded)
                .putExtra("QUIZ_STATE", "STARTED").putExtra("TOTAL_QUESTIONS", "3").putExtra("TOTAL_TIME", "20")
                .putExtra("TOTAL_MARKS", "9").putExtra("TOTAL_ATTEMPTS", "1").putExtra("QUIZ_TYPE", "practice");
        QuizOverviewActivity overview = Robolectric.buildActivity(QuizOverviewActivity.class, intent).setup().get();
        overview.findViewById(R.id.start_button).performClick();
        // The player is built from the intent the overview started, so it sees exactly the extras
        // the overview passed on.
        players.add(Robolectric.buildActivity(AssessmentPlayerActivity2.class, QuizTestSupport.nextStarted(overview)).setup());
        return players.get(players.size() - 1).get();
    }

    /**
     * T is inferred at the call site, so a view of the wrong type fails there with a
     * ClassCastException.
     */
    private static <T extends View> T page(AssessmentPlayerActivity2 player, int index, int id) {
        for (Fragment f : player.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("INDEX", -1) == index && f.getView() != null)
                return f.getView().findViewById(id);
        throw new AssertionError("no page " + index);
    }

    private static void pick(ViewGroup group, String letter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) pick((ViewGroup) v, letter);
            else if (v instanceof CompoundButton && letter.equals(v.getTag())) v.performClick();
        }
    }

    /**
     * The fragment is read by tag and cast to DialogFragment; if no fragment has that tag, the
     * lookup gives null and getView throws.
     */
    private static View sheet(AssessmentPlayerActivity2 player, String tag) throws InterruptedException {
        QuizTestSupport.waitFor(() -> true);
        return ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * On a file-answer question, the first child of the answer container is the button whose text
     * switches between selecting and removing a file.
     */
    private static TextView fileButton(AssessmentPlayerActivity2 player) {
        return (TextView) ((ViewGroup) page(player, 0, R.id.answer_container)).getChildAt(0);
    }

    private JsonObject attempt() {
        return backend.data().getAsJsonArray("quizAttempts").get(0).getAsJsonObject();
    }

    @Test
    public void submitSummaryShowsTheSectionCountsAndYesSubmits() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-s1", "", false);
        pick(page(player, 0, R.id.answer_container), "A");
        View next = player.findViewById(R.id.next_button);
        assertTrue(next.isShown());
        // Three Next clicks: the first two move through questions 2 and 3, and the third, on the
        // last question, opens the submit summary instead of leaving.
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        next.performClick();
        compose.waitForIdle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.submit_container).getVisibility());
        // The semantics tree is printed and cut down to the contents of each Text node, each
        // followed by a bar. The summary table then reads in order, for example
        // Section|Alpha|Questions|2|Answered|1|.
        String shown = OutputKt.printToString(FindersKt.onRoot(compose, false), Integer.MAX_VALUE)
                .replaceAll("(?s).*?Text = '\\[([^\\]]*)]'", "$1|");
        assertTrue(shown, shown.contains("Section|Alpha|Questions|2|Answered|1|"));

        // Yes is found by its text; clicking it submits the attempt and opens analytics.
        ActionsKt.performClick(FindersKt.onNodeWithText(compose, "Yes", false, false, false));
        assertEquals(AssessmentAnalyticsActivity.class.getName(), QuizTestSupport.nextStarted(player).getComponent().getClassName());
        assertEquals("submitted", attempt().get("status").getAsString());
    }

    @Test
    public void sectionInfoSheetShowsTheSectionCounts() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-s1", "", false);
        pick(page(player, 0, R.id.answer_container), "A");
        // on to Alpha's second question, then past it, unanswered, into Beta: it counts in Alpha
        for (int i = 0; i < 2; i++) {
            player.findViewById(R.id.next_button).performClick();
            QuizTestSupport.waitFor(() -> true);
        }
        ((ViewGroup) player.findViewById(R.id.section_list)).getChildAt(0).findViewById(R.id.info_button).performClick();
        View sheet = sheet(player, "SectionInfoDialogFragment");
        assertEquals("Alpha summary", text(sheet, R.id.section_title_text));
        assertEquals("1", text(sheet, R.id.answered_count_text));
        assertEquals("0", text(sheet, R.id.not_visited_count_text));
        assertEquals("1", text(sheet, R.id.unanswered_count_text));
        assertEquals("0", text(sheet, R.id.marked_for_review_count_text));
    }

    @Test
    public void questionOverviewListsEveryQuestionWithItsMarks() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-s1", "", false);
        player.findViewById(R.id.question_view_button).performClick();
        WebView web = sheet(player, "QuestionViewDialogFragment").findViewById(R.id.questions_web_view);
        // The overview is HTML loaded with loadDataWithBaseURL, and the shadow keeps the data of
        // the last such call. That data is searched for each question's text and for its marks
        // spans.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Q1: </strong></span><span><p>Capital of France?</p>")
                && html.contains("<span class= 'positive'>4</span>") && html.contains("<span class= 'negative'>1</span>")
                && html.contains("<span class= 'positive'>2[+1]</span>") && html.contains("Q3: </strong></span><span><p>Boiling point"));
    }

    @Test
    public void confirmingQuitSavesTheAnswersAndCloses() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-s1", "", false);
        pick(page(player, 0, R.id.answer_container), "A");
        // Back opens the quit sheet instead of finishing at once.
        player.onBackPressed();
        View sheet = sheet(player, "QuitQuizDialogFragment");
        assertEquals(player.getString(R.string.cancel_test_alert), text(sheet, R.id.message_text));
        sheet.findViewById(R.id.confirm_button).performClick();
        // Confirming saves the answers before the player finishes; waiting for the stored response
        // keeps the check from running ahead of that save.
        QuizTestSupport.waitFor(() -> attempt().getAsJsonObject("responses").has("quiz-pb-s1-q1"));
        assertEquals("[\"A\"]", attempt().getAsJsonObject("responses").get("quiz-pb-s1-q1").toString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingACourseAssessmentAsksOnlyWhetherToLeave() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-c1", "quiz-pb-course", false);
        player.onBackPressed();
        View sheet = sheet(player, "QuitQuizDialogFragment");
        // A course assessment shows its own leave message instead of the cancel_test_alert string
        // used for a standalone one.
        assertEquals("Do you want to leave this assessment?", text(sheet, R.id.message_text));
        sheet.findViewById(R.id.confirm_button).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void reportedErrorIsStoredForTheQuestion() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-s1", "", false);
        player.findViewById(R.id.report_button).performClick();
        QuizTestSupport.waitFor(() -> true);
        View dialog = null;
        // The report dialog is found by its type, not a tag; if none is showing, dialog stays null
        // and the next line throws.
        for (Fragment f : player.getSupportFragmentManager().getFragments())
            if (f instanceof ReportErrorDialogFragment) dialog = f.getView();
        ((EditText) dialog.findViewById(R.id.report_error_text)).setText("Option B is also right");
        dialog.findViewById(R.id.report_error_send).performClick();
        QuizTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        JsonObject report = backend.data().getAsJsonArray("quizErrorReports").get(0).getAsJsonObject();
        assertEquals("quiz-pb-s1", report.get("assessmentId").getAsString());
        // qno is stored as the string "1", the number of the question the player was on.
        assertEquals("1", report.get("qno").getAsString());
        assertEquals("Option B is also right", report.get("description").getAsString());
        assertEquals(player.getString(R.string.error_reported_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileAnswerIsUploadedAndDeleted() throws Exception {
        AssessmentPlayerActivity2 player = start("quiz-pb-c1", "quiz-pb-course", false);
        // The click starts a file-picker activity, whose intent is taken back in the receiveResult
        // call below.
        fileButton(player).performClick();
        byte[] bytes = "my lab report".getBytes();
        Uri uri = Uri.parse("content://docs.test/report.txt");
        ShadowContentResolver resolver = shadowOf(player.getContentResolver());
        // The cursor answers the display-name query with report.txt and the size query with the
        // byte count. getColumnIndex gives 1 for SIZE and 0 for any other column, and getString
        // and getLong ignore the index they are given.
        resolver.setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return OpenableColumns.SIZE.equals(column) ? 1 : 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "report.txt"; }
            @Override public long getLong(int column) { return bytes.length; }
        });
        // The registered stream supplies the bytes that the player reads and uploads.
        resolver.registerInputStream(uri, new ByteArrayInputStream(bytes));
        // getNextStartedActivity removes the picker intent from the queue; returning RESULT_OK
        // with the content uri acts as the learner choosing the file.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        QuizTestSupport.waitFor(() -> "Remove file".equals(fileButton(player).getText().toString()));
        assertEquals("Remove file", fileButton(player).getText().toString());
        JsonObject file = attempt().getAsJsonObject("files").getAsJsonObject("quiz-pb-c1-q1");
        assertEquals("report.txt", file.get("name").getAsString());
        // The file content is stored as Base64, so decoding it gives back the original text.
        assertEquals("my lab report", new String(Base64.decode(file.get("content").getAsString(), Base64.DEFAULT)));

        // With a file attached, the same button deletes it from the server, and its text goes back
        // to the select_file string.
        fileButton(player).performClick();
        QuizTestSupport.waitFor(() -> !"Remove file".equals(fileButton(player).getText().toString()));
        assertFalse(attempt().getAsJsonObject("files").has("quiz-pb-c1-q1"));
        assertEquals(player.getString(R.string.select_file), fileButton(player).getText().toString());
    }

    @Test
    public void downloadedCourseFilesAreDecryptedForTheQuestionPage() throws Exception {
        // Clearing the static instance means the next use must create a new manager instead of
        // reusing one from an earlier test.
        CourseDecryptManager.instance = null;
        // the organisation's content key, as the server encrypts a course's files
        byte[] iv = new byte[16], key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
                ("content:" + ApplicationLevel.getInstance().getOrgId()).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The path is the download directory, then the user id, the course id, the item id and the
        // file name.
        File file = new File(DownloadUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()),
                ApplicationLevel.getInstance().getUserId() + "/quiz-pb-course/quiz-pb-c1/fig1.png");
        file.getParentFile().mkdirs();
        // The file is laid out as the 16-byte IV followed by the ciphertext. APPEND on the second
        // write is what keeps the IV; without it the ciphertext would replace it.
        Files.write(file.toPath(), iv);
        Files.write(file.toPath(), cipher.doFinal("figure one".getBytes()), java.nio.file.StandardOpenOption.APPEND);

        // IS_DOWNLOADED is true, so the player works with the course files stored on the device.
        AssessmentPlayerActivity2 player = start("quiz-pb-c1", "quiz-pb-course", true);
        WebView web = page(player, 0, R.id.webview);
        // The page's WebViewClient is called directly with a minimal GET request for fig1.png
        // under the localhost course path. Its answer must come from the file written above.
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://localhost/course/fig1.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        assertEquals("image/png", response.getMimeType());
        // The body must be the decrypted plain text, which shows that the IV-first layout and the
        // derived key match what the app reads.
        assertEquals("figure one", new String(response.getData().readAllBytes()));
    }
}
