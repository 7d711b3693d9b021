/*
 * Robolectric tests that drive the home screen's library tab against a fresh backend, from the
 * course list to checkout, downloads and readers. openLibrary builds a new HomeActivity, selects
 * the library item and waits for the LibraryFragment. page and find then search its nested child
 * fragments for a page of a given class, and laidOut waits for a list to reach an exact row count
 * and lays it out so rows can be clicked by position. started drains the home's queue of started
 * screens to pick out one class. The instalment test edits the backend's enrollments between
 * rounds of pay now, checkout, confirmation and reopening. Folder serves a local directory as a
 * document tree for the import test.
 */
package com.galridex.reader.fragments;

import static com.galridex.reader.fragments.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.LibraryVideoCategoryActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.livesessions.MyLiveSessionsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import store.LibraryFragment;

/** The home screen's library tab and each job it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    private BackendServer backend;
    /**
     * Replaced on every openLibrary call; started, payNowOpensAgain and the other helpers always
     * act on the latest home.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        LibraryTestSupport.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home, then the library tab; the intent may carry GO_TO_TAB. */
    private LibraryFragment openLibrary(Intent intent) throws Exception {
        // Each call builds a separate HomeActivity, so tests that reopen the library several times
        // get a fresh tab each time.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Runs the posted setup work before the bottom navigation is touched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.library);
        // The fragment swap happens asynchronously, so this waits until frame_container holds a
        // LibraryFragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LibraryFragment);
        return (LibraryFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static Fragment page(LibraryFragment library, Class<?> type) throws Exception {
        // Waits until the page exists, then searches again to return it.
        waitFor(() -> find(library, type) != null);
        return find(library, type);
    }

    /**
     * A depth-first search through each fragment's child fragment manager that returns the first
     * instance of the type in list order, or null if there is none. For example, a pager page's
     * own nested fragment is found under LibraryFragment.
     */
    private static Fragment find(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f, type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list, int rows) throws Exception {
        // The count must match exactly, not just be at least this much, so a half-loaded list is
        // never laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        // A tall 4000-pixel frame lets every row the tests index by position, up to the fifth,
        // exist as a child.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void libraryTabShowsCoursesAndMyWebinars() throws Exception {
        LibraryFragment library = openLibrary(new Intent());
        ViewPager pager = library.requireView().findViewById(R.id.library_pager);
        assertEquals("My webinars", pager.getAdapter().getPageTitle(1));
        MyCoursesFragment courses = (MyCoursesFragment) page(library, MyCoursesFragment.class);
        // The logged-in learner's list loads with four courses.
        assertTrue(laidOut(courses.requireView().findViewById(R.id.my_courses_list), 4).getChildCount() > 0);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.library);  // tapped again: it stays
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selecting the library item again does not replace or hide the fragment already shown.
        assertTrue(library.isVisible());

        LibraryFragment live = openLibrary(new Intent().putExtra("GO_TO_TAB", "LIVE_SESSIONS"));
        // GO_TO_TAB set to LIVE_SESSIONS opens the pager on page 1, the webinars page, whose
        // live-sessions fragment is the resumed one.
        assertEquals(1, ((ViewPager) live.requireView().findViewById(R.id.library_pager)).getCurrentItem());
        assertTrue(page(live, MyLiveSessionsFragment.class).isResumed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void libraryLabelsAndMyCoursesButtonsReadOnOneLineEach() throws Exception {
        page(openLibrary(new Intent()), MyCoursesFragment.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.library_courses_button, R.id.library_ebooks_button, R.id.library_assessments_button, R.id.library_videos_button,
                R.id.my_courses_filter_button, R.id.my_courses_hidden_button, R.id.my_courses_search_button}) {
            TextView button = home.findViewById(id);
            // The button's own text is the failure message, so a failing check names the label
            // that wrapped.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
    }

    @Test
    public void enrolledCourseOpensWithItsContentsAndDownloadButtons() throws Exception {
        MyCoursesFragment courses = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        laidOut(courses.requireView().findViewById(R.id.my_courses_list), 4).getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseTocActivity2.class.getName(), open.getComponent().getClassName());
        // An enrolled course is opened with its items marked downloadable.
        assertTrue(open.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false));
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, open).setup().get();
        waitFor(() -> toc.findViewById(R.id.course_item_list) instanceof RecyclerView  // the enrolled course's contents
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter() != null
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter().getItemCount() > 2);
    }

    /** The next screen started of this type, past others (the home's profile check may start its own). */
    private Intent started(Class<?> type) throws Exception {
        // A one-element array serves as a holder the lambda can assign, since a captured local
        // variable cannot be reassigned.
        Intent[] found = {null};
        waitFor(() -> {
            // Takes queued intents until one of the wanted class turns up or the queue is empty;
            // intents of other classes are dropped, and waitFor repeats the scan.
            for (Intent i; found[0] == null && (i = shadowOf(home).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void overdueCourseSaysWhyItsContentsAreLocked() throws Exception {
        MyCoursesFragment courses = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        // The fourth row holds the overdue course.
        laidOut(courses.requireView().findViewById(R.id.my_courses_list), 4).getChildAt(3).performClick();
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, started(CourseTocActivity2.class)).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null // refused, with the server's reason
                && "Locked due to delayed payment".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refusal means no contents fragment is ever added.
        assertEquals(null, toc.getSupportFragmentManager().findFragmentById(R.id.toc_container));
    }

    @Test
    public void aLearnerWhoBoughtTheOverdueCourseOutrightOpensItsContents() throws Exception {
        // Enrols learner u-101 in library_c3 with no instalment plan, then signs in as a different
        // learner, so the same course is seen without any due payment.
        backend.list("enrollments").add(com.google.gson.JsonParser.parseString("{userId:'u-101',itemId:'library_c3'}")); // no instalments
        com.galridex.reader.SeedLogin.logIn("second@learn.example.test", "another456");
        MyCoursesFragment courses = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        // This learner's list has two rows.
        View row = laidOut(courses.requireView().findViewById(R.id.my_courses_list), 2).getChildAt(0); // and a webinar course
        assertEquals(View.GONE, row.findViewById(R.id.card_installment_payment).getVisibility()); // not locked for this learner
        row.performClick();
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, started(CourseTocActivity2.class)).setup().get();
        waitFor(() -> toc.findViewById(R.id.course_item_list) instanceof RecyclerView
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter() != null
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter().getItemCount() > 1); // its contents
    }

    @Test
    public void overdueCoursesPayNowGoesToItsInstalmentsCheckoutWhosePaymentOpensTheCourseAgain() throws Exception {
        // Created 8 days ago on a plan valid for 7 days, so the course is one day past due. The
        // date is truncated to whole seconds so Instant.toString gives no fraction.
        backend.list("enrollments").add(com.google.gson.JsonParser.parseString("{userId:'u-100',itemId:'commerce-course-2',instalmentPlanId:'v3',instalmentValidTill:7,createdDate:'"
                + java.time.Instant.now().minus(java.time.Duration.ofDays(8)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS) + "',instalmentsPaid:1}")); // a store course (no library record) bought on its weekly plan 8 days ago, 1 of its 4 paid
        // Two rounds pay instalments 2 and 3. The first round relies on the already-overdue state;
        // the second calls dueAgain first, because the payment just made moved the due date on.
        for (int paid = 2; paid <= 3; paid++) { // Organic Chemistry has paid 1 of its 3
            if (paid > 2) dueAgain("library_c3");
            payNowOpensAgain(4, "Organic Chemistry $200", "200.0");
        }
        // Three rounds pay instalments 2, 3 and 4 of the store course at row 0.
        for (int paid = 2; paid <= 4; paid++) {
            if (paid > 2) dueAgain("commerce-course-2");
            payNowOpensAgain(0, "Public Speaking Masterclass $125", "125.0");
        }
        for (String course : java.util.List.of("library_c3", "commerce-course-2")) { // both paid in full: theirs, 60 days on
            com.google.gson.JsonObject mine = enrolment(course);
            mine.addProperty("createdDate", java.time.Instant.parse(mine.get("createdDate").getAsString()).minus(java.time.Duration.ofDays(60)).toString());
        }
        // With both courses paid in full and their dates pushed back, rows 4 and 0 show no due
        // card.
        opensWithNoDueCard(4);
        opensWithNoDueCard(0);
        java.util.Map<String, String> fifth = new java.util.HashMap<>(); // a further instalment's order is refused
        fifth.put("transaction", "{ORDERID:'fifth',items:[{id:'commerce-course-2',pid:'v3'}]}");
        app.api.HttpResponse refused = app.api.ApiClient.postForm("pretransactions", fifth);
        // The status code and the body's message are joined into one string, so a single check
        // covers both.
        assertEquals("406 You already own Public Speaking Masterclass", refused.getStatusCode() + " " + new org.json.JSONObject(refused.getBody()).getString("message"));
    }

    /** The learner's enrolment of the course. */
    private com.google.gson.JsonObject enrolment(String course) {
        // A linear scan of learner u-100's enrolments only; it returns the first match, or null
        // when there is none.
        for (com.google.gson.JsonElement e : backend.list("enrollments"))
            if (e.getAsJsonObject().get("userId").getAsString().equals("u-100") && e.getAsJsonObject().get("itemId").getAsString().equals(course)) return e.getAsJsonObject();
        return null;
    }

    /** The learner's enrolment of the course bought so long ago that its next instalment is overdue. */
    private void dueAgain(String course) {
        com.google.gson.JsonObject mine = enrolment(course);
        // Moves createdDate back by instalmentValidTill + 1 days; with a validity of 7, that puts
        // it 8 days before now, one day past the period.
        mine.addProperty("createdDate", java.time.Instant.now().minus(java.time.Duration.ofDays(mine.get("instalmentValidTill").getAsLong() + 1)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
    }

    /** The overdue course's row at this place: Pay now -> its page -> its instalment's checkout (shown, that amount stored unpaid); paid, it opens. */
    private void payNowOpensAgain(int place, String shown, String amount) throws Exception {
        MyCoursesFragment courses = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        // Five rows here: the four library courses plus the added store course.
        View row = laidOut(courses.requireView().findViewById(R.id.my_courses_list), 5).getChildAt(place);
        assertEquals(home.getString(R.string.locked_due_to_delayed_payment), ((TextView) row.findViewById(R.id.txt_payment_duration)).getText().toString());
        row.findViewById(R.id.txt_pay_now).performClick();
        // The landing page is set up only so that it starts the checkout screen, which started
        // then picks out.
        Robolectric.buildActivity(CourseLandingPageActivity.class, started(CourseLandingPageActivity.class)).setup();
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, started(OrderDetailsActivity.class)).setup().get();
        // Waits until the order form is inflated before reading or filling it.
        waitFor(() -> order.findViewById(R.id.edt_name) != null);
        assertEquals(shown, ((TextView) order.findViewById(R.id.txt_title)).getText() + " " + ((TextView) order.findViewById(R.id.txt_course_price)).getText());
        ((TextView) order.findViewById(R.id.edt_name)).setText("Lee Learner");
        ((TextView) order.findViewById(R.id.edt_phone_number)).setText("5550100");
        // The size taken before the click is the index where the new transaction lands.
        int before = backend.list("transactions").size();
        order.findViewById(R.id.btn_proceed).performClick();
        waitFor(() -> backend.list("transactions").size() > before);
        com.google.gson.JsonObject stored = backend.list("transactions").get(before).getAsJsonObject(); // the instalment's price, unpaid
        // The new transaction records the instalment's amount with status TXN_INITIATED, meaning
        // not yet paid.
        assertEquals(amount + " TXN_INITIATED", stored.get("TXNAMOUNT").getAsString() + " " + stored.get("STATUS").getAsString());

        String orderId = stored.get("ORDERID").getAsString(); // the payment service confirms the instalment paid
        com.galridex.reader.activity.CommerceTestSupport.confirmPaid(backend, orderId);
        opensWithNoDueCard(place); // the next instalment a period off, or none
    }

    /** The course's row at this place shows no due card and opens its contents. */
    private void opensWithNoDueCard(int place) throws Exception {
        MyCoursesFragment again = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        View paid = laidOut(again.requireView().findViewById(R.id.my_courses_list), 5).getChildAt(place);
        assertEquals(View.GONE, paid.findViewById(R.id.card_installment_payment).getVisibility());
        paid.performClick();
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, started(CourseTocActivity2.class)).setup().get();
        waitFor(() -> toc.findViewById(R.id.course_item_list) instanceof RecyclerView
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter() != null
                && ((RecyclerView) toc.findViewById(R.id.course_item_list)).getAdapter().getItemCount() > 0); // its contents
    }

    /** A picked folder: the files under it as a document tree, each document's id its path. */
    public static class Folder extends android.content.ContentProvider {
        /**
         * Accepts every operation without storing anything; only query and openFile serve data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            // The document id in the URI is used directly as a file system path.
            java.io.File file = new java.io.File(android.provider.DocumentsContract.getDocumentId(uri));
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            // A URI path ending in "/children" lists the folder's files; any other path describes
            // the file itself as a single row.
            for (java.io.File each : uri.getPath().endsWith("/children") ? file.listFiles() : new java.io.File[]{file}) {
                java.util.Map<String, Object> doc = java.util.Map.of("document_id", each.getPath(), "_display_name", each.getName(),
                        "mime_type", each.isDirectory() ? android.provider.DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
                // Each row holds values in the order of the requested columns, and a column with
                // no entry in doc gets null.
                rows.addRow(java.util.Arrays.stream(columns).map(doc::get).toArray());
            }
            return rows;
        }
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is always opened read-only, whatever mode is asked for.
            return android.os.ParcelFileDescriptor.open(new java.io.File(android.provider.DocumentsContract.getDocumentId(uri)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void courseRowsDeleteADownloadAndImportFromAPickedFolder() throws Exception {
        // Records a download of library_c1 on a device, to go with the file created below.
        backend.list("offlineDownloads").add(com.google.gson.JsonParser.parseString(
                "{\"userId\":\"u-100\",\"courseId\":\"library_c1\",\"deviceId\":\"device-1\"}"));
        // A course folder under the learner's storage path with one file in it, which deleting the
        // course must remove.
        java.io.File folder = new java.io.File(com.galridex.reader.utility.SessionUtility.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).getStoragePath(""), "u-100/library_c1");
        folder.mkdirs();
        new java.io.File(folder, "item-1.mp4").createNewFile();
        MyCoursesFragment courses = (MyCoursesFragment) page(openLibrary(new Intent()), MyCoursesFragment.class);
        RecyclerView list = laidOut(courses.requireView().findViewById(R.id.my_courses_list), 4);

        list.getChildAt(1).findViewById(R.id.archive_course_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The archive icon opens a menu, and "Delete course" then shows a dialog whose neutral
        // button confirms.
        MyCoursesFragmentTest.clickMenuItem("Delete course");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Deleting removes both the local folder and the backend's download record.
        waitFor(() -> !folder.exists() && backend.list("offlineDownloads").size() == 0);
        waitFor(() -> "Course removed from the device.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // Registers Folder under the authority "test.folders", the same one the tree URI below is
        // built with.
        org.robolectric.Robolectric.buildContentProvider(Folder.class).create("test.folders");
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the profile check's own screen
        laidOut(list, 4).getChildAt(2).findViewById(R.id.txt_generic).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The third row's button, confirmed with the positive button, asks for a folder through
        // ACTION_OPEN_DOCUMENT_TREE.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        java.io.File picked = java.nio.file.Files.createTempDirectory("picked").toFile();
        // A subfolder named for the course id library_c2.
        new java.io.File(picked, "library_c2").mkdir(); // the folder holds the course's own
        // The tree URI's document id is the picked folder's path, which Folder.query turns back
        // into a File.
        shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri("test.folders", picked.getPath())));
        // The import adds a download record for library_c2.
        waitFor(() -> backend.list("offlineDownloads").toString().contains("library_c2"));
    }

    /** Home, the library tab, its eBooks set, then its "All eBooks" tab with the learner's three books. */
    private RecyclerView allEBooks() throws Exception {
        LibraryFragment library = openLibrary(new Intent());
        library.requireView().findViewById(R.id.library_ebooks_button).performClick();
        // The eBooks button swaps in a tab set found among the library's nested fragments.
        LibraryTabsFragment set = (LibraryTabsFragment) page(library, LibraryTabsFragment.class);
        ViewPager books = set.requireView().findViewById(R.id.organizationLibraryViewPager);
        // Page 2 must be the "All eBooks" tab before it is selected.
        assertEquals("All eBooks", books.getAdapter().getPageTitle(2));
        books.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Gets the page's BookListFragment through the adapter, which gives access to its list.
        BookListFragment all = (BookListFragment) books.getAdapter().instantiateItem(books, 2);
        // The learner has three books.
        return laidOut(all.requireView().findViewById(R.id.book_list), 3);
    }

    @Test
    public void eBooksSetReadsAFixedBook() throws Exception {
        RecyclerView list = allEBooks();
        assertEquals("Atlas of Rivers", ((TextView) list.getChildAt(2).findViewById(R.id.library_book_title)).getText().toString());
        list.getChildAt(2).findViewById(R.id.library_button_read).performClick();
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(FixedFormatReaderActivity.class.getName(), read.getComponent().getClassName());
        // The book id travels in the BOOK_ID_EXIST extra.
        assertEquals("library-b3", read.getStringExtra("BOOK_ID_EXIST"));
        java.lang.reflect.Field depth = FixedFormatTocFragment.class.getDeclaredField("tocDepth");
        // tocDepth is a static field, which is why setInt passes null as the target.
        depth.setAccessible(true);
        depth.setInt(null, 1); // as a closed reader leaves it; other tests' readers stay open
        org.robolectric.android.controller.ActivityController<FixedFormatReaderActivity> controller = Robolectric.buildActivity(FixedFormatReaderActivity.class, read).setup();
        FixedFormatReaderActivity reader = controller.get();
        // Waits for the contents panel to show and for the first page's chapter to be available.
        waitFor(() -> reader.findViewById(R.id.reader_toc_container).getVisibility() == View.VISIBLE
                && reader.isChapterAvailable("page1"));
        controller.pause().stop().destroy(); // the contents' depth is kept until the reader goes
    }

    /**
     * The first visible page's bitmap, read from its ImageView's BitmapDrawable.
     */
    private static Bitmap shownPage(RecyclerView pages) {
        return ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eBooksSetReadsADownloadedPdfBookAndItsContentsMoveToAPage() throws Exception {
        View row = allEBooks().getChildAt(1);
        row.findViewById(R.id.library_button_download).performClick();
        // Finishes the download started by the button click, so the row's button then reads
        // "Remove".
        LibraryTestSupport.completeDownload(home);
        waitFor(() -> "Remove".contentEquals(((TextView) row.findViewById(R.id.library_button_download)).getText()));
        row.findViewById(R.id.library_button_read).performClick();
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(MainPdfReaderActivity.class.getName(), read.getComponent().getClassName());
        java.lang.reflect.Field depth = MainPdfReaderTocFragment.class.getDeclaredField("maxDepth");
        depth.setAccessible(true);
        depth.setInt(null, 1); // as a closed reader leaves it; other tests' readers stay open
        org.robolectric.android.controller.ActivityController<MainPdfReaderActivity> controller = Robolectric.buildActivity(MainPdfReaderActivity.class, read).setup();
        MainPdfReaderActivity reader = controller.get();
        RecyclerView pages = reader.findViewById(R.id.pdf_pages_list);
        waitFor(() -> pages.getChildCount() > 0 && reader.findViewById(R.id.reader_toc_container).getVisibility() == View.VISIBLE
                && reader.findViewById(R.id.mainTreeView) instanceof ListView
                && ((ListView) reader.findViewById(R.id.mainTreeView)).getAdapter() != null); // the pages and the contents loaded
        // Captures the first page's image before moving, so the shown page can be compared
        // afterwards.
        Bitmap first = shownPage(pages);
        ListView toc = reader.findViewById(R.id.mainTreeView);
        toc.getAdapter().getView(1, null, toc).performClick(); // "Forces", page 2
        // Waits until the list has scrolled so that page 2, at position 1, is the first one
        // visible.
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        // A different bitmap shows that the displayed page really changed.
        assertFalse(first.sameAs(shownPage(pages)));
        controller.pause().stop().destroy();
    }

    @Test
    public void assessmentsAndVideosSetsReachTheirLists() throws Exception {
        LibraryFragment library = openLibrary(new Intent());
        library.requireView().findViewById(R.id.library_assessments_button).performClick();
        // The assessments button leads to an assessment list inside a tab set, whose second tab is
        // "All Assessments".
        waitFor(() -> find(library, AssessmentListFragment.class) != null);
        ViewPager tests = ((LibraryTabsFragment) page(library, LibraryTabsFragment.class)).requireView().findViewById(R.id.organizationLibraryViewPager);
        assertEquals("All Assessments", tests.getAdapter().getPageTitle(1));

        library.requireView().findViewById(R.id.library_videos_button).performClick();
        Fragment videos = page(library, VideoListFragment.class);
        // A click on the video list's root view opens a video category screen.
        videos.requireView().performClick();
        assertEquals(LibraryVideoCategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
