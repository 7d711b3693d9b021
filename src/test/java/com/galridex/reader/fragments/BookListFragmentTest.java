/*
 * Tests the eBook library tabs. showTab places a BookListFragment with a tab title in a bare
 * activity, waits for the list to reach the expected row count from the backend, then lays the
 * list out so its rows exist as child views to read. The first test reads titles and authors for
 * the Recent and All tabs, including a book whose author the server sends as an empty object; the
 * second downloads a book, checks the unpacked page and the server's download record, then removes
 * it again.
 */
package com.galridex.reader.fragments;

import static com.galridex.reader.fragments.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The eBook tabs (BookListFragment, BookListAdapter3). */
@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest {

    private BackendServer backend;
    /**
     * Host for each tab fragment, built after login so the fragment loads as a logged-in user.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        LibraryTestSupport.login();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private RecyclerView showTab(String tab, int rows) throws Exception {
        // replace rather than add, so a second call in one test swaps the tab instead of stacking
        // two lists.
        Fragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", tab);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.book_list);
        // Rows load asynchronously, so the adapter count is polled before any layout.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Unspecified measure specs and a 1080 by 4000 layout give the list room to bind a child
        // view for each expected row; without a layout pass getChildCount stays zero.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.library_book_title);
    }

    /** The text of the view with this id in each row. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so rows beyond the layout box would be missed.
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void tabsShowTheReadAndAllBooks() throws Exception {
        assertEquals(List.of("Poems of the Sea"), titles(showTab("Recent", 1)));
        // the server sends one book's author as an empty object: that row shows no author
        synchronized (backend) {
            // Sets the author of library-b2 to the string {}.
            BackendServer.find(backend.list("libraryBooks"), "bookId", "library-b2").addProperty("author", "{}");
        }
        RecyclerView all = showTab("All eBooks", 3);
        assertEquals(List.of("Poems of the Sea", "Physics Handbook", "Atlas of Rivers"), titles(all));
        // Authors follow the title order above; the middle row shows an empty author.
        assertEquals(List.of("Nora Hale", "", "Lena Berg"), texts(all, R.id.library_book_author));
    }

    @Test
    public void downloadFetchesTheBookFileAndRecordsTheDevice() throws Exception {
        RecyclerView list = showTab("All eBooks", 3);
        TextView download = list.getChildAt(0).findViewById(R.id.library_button_download);
        // Starts the download of the first row's book; the helper then completes it and returns
        // the saved file.
        download.performClick();
        File file = LibraryTestSupport.completeDownload(activity);

        // The backend records one download, and its record names library-b1, the first row's book.
        waitFor(() -> backend.data().has("bookDownloads") && backend.data().getAsJsonArray("bookDownloads").size() == 1);
        assertTrue(backend.data().getAsJsonArray("bookDownloads").toString().contains("library-b1"));
        // The unpacked folder is the file path without .spk, and its index.html must hold the
        // book's text.
        String page = new String(Files.readAllBytes(new File(file.getPath().replace(".spk", ""), "index.html").toPath()));
        assertTrue(page, page.contains("The tide comes in."));
        // Once downloaded, the row's button changes to Remove.
        waitFor(() -> "Remove".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.library_button_download)).getText()));

        // Remove, confirmed, deletes the book's unpacked folder from the device
        File folder = new File(file.getPath().replace(".spk", ""));
        assertTrue(folder.isDirectory());
        list.getChildAt(0).findViewById(R.id.library_button_download).performClick();
        // The confirm dialog's neutral button is the remove choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The toast marks the end of removal, after which the folder must be gone.
        waitFor(() -> "Book removed from the device.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(folder.exists());
    }
}
