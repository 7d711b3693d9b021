/*
 * Shows the user's library as a RecyclerView of book rows, each with a title, author, cover and
 * Read/Download buttons, and runs the whole offline download cycle for those books. A Download tap
 * enqueues an Android DownloadManager request and saves the pending download as JSON in the
 * session, so it can be picked up again later. Broadcast receivers and the refresh methods then
 * poll DownloadManager and finish the job: unzip the .spk archive, report the download to the
 * server, store the book's JSON in the offline store and flip the row to "Remove". Removal runs
 * the same way in reverse: an AsyncTask tells the server, then deletes the files and the stored
 * JSON. State is spread over the static flags on LibraryTabsFragment, the pending/current fields
 * here and each book's download status string, which also serves as the download button's label.
 */
package app.adapters;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.BookListFragment;
import com.galridex.reader.fragments.LibraryTabsFragment;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppLog;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.SupportContacts;

import app.api.ApiClient;
import app.api.HttpResponse;
import com.galridex.reader.R;
import app.storage.OfflineStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a raw ArrayList whose elements are all cast to BookEntity. The constructor keeps the
 * caller's list object itself, so changes made here are seen by whoever passed it in.
 */
public class BookListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called with a row's book when the row itself (not one of its buttons) is tapped; bind
     * attaches it to itemView.
     */
    public interface OnBookClickListener {
        void onBookClick(BookEntity book);
    }

    private BookListFragment fragment;
    private Context context;
    /**
     * On the "All eBooks" tab, setBookList adds to this list instead of replacing it, which gives
     * paging.
     */
    private ArrayList bookList;
    private SessionUtility session;
    private RequestManager glideRequestManager;
    private ApplicationLevel applicationLevel;
    /**
     * Static, so it is shared by every adapter instance. checkLoadMore sets it to true, after
     * which bind stops asking for more pages and setBookList skips refreshList. Nothing in this
     * class sets it back to false.
     */
    public static boolean allBooksLoaded = false;
    private DownloadManager downloadManager;
    /**
     * One spinner shared by the download-finish task and the remove task. Each task builds it only
     * when it is null and nulls it after dismissing, so overlapping tasks reuse a single dialog.
     */
    ProgressDialog progressDialog;
    private BroadcastReceiver downloadCompleteReceiver;
    private BroadcastReceiver downloadClickReceiver;
    private final OnBookClickListener bookClickListener;
    /**
     * Read once from the session key "readOnlineOnApp" (default false). It lets a fixed-layout
     * book open online even when the device limit blocks downloading it.
     */
    private boolean readOnlineAllowed = true;
    private String supportEmail = "";
    /**
     * pendingBookId, pendingDownloadId and pendingBookJson mirror the JSON saved through
     * session.setPendingDownload. "" and -1 mean nothing is loaded, and that is what triggers
     * loadPendingDownload.
     */
    String pendingBookId = "";
    private String pendingBookJson = "";
    /**
     * Book id of the download this instance enqueued; the completion receiver uses it to know
     * which row to update.
     */
    private String currentBookId;
    long pendingDownloadId = -1;
    /**
     * Guards against handling the same book's success twice in a row in onDownloadSuccess; it is
     * cleared when the finish task posts its result.
     */
    private String downloadingBookId = "";
    private String downloadUrl = "";
    /**
     * DownloadManager id returned by this instance's own enqueue. A value of -1 means this
     * instance started nothing, so the receivers fall back to the download stored in the session.
     */
    private long activeDownloadId = -1;

    /**
     * Reads the session settings once here, so later changes to readOnlineOnApp or the support
     * address are only picked up by a new adapter. Glide.with(context) ties cover loading to the
     * lifecycle of that context.
     */
    public BookListAdapter3(Context context, ArrayList bookList, BookListFragment fragment, OnBookClickListener bookClickListener) {
        this.bookList = bookList;
        this.context = context;
        this.fragment = fragment;
        this.bookClickListener = bookClickListener;
        session = SessionUtility.getInstance(context);
        readOnlineAllowed = session.getBoolean("readOnlineOnApp", false);
        supportEmail = session.getString("supportEmailBCC");
        if (supportEmail.length() == 0) {
            supportEmail = SupportContacts.supportEmail;
        }
        glideRequestManager = Glide.with(context);
        applicationLevel = ApplicationLevel.getInstance();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Caches the row's views. Rows are recycled, so bind fills them again and replaces every
     * listener each time it runs.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        TextView authorView;
        Button readButton;
        Button downloadButton;

        BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.library_book_title);
            thumbnailView = itemView.findViewById(R.id.library_book_thumbnail);
            authorView = itemView.findViewById(R.id.library_book_author);
            readButton = itemView.findViewById(R.id.library_button_read);
            downloadButton = itemView.findViewById(R.id.library_button_download);
        }

        /**
         * Gets the row index from the tag written in bind. The bounds check covers a list that
         * shrank after the row was bound, for example after a removal.
         */
        private void onReadButtonClick(View view) {
            int index = (Integer) view.getTag();
            if (index < 0 || index >= bookList.size()) {
                return;
            }
            // Fixed-layout books open offline once downloaded. Otherwise they open online, but
            // only with a network and only when this device may hold the book or read-online is
            // enabled.
            if (((BookEntity) bookList.get(index)).getBookType().equalsIgnoreCase("fixed")) {
                if (isBookDownloaded(((BookEntity) bookList.get(index)).getBookIdExist())) {
                    fragment.openFixedBook((BookEntity) bookList.get(index), true);
                } else {
                    // Either condition is enough. With a device limit of 1 used up on another
                    // device, the book still opens online when readOnlineAllowed is true.
                    if (canDownloadBook(((BookEntity) bookList.get(index)).getBookIdExist()) || readOnlineAllowed) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            fragment.openFixedBook((BookEntity) bookList.get(index), false);
                        } else {
                            AppUtils.showAlertDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                        }
                    } else {
                        AppUtils.showAlertDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);
                    }
                }
            } else {
                // PDF books have no online path: they open only once downloaded.
                if (((BookEntity) bookList.get(index)).getBookType().equalsIgnoreCase("pdf")) {
                    if (isBookDownloaded(((BookEntity) bookList.get(index)).getBookIdExist())) {
                        fragment.openPdfBook((BookEntity) bookList.get(index));
                    } else {
                        // When the device may still download the book, the tap does nothing here.
                        // bind already hides the read button for PDF rows that are not marked
                        // "Remove".
                        if (!canDownloadBook(((BookEntity) bookList.get(index)).getBookIdExist())) {
                            AppUtils.showAlertDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);
                        }
                    }
                } else {
                    // Every other book type is treated as reflowable. It opens from local files
                    // once downloaded and otherwise streams online when a network is present.
                    if (isBookDownloaded(((BookEntity) bookList.get(index)).getBookIdExist())) {
                        AppLog.logWarning("Reflowreader", "Read Reflow book offline");
                        fragment.openReflowBook((BookEntity) bookList.get(index), true);
                    } else {
                        if (AppUtils.isNetworkAvailable(context)) {
                            AppLog.logWarning("Reflowreader", "Read Reflow book onLine");
                            fragment.openReflowBook((BookEntity) bookList.get(index), false);
                        } else {
                            AppUtils.showAlertDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                        }
                    }
                }
            }
        }

        /**
         * position is the adapter position at bind time. It is written into both button tags so
         * the click handlers can look up the current book.
         */
        public void bind(final BookEntity book, final int position, final OnBookClickListener listener) {
            // Paging trigger: it fires only on the "All eBooks" tab, only when the last row is
            // bound, and only while allBooksLoaded is false.
            if (fragment.currentTab.equalsIgnoreCase("All eBooks") && isLastItem(position) && !allBooksLoaded) {
                checkLoadMore();
            }
            titleView.setText(book.getTitle());
            thumbnailView.setImageResource(R.drawable.book_background);
            // An author of "{}" (an empty JSON object rendered as text) is shown the same as a
            // missing author.
            if (book.getAuthor() != null && !book.getAuthor().equals("{}") && book.getAuthor().length() > 0) {
                authorView.setText(book.getAuthor());
            } else {
                authorView.setText("");
            }
            readButton.setTag(position);
            downloadButton.setTag(position);
            // The button label is the book's status string. The click handler compares this text
            // with "Download" and "Remove", so a "Downloading" label matches neither and a tap
            // only runs the in-progress check.
            downloadButton.setText(book.getDownloadStatus());
            if (book.getDownloadStatus().equals("Remove")) {
                downloadButton.setAlpha(0.75f);
            } else {
                downloadButton.setAlpha(0.99f);
            }
            // Fixed and PDF books need local files, so their read button shows only when the
            // status is "Remove" (downloaded). Reflowable books can be read online, so their read
            // button always shows.
            if (book.getBookType().equalsIgnoreCase("fixed") || book.getBookType().equalsIgnoreCase("pdf")) {
                if (book.getDownloadStatus().equals("Remove")) {
                    readButton.setVisibility(View.VISIBLE);
                } else {
                    readButton.setVisibility(View.GONE);
                }
            } else {
                readButton.setVisibility(View.VISIBLE);
            }
            // The placeholder set above stops a recycled row from showing the previous book's
            // cover while this one loads; a failed load falls back to the same drawable.
            glideRequestManager
                    .load(book.getThumbnailUrl())
                    .error(R.drawable.book_background)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailView);
            // These listeners are created on every bind so each one holds the book currently in
            // this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBookClick(book);
                }
            });
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReadButtonClick(view);
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Index taken from the tag that bind wrote for this row.
                    final int index = (Integer) view.getTag();
                    // Only one download runs at a time. The check may also clear a stored pending
                    // download that has died.
                    if (isDownloadInProgress()) {
                        Toast.makeText(context, context.getString(R.string.download_in_progress_alert), Toast.LENGTH_SHORT).show();
                    } else {
                        // Download path: check the per-book device limit, then the network, then
                        // update the label and model before enqueueing, so the row shows
                        // "Downloading" at once.
                        if (downloadButton.getText().equals("Download")) {
                            if (canDownloadBook(((BookEntity) bookList.get(index)).getBookIdExist())) {
                                if (AppUtils.isNetworkAvailable(context)) {
                                    downloadButton.setPressed(true);
                                    downloadButton.setText("Downloading");
                                    ((BookEntity) bookList.get(index)).setDownloadStatus("Downloading");
                                    AppLog.logWarning("MyBookListAdapter", "onDownLoadButtonclicked");
                                    onDownloadStart((BookEntity) bookList.get(index));
                                } else {
                                    Toast.makeText(context, "No internet connection.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Integer.parseInt throws NumberFormatException if the session
                                // value is missing or not a number.
                                int downlodsPerBook = Integer.parseInt(session.getString("downloadsPerBook"));
                                String message = " You have exceeded device limit for this book. You can download this book on " + downlodsPerBook + " device only. If you have any doubt, write to us on: " + supportEmail;
                                AppUtils.showAlertDialog(context, "Download failed", message);
                            }
                        } else if (downloadButton.getText().equals("Remove")) {
                            if (AppUtils.isNetworkAvailable(context)) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Delete Book")
                                        .setMessage("Do you really want to remove this eBook from this device ?")
                                        .setCancelable(true)
                                        .setNeutralButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The dialog can outlive changes to the list, so it
                                                        // re-checks that the list still has entries before
                                                        // using index.
                                                        if (bookList != null && bookList.size() > 0) {
                                                            removeBook(((BookEntity) bookList.get(index)).getBookIdExist());
                                                        }
                                                    }
                                                })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                Toast.makeText(context, "No internet connection. You need internet connection to remove book from the device.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
    }

    // Also clears a stored pending download that has failed or hit a download error.
    private boolean isDownloadInProgress() {
        // Once the static flag is set, the method reports a download in progress without asking
        // DownloadManager.
        if (LibraryTabsFragment.downloadingFlag) {
            return LibraryTabsFragment.downloadingFlag;
        }
        // Loads the pending download from the session only if these fields are empty.
        if (pendingDownloadId == -1 || pendingBookId.equals("")) {
            loadPendingDownload();
        }
        // A failed stored download has its partial file deleted and is cleared from both the
        // session and the fields, so a new download can start.
        if (pendingDownloadId > 0 && pendingBookId.length() > 0) {
            int status = getDownloadStatus(pendingDownloadId);
            if (status == DownloadManager.STATUS_FAILED) {
                LibraryTabsFragment.downloadingFlag = false;
                deleteBookOnFileSystem(pendingBookId);
                session.setPendingDownload("");
                pendingDownloadId = -1;
                pendingBookId = "";
            } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                String reason = getDownloadErrorStatus(pendingDownloadId);
                if (reason.equals("error")) {
                    LibraryTabsFragment.downloadingFlag = false;
                    deleteBookOnFileSystem(pendingBookId);
                    session.setPendingDownload("");
                    pendingDownloadId = -1;
                    pendingBookId = "";
                }
            }
        }
        // Returns the flag, which the steps above or loadPendingDownload (when the session has
        // nothing) may have cleared.
        return LibraryTabsFragment.downloadingFlag;
    }

    /**
     * Linear search by id. A book not in the current list counts as not PDF, so the finish task
     * unzips its file.
     */
    private boolean isPdfBook(String bookId) {
        for (BookEntity book : (ArrayList<BookEntity>) bookList) {
            if (book.getBookIdExist().equals(bookId)) {
                if (book.getBookType().equalsIgnoreCase("pdf")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: with getPageStart() 0 the threshold is 12. Twelve books set allBooksLoaded and call
     * setLoadMore(true); eight books return without changing anything.
     */
    private void checkLoadMore() {
        int bookCount = fragment.getPageStart() + 12;
        if (bookList.size() < bookCount) {
            return;
        }
        allBooksLoaded = true;
        fragment.setLoadMore(true);
    }

    /**
     * Expects keys download_id (a long written as a string), book_id_exist and book_json. On a
     * JSONException the fields keep their earlier values. An empty session entry clears
     * downloadingFlag but leaves the fields as they are.
     */
    private void loadPendingDownload() {
        String pendingDownload = session.getPendingDownload();
        if (pendingDownload.length() > 0) {
            try {
                JSONObject download = new JSONObject(pendingDownload);
                pendingDownloadId = Long.parseLong(download.getString("download_id"));
                pendingBookId = download.getString("book_id_exist");
                pendingBookJson = download.getString("book_json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LibraryTabsFragment.downloadingFlag = false;
        }
    }

    /**
     * Runs after a successful removal and updates the list for the visible tab. "Downloaded" drops
     * the row; "Recent" and "All eBooks" set it back to "Download". It also sets the static flags
     * read by the other tabs, then clears pending state and redraws.
     */
    private void onDownloadCheck(String bookIdExist) {
        AppLog.logWarning("MyBookListAdapter", "Within onCheckIncompleted " + fragment.currentTab);
        if (fragment.currentTab.equals("Downloaded")) {
            LibraryTabsFragment.allBookFlag = true;
            removeBookFromList(bookIdExist);
        } else if (fragment.currentTab.equals("Recent")) {
            LibraryTabsFragment.downloadBookFlag = true;
            LibraryTabsFragment.allBookFlag = true;
            updateBookStatusInList(bookIdExist, "Download");
        } else if (fragment.currentTab.equals("All eBooks")) {
            LibraryTabsFragment.downloadBookFlag = true;
            updateBookStatusInList(bookIdExist, "Download");
        }
        clearPendingState();
        notifyDataSetChanged();
        // Removing the last book from the "Downloaded" tab shows the fragment's empty view.
        if (fragment.currentTab.equals("Downloaded") && bookList.size() == 0) {
            fragment.showEmptyView();
        }
    }

    /**
     * True while the book's download count is below the limit, or when this device already holds
     * one of the counted slots. Example: limit 2, count 2, true only if the session records the
     * book on this device.
     */
    private boolean canDownloadBook(String bookId) {
        int maxCount = Integer.parseInt(session.getString("downloadsPerBook"));
        int downloadCount = session.getDownloadCount(bookId);
        if (downloadCount < maxCount) {
            return true;
        } else {
            if (session.isBookOnDevice(bookId, AppUtils.getDeviceId(context))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Removes only the first match. The break matters because removing shifts the indices after j.
     */
    private void removeBookFromList(String bookId) {
        for (int j = 0; j < bookList.size(); j++) {
            if (((BookEntity) bookList.get(j)).getBookIdExist().equals(bookId)) {
                bookList.remove(j);
                break;
            }
        }
    }

    /**
     * Clears only the in-memory fields; callers clear the session entry themselves through
     * setPendingDownload("").
     */
    private void clearPendingState() {
        pendingBookId = "";
        pendingDownloadId = -1;
        currentBookId = "";
        pendingBookJson = "";
    }

    /**
     * The id is stored as a string to match the getString and Long.parseLong in
     * loadPendingDownload. If no JSON was captured at start, the book's JSON is taken from the
     * list. After a JSONException, the part of the object already built is still saved.
     */
    private void savePendingDownload(String bookId, long downloadId) {
        JSONObject download = new JSONObject();
        try {
            download.put("book_id_exist", bookId);
            download.put("download_id", downloadId + "");
            if (pendingBookJson.equals("")) {
                for (BookEntity book : (ArrayList<BookEntity>) bookList) {
                    if (book.getBookIdExist().equals(bookId)) {
                        pendingBookJson = book.getBookJsonObject();
                        break;
                    }
                }
            }
            download.put("book_json", pendingBookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        session.setPendingDownload(download.toString());
    }

    /**
     * Example: with 12 books only position 11 matches. An empty list gives -1, which no position
     * equals.
     */
    private boolean isLastItem(int position) {
        return bookList.size() - 1 == position;
    }

    /**
     * Only .spk archives are unpacked. Each entry goes into a directory named after the path
     * without the extension (for example .../42.spk becomes .../42). An entry that fails is logged
     * and skipped, and the archive file is deleted afterwards.
     */
    private void unzipBookFile(String zipPath) throws IOException {
        if (!zipPath.endsWith(".spk")) {
            return;
        }
        final File file = new File(zipPath);
        final ZipFile zip = new ZipFile(file);
        final String newPath = zipPath.replace(".spk", "");
        final File destDir = new File(newPath);
        final Enumeration<? extends ZipEntry> zipEnum = zip.entries();
        while (zipEnum.hasMoreElements()) {
            final ZipEntry entry = zipEnum.nextElement();
            try {
                DownloadUtils.extractEntry(zip, entry, destDir, newPath);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        file.delete();
    }

    /**
     * AsyncTask that finishes a download. The spinner shows on the UI thread. The background step
     * unzips non-PDF books and posts "/offline/bookId/{id}/downloaded" with the device id and
     * model. The result is the server's downloadedBooks array text, "" or "false", and
     * onPostExecute either commits it or rolls the download back.
     */
    private void updateBookDownloadStatus(final String bookId, final String zipPath) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new android.app.ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Processing... ");
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            private String updateInBackground(Void... params) {
                String resultJson = "";

                try {
                    // PDF downloads stay as the downloaded file and are not extracted.
                    if (!isPdfBook(bookId)) {
                        unzipBookFile(zipPath);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Starts with a default response so the status check below still works when
                // postForm throws.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params1 = new HashMap<>();
                params1.put("deviceId", AppUtils.getDeviceId(context));
                params1.put("model", applicationLevel.getDeviceModel());
                try {
                    response = ApiClient.postForm("/offline/bookId/" + bookId + "/downloaded", params1);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    AppLog.logWarning("MyBookListAdapter", "updateBookDowloadStatusInBackground response 200" + fragment.currentTab);
                    try {
                        JSONObject jsonObj = new JSONObject(response.getBody());
                        resultJson = jsonObj.getJSONArray("downloadedBooks").toString();
                        // This runs on the background thread, which is why
                        // addBookJsonToOfflineList sends its failure UI to the main looper.
                        addBookJsonToOfflineList(bookId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Tries once more, and only when a network is present. Without a network
                    // resultJson stays "", which onPostExecute treats as failure just like
                    // "false".
                    if (AppUtils.isNetworkAvailable(context)) {
                        AppLog.logWarning("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground" + fragment.currentTab);
                        try {
                            response = ApiClient.postForm("/offline/bookId/" + bookId + "/downloaded", params1);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (response.getStatusCode() == 200) {
                            AppLog.logWarning("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground response 200");
                            try {
                                JSONObject jsonObj = new JSONObject(response.getBody());
                                resultJson = jsonObj.getJSONArray("downloadedBooks").toString();
                                addBookJsonToOfflineList(bookId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            resultJson = "false";
                        }
                    }
                }
                return resultJson;
            }

            @Override
            protected String doInBackground(Void... params) {
                return updateInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // UI and session updates are skipped when the fragment is no longer attached.
                if (fragment.isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Success needs a non-empty result that is not "false". The session then
                    // records the book and the saved downloaded-books list before the row becomes
                    // "Remove".
                    if (!result.equals("false") && result.length() > 0) {
                        AppLog.logWarning("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute success");
                        session.addDownloadedBook(bookId);
                        session.saveDownloadedBooks(result);
                        onDownloadCompleted(bookId);
                    } else {
                        AppLog.logWarning("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute Failure");
                        String errorMessage = context.getResources().getString(R.string.somethingwentwrong);
                        onDownloadFailed(bookId);
                        AppUtils.showAlertDialog(context, "Download Error", errorMessage);
                    }
                    downloadingBookId = "";
                }
            }
        };

        // The three null parameters are not used; the task works only from the captured bookId and
        // zipPath.
        task.execute((Void) null, (Void) null, (Void) null);
    }

    /**
     * Updates only the first matching book and trims the status. It does not redraw, so callers
     * call notifyDataSetChanged.
     */
    private void updateBookStatusInList(String bookId, String action) {
        final String status = action;
        AppLog.logWarning("MyBookListAdapter", "Within updateBookDownloadStatusInListItem" + action);
        for (BookEntity book : (ArrayList<BookEntity>) bookList) {
            if (book.getBookIdExist().equals(bookId)) {
                book.setDownloadStatus(status.trim());
                break;
            }
        }
    }

    /**
     * Builds <base>/<userId>/ from the session's base path, deletes <id>.spk if it exists, and
     * otherwise deletes the directory <id>. Returns false when the base path is empty or neither
     * exists. After the .spk branch it returns true whatever delete() returned.
     */
    private boolean deleteBookOnFileSystem(String bookId) {
        String bookDirPath = "";
        bookDirPath = session.getDownloadedBooksBasePath(bookDirPath);
        if (bookDirPath.length() > 0) {
            bookDirPath = bookDirPath + "/" + ApplicationLevel.getInstance().getUserId() + "/";
            File bookFile = new File(bookDirPath + bookId + ".spk");
            if (bookFile.exists()) {
                bookFile.delete();
                return true;
            } else {
                File bookDirFile = new File(bookDirPath + bookId);
                if (bookDirFile.exists()) {
                    return AppUtils.deleteDirectory(bookDirFile);
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test on the stored JSON text, not a parse; an empty store always gives
     * false.
     */
    private boolean isBookJsonStored(String bookId) {
        String offlineBooks = OfflineStore.readBookData(applicationLevel.getUserId(), context).trim();
        if (offlineBooks.length() > 0 && offlineBooks.contains(bookId)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the book's JSON is already stored. Otherwise it writes the captured JSON,
     * or the list's copy, and tries a second time if the first write reports a negative status. If
     * both fail, it shows a toast on the main thread and removes the book so the download is
     * undone. pendingBookJson is cleared after a successful write.
     */
    private void addBookJsonToOfflineList(String bookId) {
        AppLog.logWarning("MyBookListAdapter", "Within addBookJsonToOfflineBookList ");
        if (isBookJsonStored(bookId)) {
            return;
        } else {
            if (pendingBookJson.equals("")) {
                for (BookEntity book : (ArrayList<BookEntity>) bookList) {
                    if (book.getBookIdExist().equals(bookId)) {
                        pendingBookJson = book.getBookJsonObject();
                        break;
                    }
                }
            }
        }
        if (pendingBookJson.length() > 0) {
            long status = addBookJsonToDb(pendingBookJson);
            if (status < 0) {
                if (addBookJsonToDb(pendingBookJson) < 0) {
                    // Called from the download task's background thread: the toast and removeBook need the main thread
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(context, context.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                        removeBook(bookId);
                    });
                } else {
                    pendingBookJson = "";
                }
            } else {
                pendingBookJson = "";
            }
        }
    }

    /**
     * Reads the stored {"data":[...]} object, or starts a new array when the store is empty,
     * appends this book, and rewrites the whole object. Returns the store's write status, or -1
     * when either JSON fails to parse. It does not check for duplicates, which is why callers
     * check isBookJsonStored first.
     */
    public long addBookJsonToDb(String bookJson) {
        AppLog.logWarning("MyBookListAdapter", "Within addBookJsonToDb ");
        JSONObject offlineBooksObject = new JSONObject();
        JSONArray jsonArray = null;
        String offlineBooks = OfflineStore.readBookData(applicationLevel.getUserId(), context).trim();
        try {
            if (offlineBooks == null || offlineBooks.length() <= 0) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONObject(offlineBooks).getJSONArray("data");
            }
            jsonArray.put(new JSONObject(bookJson));
            offlineBooksObject.put("data", jsonArray);
            long status = OfflineStore.writeBookData(applicationLevel.getUserId(), context, offlineBooksObject.toString());
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Rewrites the "data" array without the entries whose nested resource object has an id equal
     * to bookId. A JSONException on any entry stops the rewrite, so the store stays unchanged.
     */
    public void removeBookJsonFromDb(String bookId) {
        JSONObject offlineBooksObject = new JSONObject();
        JSONArray jsonArray = null;
        JSONArray trimmedArray = new JSONArray();
        String offlineBooks = OfflineStore.readBookData(applicationLevel.getUserId(), context).trim();
        try {
            if (offlineBooks != null && offlineBooks.length() > 0) {
                JSONObject jsonObject = new JSONObject(offlineBooks);
                jsonArray = jsonObject.getJSONArray("data");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject book = jsonArray.getJSONObject(index);
                    JSONObject resource = book.getJSONObject("galridex:resource");
                    if (!resource.getString("id").equals(bookId)) {
                        trimmedArray.put(book);
                    }
                }
                offlineBooksObject.put("data", trimmedArray);
                OfflineStore.writeBookData(applicationLevel.getUserId(), context, offlineBooksObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Also redraws so the RecyclerView does not keep rows for items that are gone.
     */
    public void clearBookList() {
        if (bookList != null) {
            bookList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Turns DownloadManager's COLUMN_LOCAL_URI into a file path. Returns "" for id -1 or when
     * there is no row, and closes the cursor in finally.
     */
    public String getDownloadedFilePath(long downloadId) {
        String bookFilePath = "";
        if (downloadId == -1) {
            return bookFilePath;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Uri path = Uri.parse(uriString);
                bookFilePath = path.getPath();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookFilePath;
    }

    /**
     * Returns -1 for id -1, 0 when DownloadManager has no row, and otherwise a STATUS_* constant.
     * Callers compare only with specific constants, so 0 and -1 fall through all their branches.
     */
    public int getDownloadStatus(long downloadId) {
        if (downloadId == -1) {
            return -1;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        int status = 0;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns "error" for the four matched DownloadManager error codes (and logs which one). Any
     * other value, or no row, gives "".
     */
    private String getDownloadErrorStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            String reason = "";
            switch (columnIndex) {
                case DownloadManager.ERROR_CANNOT_RESUME:
                    AppLog.logInfo("DOWNLOAD_ERROR", "ERROR_CANNOT_RESUME");
                    reason = "error";
                    break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    AppLog.logInfo("DOWNLOAD_ERROR", "ERROR_FILE_ALREADY_EXISTS");
                    reason = "error";
                    break;
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    AppLog.logInfo("DOWNLOAD_ERROR", "ERROR_DEVICE_NOT_FOUND");
                    reason = "error";
                    break;
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    AppLog.logInfo("DOWNLOAD_ERROR", "ERROR_INSUFFICIENT_SPACE");
                    reason = "error";
                    break;
                default:
                    break;
            }
            return reason;
        }
        return "";
    }

    /**
     * AsyncTask that removes a downloaded book. The background step posts
     * "/offline/bookId/{id}/remove" with the device id, tries once more when a network is present,
     * and deletes local data only after the server answers 200. The result is the downloadedBooks
     * array text, "" or "false".
     */
    private void removeBook(final String bookId) {
        AsyncTask<Void, Void, String> removeBookTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppLog.logWarning("delete book Task", "Task onPreExecute ");
                if (progressDialog == null) {
                    progressDialog = new android.app.ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Removing book from device... ");
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            private String removeBookInBackground(Void... voids) {
                String resultJson = "";
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", AppUtils.getDeviceId(context));
                try {
                    AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground remove call 1");
                    response = ApiClient.postForm("/offline/bookId/" + bookId + "/remove", params);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground status 200 ");
                    try {
                        JSONObject jsonObj = new JSONObject(response.getBody());
                        resultJson = jsonObj.getJSONArray("downloadedBooks").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Local data goes only after the server accepted the removal. If nothing local
                    // could be deleted, the result is "false" and the session keeps the book.
                    if (removeBookData(bookId)) {
                        AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned true");
                        return resultJson;
                    } else {
                        AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned false ");
                        return "false";
                    }
                } else {
                    // With no network the result stays "", which onPostExecute reports as failure.
                    if (AppUtils.isNetworkAvailable(context)) {
                        try {
                            response = ApiClient.postForm("/offline/bookId/" + bookId + "/remove", params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (response.getStatusCode() == 200) {
                            try {
                                JSONObject jsonObj = new JSONObject(response.getBody());
                                resultJson = jsonObj.getJSONArray("downloadedBooks").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (removeBookData(bookId)) {
                                return resultJson;
                            }
                        }
                        resultJson = "false";
                    }
                }
                return resultJson;
            }

            // Deletes the stored JSON first, then the .spk file or book directory. When neither
            // exists, it falls back to the older storage described below, and returns false if
            // that holds nothing either.
            private boolean removeBookData(String bookId) {
                removeBookJsonFromDb(bookId);
                if (deleteBookOnFileSystem(bookId)) {
                    AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) book found and deleted on file system");
                    return true;
                } else {
                    // Books stored by the older download code keep their chapters in the offline store
                    String offlineBooks = OfflineStore.readLegacyData(bookId, context);
                    if(offlineBooks.length() > 0) {
                        AppLog.logWarning("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) old download code deleting file from database");
                        JSONArray chapterIds = null;
                        try {
                            JSONObject jsonObject = new JSONObject(offlineBooks);
                            chapterIds = jsonObject.getJSONArray("chapterIds");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }
                        // Deletes the book's toc and css entries, then one entry per chapter id. A
                        // bad chapter id stops the loop and returns false, leaving any later
                        // entries.
                        OfflineStore.deleteEntry(bookId + "_toc", context);
                        OfflineStore.deleteEntry(bookId + "_css", context);
                        for (int i = 0; i < chapterIds.length(); i++) {
                            try {
                                String chapterId = chapterIds.getString(i);
                                OfflineStore.deleteEntry(chapterId, context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                return removeBookInBackground(voids);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On success the session forgets the book and saves the server's list before
                // onDownloadCheck updates the row.
                if (!result.equals("false") && result.length() > 0) {
                    session.removeDownloadedBook(bookId);
                    session.saveDownloadedBooks(result);
                    onDownloadCheck(bookId);
                    Toast.makeText(context, "Book removed from the device.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                }
            }
        };

        removeBookTask.execute((Void) null, (Void) null, (Void) null);
    }

    /**
     * Splits the session's comma-separated list and trims spaces around each comma, then looks for
     * an exact match. Example: "a, b ,c" gives [a, b, c]. An empty list text gives [""].
     */
    public boolean isBookDownloaded(String bookId) {
        ArrayList<String> downloadedBookList = new ArrayList<>();
        AppLog.logWarning("Reflowreader prefs.getDownloadedBookList()", session.getDownloadedBookList());
        downloadedBookList = new ArrayList<String>(Arrays.asList(session.getDownloadedBookList().split("\\s*,\\s*")));
        if (downloadedBookList.contains(bookId)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the book's JSON so it can be stored offline once the download finishes, then checks
     * the network again before enqueueing.
     */
    public void onDownloadStart(BookEntity book) {
        LibraryTabsFragment.allBookFlag = true;
        if (AppUtils.isNetworkAvailable(context)) {
            pendingBookJson = book.getBookJsonObject();
            AppLog.logWarning("MyBookListAdapter", "onDownLoadStart");
            startDownload(book);
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rolls back a download: the stored JSON, the local files and the row status. The session's
     * pending entry is left for callers to clear.
     */
    public void onDownloadFailed(String bookId) {
        AppLog.logWarning("MyBookListAdapter", "within onDownloadFailed >> removeBookJsonFromDb" + fragment.currentTab);
        removeBookJsonFromDb(bookId);
        AppLog.logWarning("MyBookListAdapter", "within onDownloadFailed >> deleteBookOnFileSystem" + fragment.currentTab);
        deleteBookOnFileSystem(bookId);
        AppLog.logWarning("MyBookListAdapter", "within onDownloadFailed >> updateBookDownloadStatusInListItem" + fragment.currentTab);
        updateBookStatusInList(bookId, "Download");
        notifyDataSetChanged();
    }

    /**
     * Both refreshList and the completion receiver can report the same success. A second call for
     * the same id only resets the guard and returns, so the finish task runs once.
     */
    public void onDownloadSuccess(final String bookId, final String zipPath) {
        if (downloadingBookId.equals(bookId)) {
            downloadingBookId = "";
            return;
        } else {
            downloadingBookId = bookId;
        }
        // Takes two path levels off the archive path. Example: /x/Download/u7/42.spk becomes
        // /x/Download, and deleteBookOnFileSystem later adds /u7/ back.
        String bookDir = zipPath.substring(0, zipPath.lastIndexOf('/'));
        bookDir = bookDir.substring(0, bookDir.lastIndexOf('/'));
        session.setDownloadedBooksBasePath(bookDir, "");
        AppLog.logWarning("MyBookListAdapter", "within onDownloadSuccess, init updateBookDowloadStatusInBackground" + fragment.currentTab);
        updateBookDownloadStatus(bookId, zipPath);
    }

    /**
     * Marks the row "Remove" and sets the static flag read by the other tabs.
     */
    public void onDownloadCompleted(String bookId) {
        AppLog.logWarning("MyBookListAdapter", "Within onDownloadcompleted " + fragment.currentTab);
        LibraryTabsFragment.downloadBookFlag = true;
        updateBookStatusInList(bookId, "Remove");
        clearPendingState();
        notifyDataSetChanged();
    }

    /**
     * Matches the download stored in the session with DownloadManager. Success goes through
     * onDownloadSuccess and clears the session; failure rolls back; running or pending marks the
     * row "Downloading". The success branch returns without redrawing because the finish task
     * redraws when it completes.
     */
    public void refreshList() {
        AppLog.logWarning("MyBookListAdapter", "within refreshList " + fragment.currentTab);
        loadPendingDownload();
        int status = getDownloadStatus(pendingDownloadId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList STATUS_SUCCESSFUL" + fragment.currentTab);
            LibraryTabsFragment.downloadingFlag = false;
            final String zipPath = getDownloadedFilePath(pendingDownloadId);
            onDownloadSuccess(pendingBookId, zipPath);
            session.setPendingDownload("");
            return;
        } else if (status == DownloadManager.STATUS_FAILED) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList STATUS_FAILED" + fragment.currentTab);
            LibraryTabsFragment.downloadingFlag = false;
            onDownloadFailed(pendingBookId);
            clearPendingState();
            session.setPendingDownload("");
        } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList STATUS_RUNNING || STATUS_PENDING");
            LibraryTabsFragment.downloadingFlag = true;
            updateBookStatusInList(pendingBookId, "Downloading");
        }
        notifyDataSetChanged();
    }

    /**
     * Same check as refreshList, but a success only marks the row downloaded, without unzipping or
     * telling the server. A failure resets the row and the session entry without deleting files.
     */
    private void refreshPendingDownloadList() {
        AppLog.logWarning("MyBookListAdapter", "within refreshList2");
        loadPendingDownload();
        int status = getDownloadStatus(pendingDownloadId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList2 STATUS_SUCCESSFUL & starting onDownloadcompleted(), pendingBookId" + pendingBookId);
            onDownloadCompleted(pendingBookId);
            return;
        } else if (status == DownloadManager.STATUS_FAILED) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList2 STATUS_FAILED " + fragment.currentTab);
            updateBookStatusInList(pendingBookId, "Download");
            session.setPendingDownload("");
        } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
            AppLog.logWarning("MyBookListAdapter", "within refreshList2 STATUS_RUNNING || STATUS_PENDING " + fragment.currentTab);
            LibraryTabsFragment.downloadingFlag = true;
            updateBookStatusInList(pendingBookId, "Downloading");
        }
        notifyDataSetChanged();
    }

    /**
     * Registers two receivers that stay active until unregisterDownloadReceivers. Notification
     * clicks and completions are handled here only when this instance started no download
     * (activeDownloadId == -1); then the stored pending download is checked again.
     */
    public void registerDownloadReceivers() {
        IntentFilter notificationClicked = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The clicked download ids are read but not used.
                intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                if (activeDownloadId == -1) {
                    refreshPendingDownloadList();
                }
            }
        };
        AppUtils.registerReceiverCompat(context, downloadClickReceiver, notificationClicked, true);
        IntentFilter downloadCompleted = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (activeDownloadId == -1) {
                    AppLog.logWarning("MyBookListAdapter", "within mDownloadCompleteReciever -1" + fragment.currentTab);
                    LibraryTabsFragment.downloadBookFlag = true;
                    refreshPendingDownloadList();
                } else if (activeDownloadId == ref) {
                    AppLog.logWarning("MyBookListAdapter", "within mDownloadCompleteReciever" + fragment.currentTab);
                    LibraryTabsFragment.downloadingFlag = false;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(ref);
                    Cursor c = downloadManager.query(query);
                    c.moveToFirst();
                    // No row for the id: the request is removed and the row goes back to
                    // "Download".
                    if (c.getCount() == 0) {
                        downloadManager.remove(activeDownloadId);
                        updateBookStatusInList(currentBookId, "Download");
                        session.setPendingDownload("");
                        notifyDataSetChanged();
                        return;
                    }
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A null local URI means there is no file, so it is handled as a failed
                    // download.
                    String zipPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (zipPath != null) {
                        zipPath = Uri.parse(zipPath).getPath();
                    }
                    if (zipPath == null) {
                        onDownloadFailed(currentBookId);
                        session.setPendingDownload("");
                        c.close();
                        return;
                    }
                    // Any status other than success or failure leaves the row as it is;
                    // downloadingFlag has already been cleared above.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        AppLog.logWarning("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_SUCCESSFUL" + fragment.currentTab);
                        onDownloadSuccess(currentBookId, zipPath);
                        session.setPendingDownload("");
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        AppLog.logWarning("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_FAILED" + fragment.currentTab);
                        onDownloadFailed(currentBookId);
                        session.setPendingDownload("");
                    }
                    c.close();
                }
            }
        };
        AppUtils.registerReceiverCompat(context, downloadCompleteReceiver, downloadCompleted, true);
    }

    /**
     * Builds the download URL from the resolved API base plus "v3/offline/book/{id}/download",
     * with device, org, user and auth token as query parameters. The book title becomes the system
     * notification title.
     */
    private void startDownload(BookEntity book) {
        currentBookId = book.getBookIdExist();
        String baseUrl = "";
        baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        downloadUrl = baseUrl + "v3/offline/book/" + currentBookId + "/download?deviceId=" + AppUtils.getDeviceId(context) + "&orgId=" + applicationLevel.getOrgId() + "&userId=" + applicationLevel.getUserId() + "&authToken=" + applicationLevel.getAuthToken();
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String bookDescription = "";
        request.setDescription(bookDescription)
                .setTitle(book.getTitle());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        String destinationInExternalFilesDir = Environment.DIRECTORY_DOWNLOADS;
        File file = new File(destinationInExternalFilesDir + "/" + applicationLevel.getUserId().trim() + "/" + currentBookId + ".spk");
        if (file.exists()) {
            file.delete();
        }
        // The file goes under the app's external files directory, in
        // Download/<userId>/<bookId>.spk, which is the layout onDownloadSuccess depends on.
        request.setDestinationInExternalFilesDir(context, destinationInExternalFilesDir + "/" + applicationLevel.getUserId().trim(), currentBookId + ".spk");
        // The enqueue id is kept in memory for the completion receiver and written to the session,
        // so a later adapter can resume through refreshList.
        activeDownloadId = downloadManager.enqueue(request);
        LibraryTabsFragment.downloadingFlag = true;
        AppLog.logWarning("MyBookListAdapter", "mDownloadManager Starting download Id>>" + activeDownloadId);
        Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();
        AppLog.logWarning("MyBookListAdapter", "savePendingDownloadId>>");
        savePendingDownload(currentBookId, activeDownloadId);
    }

    /**
     * Exceptions are swallowed, for example when a receiver was never registered.
     */
    public void unregisterDownloadReceivers() {
        try {
            context.unregisterReceiver(downloadCompleteReceiver);
            context.unregisterReceiver(downloadClickReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * On "All eBooks" new pages are added to the list (it is created if it is null); other tabs
     * replace the list. refreshList redraws on its own path, so notifyDataSetChanged runs only in
     * the other case.
     */
    public void setBookList(ArrayList bookList) {
        if (fragment.currentTab.equalsIgnoreCase("All eBooks")) {
            if (this.bookList != null) {
                this.bookList.addAll(bookList);
            } else {
                this.bookList = new ArrayList();
                this.bookList.addAll(bookList);
            }
        } else {
            this.bookList = bookList;
        }
        if (fragment.currentTab.equalsIgnoreCase("All eBooks") && !allBooksLoaded) {
            refreshList();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing on tabs other than "All eBooks".
     */
    public void appendBookList(ArrayList bookList) {
        if (fragment.currentTab.equalsIgnoreCase("All eBooks")) {
            this.bookList.addAll(bookList);
            notifyDataSetChanged();
        }
    }

    /**
     * There is only one view type, so every row uses the same layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.library_book_list_row_view, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookEntity book = (BookEntity) bookList.get(position);
        BookViewHolder bookViewHolder = (BookViewHolder) holder;
        bookViewHolder.bind(book, position, bookClickListener);
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    /**
     * The id is the position, so ids move when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * Sets each book to "Remove" when its id appears in activeBookFiles and to "Download"
     * otherwise. contains uses equals, so the list must hold id strings. It does not redraw; the
     * caller must.
     */
    public void updateDownloadStatuses(List activeBookFiles) {
        for (BookEntity book : (ArrayList<BookEntity>) bookList) {
            if (activeBookFiles.contains(book.getBookIdExist())) {
                book.setDownloadStatus("Remove");
            } else {
                book.setDownloadStatus("Download");
            }
        }
    }
}
