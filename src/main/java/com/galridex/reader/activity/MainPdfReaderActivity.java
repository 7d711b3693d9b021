/*
 * Loads the downloaded PDF with PdfBox in a background task and shows its pages in a vertical
 * list, while a second list fetches the book's bookmarks from the server one page at a time.
 * readTocJson, onTocReady, openPage and closeToc are the public entry points; readTocJson blocks
 * on the network. Contents entries, bookmarks and annotation results all jump through openPage,
 * which scrolls only once the document has loaded. The document, bookmark list and loaded count
 * are changed only in the tasks' onPostExecute, on the main thread, and the document is closed in
 * onDestroy.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.fragments.MainPdfReaderTocFragment;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.Gson;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.BookmarkAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

/**
 * The reader of a PDF book (extras BOOK_ID_EXIST, BOOK_TITLE, IS_SAMPLE): the downloaded book's pages
 * (the PDF that BookListAdapter3 leaves as {@code <userId>/<bookId>.spk}), its contents (a section opens at
 * its page, the part of its id before '-') and the pages the reader bookmarked, in pages of 12.
 */
public class MainPdfReaderActivity extends BaseActivity implements BookmarkAdapter.BookmarkListener {
    private View tocContainer;
    private TextView pageText;
    private RecyclerView pageList;
    /**
     * Null until OpenBookTask finishes, and stays null if loading fails.
     */
    private PDDocument document;
    /**
     * The adapter holds this same list, so changes need only a notify.
     */
    private final ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Skip offset of the last bookmark page that arrived, read back through getLoadedCount.
     */
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        ((TextView) findViewById(R.id.book_reader_title)).setText(getIntent().getStringExtra("BOOK_TITLE"));
        findViewById(R.id.book_reader_sample).setVisibility(
                getIntent().getBooleanExtra("IS_SAMPLE", false) ? android.view.View.VISIBLE : android.view.View.GONE);
        tocContainer = findViewById(R.id.reader_toc_container);
        pageText = findViewById(R.id.reader_current_page);
        pageList = findViewById(R.id.pdf_pages_list);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        // PdfBox-Android needs its resources initialised before any document loads, so this comes
        // before the open task.
        PDFBoxResourceLoader.init(getApplicationContext());
        // Reading the file can be slow, so it runs on the thread pool.
        new OpenBookTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        RecyclerView bookmarkList = findViewById(R.id.pdf_bookmarks_list);
        bookmarkList.setLayoutManager(new LinearLayoutManager(this));
        bookmarkAdapter = new BookmarkAdapter(this, bookmarks, this);
        bookmarkList.setAdapter(bookmarkAdapter);
        findViewById(R.id.reader_annotations_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST")), 1));
        // Only on a first start; after recreation the fragment manager restores the contents
        // fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.reader_toc_container, new MainPdfReaderTocFragment()).commit();
        // Fetches the first bookmark page, at skip 0.
        new BookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private String bookId() {
        return getIntent().getStringExtra("BOOK_ID_EXIST");
    }

    /** The book's contents as a JSON array of {id, label, branch}; null when they can't be had. Runs off the main thread. */
    public String readTocJson() {
        try {
            HttpResponse response = ApiClient.requestGet("books/" + bookId() + "/toc", new HashMap<>());
            // A missing or non-200 response gives null, and a body without a "toc" array throws,
            // which also gives null.
            return response == null || response.getStatusCode() != 200 ? null
                    : new JSONObject(response.getBody()).getJSONArray("toc").toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void onTocReady() {
        tocContainer.setVisibility(View.VISIBLE);
    }

    public void openPage(String section) {
        pageText.setText(getString(R.string.reader_page, section));
        // Sections are 1-based and list positions 0-based, so section "5" scrolls to position 4.
        // The section must be a decimal number; before the document loads, only the label changes.
        if (document != null) ((LinearLayoutManager) pageList.getLayoutManager()).scrollToPositionWithOffset(Integer.parseInt(section) - 1, 0);
        closeToc();
    }

    public void closeToc() {
        tocContainer.setVisibility(View.GONE);
    }

    @Override
    public int getLoadedCount() {
        return loadedCount;
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        // The next page starts one page size past the last offset: with loadedCount 0, the request
        // skips PAGE_SIZE.
        if (loadingMore) new BookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadedCount + BookmarkAdapter.PAGE_SIZE);
    }

    @Override
    public void onBookmarkDelete(BookmarkEntity item) {
        // The bookmark leaves the list only after the server confirms the delete.
        new DeleteBookmarkTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBookmarkOpen(BookmarkEntity note) {
        // A bookmark's page number goes through the same path as a contents entry.
        openPage(String.valueOf(note.getPageNumber()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the document's resources; the field is null when loading never succeeded.
            if (document != null) document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class OpenBookTask extends AsyncTask<Void, Void, PDDocument> {
        @Override
        protected PDDocument doInBackground(Void... params) {
            try {
                // The file sits in the user's data folder, named after the book id with an .spk
                // extension; a missing or unreadable file gives null.
                return PDDocument.load(new File(SessionUtility.getInstance(MainPdfReaderActivity.this).userDataPath(), bookId() + ".spk"));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(PDDocument book) {
            // On failure the page list stays hidden, and openPage only updates its label.
            if (book == null) return;
            document = book;
            pageList.setAdapter(new PdfPagesAdapter(book));
            pageList.setVisibility(View.VISIBLE);
        }
    }

    private class BookmarksTask extends AsyncTask<Integer, Void, ArrayList<BookmarkEntity>> {
        private int skip;

        @Override
        protected ArrayList<BookmarkEntity> doInBackground(Integer... params) {
            // Kept so onPostExecute knows which offset arrived.
            skip = params[0];
            Map<String, String> query = new HashMap<>();
            query.put("limit", String.valueOf(BookmarkAdapter.PAGE_SIZE));
            query.put("skip", String.valueOf(skip));
            try {
                HttpResponse response = ApiClient.requestGet("books/" + bookId() + "/bookmarks", query);
                if (response == null || response.getStatusCode() != 200) return null;
                // Each element of "data" is turned into a BookmarkEntity by Gson from its JSON
                // text.
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<BookmarkEntity> page = new ArrayList<>();
                for (int i = 0; i < data.length(); i++)
                    page.add(new Gson().fromJson(data.getJSONObject(i).toString(), BookmarkEntity.class));
                return page;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookmarkEntity> page) {
            // Reset whatever the result, including failure.
            BookmarkAdapter.loadingMore = false;
            if (page == null) return;
            // Advanced only on success, so after a failure the next request repeats the same
            // offset.
            loadedCount = skip;
            // Pages are appended in the order they arrive.
            bookmarks.addAll(page);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    private class DeleteBookmarkTask extends AsyncTask<Void, Void, Boolean> {
        private final BookmarkEntity bookmark;

        DeleteBookmarkTask(BookmarkEntity bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The delete is a form POST with no fields to the activity's delete path; only a
                // 200 counts as success.
                HttpResponse response = ApiClient.postForm("activities/" + bookmark.getId() + "/delete", new HashMap<>());
                return response != null && response.getStatusCode() == 200;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (deleted) {
                // Removes the same object that was passed to the task.
                bookmarks.remove(bookmark);
                bookmarkAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A note or highlight picked in AnnotationsActivity2 (result 1) opens where it was made. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            // GO_TO_PAGE goes through openPage, so it must be a page number.
            openPage(data.getStringExtra("GO_TO_PAGE"));
        }
    }
}
