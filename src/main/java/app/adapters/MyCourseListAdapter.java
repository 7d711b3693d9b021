/*
 * Shows a list of course entities as cards in a RecyclerView, with an overflow menu for each row,
 * installment-payment banners, membership and live badges, and actions to import or delete an
 * offline copy of a course. Each row's download status string drives what it shows and offers:
 * "download" and "downloading" show an import icon, and "remove" shows a delete icon and a delete
 * menu entry. An import starts at the import dialog, which hands the course to the listener; the
 * background import runs only when startSdcardImport is called with a folder Uri. That import
 * registers the course with the server and then sets the row to "remove". A delete goes from the
 * menu through a confirmation dialog to a background task that unregisters the course and deletes
 * its folder, then sets the row back to "download". Both background tasks share one progress
 * dialog field and write their results to the session.
 */
package app.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.CoursesSearchFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.SupportContacts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.api.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import androidx.documentfile.provider.DocumentFile;

public class MyCourseListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RequestManager requestManager;
    private final Context context;
    private final ApplicationLevel application;
    /**
     * Raw list whose elements are all cast to BookEntity when rows are bound, searched or updated,
     * so anything else put here fails at runtime. setCourses replaces the whole list.
     */
    private ArrayList courses;
    private final SessionUtility session;
    /**
     * Shared by the import and remove tasks. Each task's onPreExecute creates it only if it is
     * null, and each task's finish handler dismisses it and sets it back to null. A task that
     * starts while a dialog is still held reuses that dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The first constructor leaves both flags false, which is the normal mode. The second
     * constructor sets exactly one of them.
     */
    private boolean archiveMode = false;
    private boolean unarchiveMode = false;
    private String supportEmailBcc;
    /**
     * Only the first constructor reads this from the session. In archive or unarchive mode it
     * keeps its default of true.
     */
    private boolean archiveCourseSupported = true;
    private final CourseActionListener listener;
    /**
     * Text for the live chip in each row. The two constructors load it from different string
     * resources.
     */
    private final String liveLabel;


    /**
     * Normal-mode adapter. It reads the archive-support flag from the session, defaulting to true,
     * and the support BCC address.
     */
    public MyCourseListAdapter(CourseActionListener listener, Context context, ArrayList bookEntities) {
        this.courses = bookEntities;
        this.listener = listener;
        this.context = context;
        session = SessionUtility.getInstance(context);
        requestManager = Glide.with(this.context);
        application = ApplicationLevel.getInstance();
        archiveCourseSupported = session.getBoolean("archiveCourseSupport", true);
        supportEmailBcc = session.getString("supportEmailBCC");

        // If no BCC address is stored, the built-in support address is used instead. This address
        // is used only in the not-downloadable alert.
        if (supportEmailBcc.length() == 0) {
            supportEmailBcc = SupportContacts.supportEmail;
        }
        liveLabel = application.getLocalizedString(R.string.live, "live");

    }


    /**
     * Archive or unarchive adapter. Passing true gives unarchive mode and passing false gives
     * archive mode, so the two flags are never both set.
     */
    public MyCourseListAdapter(CourseActionListener listener, Context context, ArrayList bookEntities, boolean unarchive) {
        this.courses = bookEntities;
        this.listener = listener;
        this.context = context;
        if (unarchive) {
            unarchiveMode = true;
        } else {
            archiveMode = true;
        }
        session = SessionUtility.getInstance(context);
        requestManager = Glide.with(this.context);
        application = ApplicationLevel.getInstance();
        supportEmailBcc = session.getString("supportEmailBCC");

        if (supportEmailBcc.length() == 0) {
            supportEmailBcc = SupportContacts.supportEmail;
        }
        liveLabel = application.getLocalizedString(R.string.live_now, "live_now");

    }

    // Stores the course report, then registers the course as downloaded on this device.
    // Returns the downloaded course list, "false" on failure, or "" when offline.
    private String fetchDownloadedCourses(String courseId) {
        String downloadedCourses = "";
        // The placeholder response keeps response non-null when a request throws, so the status
        // check below still runs.
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        // The GET sends this map empty. The same map then gets the device id and model and is
        // reused for the POST and its retry.
        Map httpRequestParams = new HashMap();

        try {
            response = ApiClient.requestGet("courses/" + courseId + "/report/get", httpRequestParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        // If the report fetch does not return 200, the method returns "false" without registering
        // the download.
        if (response.getStatusCode() == 200) {
            try {
                // The report is saved wrapped as {"course_id": id, "report": body}. If the body is
                // not a JSON object, the exception is only logged and registration still goes
                // ahead without a saved report.
                JSONObject reportObject = new JSONObject();
                reportObject.put("course_id", courseId);
                reportObject.put("report", new JSONObject(response.getBody()));
                session.saveCourseReport(courseId, reportObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpRequestParams.put("deviceId", AppUtils.getDeviceId(context));
            httpRequestParams.put("model", application.getDeviceModel());

            try {
                response = ApiClient.postForm("/offline/courses/" + courseId + "/downloaded", httpRequestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    // If the body has no "downloadedCourses" array, the method returns the empty
                    // string. The caller treats that as a failure, the same as "false".
                    downloadedCourses = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return downloadedCourses;
            } else {
                // Retry once while a network connection is available
                if (AppUtils.isNetworkAvailable(context)) {
                    try {
                        response = ApiClient.postForm("/offline/courses/" + courseId + "/downloaded", httpRequestParams);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }

                    if (response.getStatusCode() == 200) {
                        try {
                            downloadedCourses = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return downloadedCourses;
                    } else {
                        return "false";
                    }
                } else {
                    // This branch is reached only when the first POST failed and the device has no
                    // network. The empty result leads to the same error alert as "false".
                    return "";
                }
            }
        } else {
            return "false";
        }
    }

    /**
     * Runs the import on a raw AsyncTask. The named helpers below do the work and are reached only
     * through the overridden lifecycle methods.
     */
    private void importCourse(String courseId, Uri uri) {
        new AsyncTask() {

            protected String importInBackground(Void... unused) {
                String importedCourseList;
                // Lists only the top level of the folder the user picked. The files are not read
                // or copied here; a matching name just triggers the server registration.
                DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
                DocumentFile[] downDirFiles = doc.listFiles();
                if ((downDirFiles != null) && (downDirFiles.length > 0)) {
                    for (DocumentFile eachFile : downDirFiles) {
                        String fileName = eachFile.getName();
                        // Matching is by substring. For example, course id "42" matches a file
                        // named "c42.zip". Only the first match is used, and the method returns
                        // right after it.
                        if (fileName.contains(courseId)) {
                            importedCourseList = fetchDownloadedCourses(courseId);
                            return importedCourseList;
                        }
                    }
                } else {
                    return "no_data";
                }
                // Also reached when the folder has files but none of their names contain the
                // course id.
                return "no_data";
            }

            // Runs on the UI thread through onPostExecute. It closes the dialog first, then
            // handles one of three outcomes: no matching file, a server failure, or a course list.
            protected void onImportFinished(String importCourseResult) {
                super.onPostExecute(importCourseResult);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                if (importCourseResult.equals("no_data")) {
                    // Because the type is "sdcard", deleteLocalCourse returns true at once and no
                    // files are removed. The row goes back to "download" and the search fragment's
                    // importing flag is cleared.
                    markImportFailed(courseId, "sdcard");
                    String title = application.getLocalizedString(R.string.import_course_error, "import_course_error");
                    String msg = application.getLocalizedString(R.string.import_path_error, "import_path_error");
                    AppUtils.showAlertDialog(context, title, msg);
                } else if (importCourseResult.equals("false") || importCourseResult.length() <= 0) {
                    markImportFailed(courseId, "sdcard");
                    String title = application.getLocalizedString(R.string.import_course_error, "import_course_error");
                    String msg = application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    AppUtils.showAlertDialog(context, title, msg);
                } else {
                    // On success the course is added to the imported set and the stored
                    // downloaded-course list is replaced by the server's JSON array text. The row
                    // is then set to "remove" so it offers deletion.
                    session.addImportedCourse(courseId);
                    session.setDownloadedCourses(importCourseResult);
                    markRemoved(courseId);
                    String title = application.getLocalizedString(R.string.import_successful, "import_successful");
                    String msg = application.getLocalizedString(R.string.course_import_success_msg, "course_import_success_msg");
                    AppUtils.showAlertDialog(context, title, msg);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // execute is given a Void[] as its whole argument array, so the runtime array
                // really is a Void[] and this cast holds.
                return importInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object importCourseResult) {
                onImportFinished((String) importCourseResult);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Horizontal style with a maximum of 100, starting at 0. Setup runs only on the
                // first creation; an existing dialog is just shown again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(application.getLocalizedString(R.string.processing, "processing"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Sets the row to "download", the state for a course that is not on the device, so the row
     * shows the import icon again after a delete.
     */
    private void markDownloaded(String courseId) {
        setDownloadStatus(courseId, "download");
        notifyDataSetChanged();
    }

    /**
     * Sets the row to "remove", the state for a course that is on the device. It also clears the
     * search fragment's static importing flag.
     */
    private void markRemoved(String courseId) {
        CoursesSearchFragment.isImportingCourse = false;
        setDownloadStatus(courseId, "remove");
        notifyDataSetChanged();
    }

    /**
     * Runs in this order: delete any local folder, clear the importing flag, reset the row to
     * "download", then redraw.
     */
    private void markImportFailed(String courseId, String status) {
        deleteLocalCourse(courseId, status);
        CoursesSearchFragment.isImportingCourse = false;
        setDownloadStatus(courseId, "download");
        notifyDataSetChanged();
    }

    /**
     * Scans the list and updates only the first entity whose id matches, trimming the status. If
     * nothing matches it does nothing. It does not redraw, so callers call notifyDataSetChanged
     * themselves.
     */
    private void setDownloadStatus(String courseId, String status) {
        for (BookEntity item : (ArrayList<BookEntity>) courses) {
            if (item.getBookId().equals(courseId)) {
                item.setDownloadStatus(status.trim());
                break;
            }
        }
    }

    /**
     * Checks the network before showing anything, because deletion needs a server call. When
     * offline it shows only a toast. The OK action is on the neutral button.
     */
    private void confirmDelete(BookEntity bookEntity) {
        if (AppUtils.isNetworkAvailable(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(application.getLocalizedString(R.string.delete_course_label, "delete_course_label"))
                    .setMessage(application.getLocalizedString(R.string.delete_course_alert, "delete_course_alert"))
                    .setCancelable(true)
                    .setNeutralButton(application.getLocalizedString(R.string.ok, "ok"), (dialog, which) ->
                            onDeleteConfirmed(bookEntity, dialog, which))
                    .setNegativeButton(application.getLocalizedString(R.string.cancel, "cancel"), (dialog, which) ->
                            dismissDeleteDialog(dialog, which))
                    .show();
        } else {
            Toast.makeText(context,
                            application.getLocalizedString(R.string.delete_course_network_alert,
                                    "delete_course_network_alert")
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The AlertDialog closes itself after a button click, so this handler only starts the
     * background removal.
     */
    private void onDeleteConfirmed(BookEntity bookEntity, DialogInterface dialog, int which) {
        String courseId = bookEntity.getBookId();
        String courseType = bookEntity.getCourseType();
        removeCourseFromDevice(courseId, courseType);
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Splits the stored comma-separated ids and ignores whitespace around commas. For example, "a,
     * b ,c" becomes ["a","b","c"], and the id must equal one of them exactly.
     */
    public boolean isCourseInList(String courseId) {
        boolean found = false;
        String[] downloadedCourseList = session.getDownloadedCourseIds().split("\\s*,\\s*");
        List<String> downloadedCourses = Arrays.asList(downloadedCourseList);
        if (downloadedCourses.contains(courseId)) {
            found = true;
        } else {
            found = false;
        }
        return found;
    }

    private void removeCourseFromDevice(String courseId, String courseType) {
        new AsyncTask() {

            // The "sdcard" check repeats the one in deleteLocalCourse. Either way, sd card courses
            // count as removed without touching storage.
            private boolean isRemovedFromStorage(String courseId, String courseType) {
                if (courseType.equalsIgnoreCase("sdcard")) {
                    return true;
                }
                boolean result = deleteLocalCourse(courseId, courseType);
                return result;
            }

            protected String removeInBackground(Void... unused) {
                String downloadedCourses = "";
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map httpRequestParams = new HashMap();
                // The removal request sends the device id and the student user id.
                httpRequestParams.put("deviceId", AppUtils.getDeviceId(context));
                httpRequestParams.put("studentUserId", application.getUserId());
                try {
                    response = ApiClient.postForm("/offline/courses/" + courseId + "/remove", httpRequestParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        downloadedCourses = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The server call comes before the local delete. If the course folder is
                    // missing, the method returns "false" even though the server has already
                    // accepted the removal.
                    if (isRemovedFromStorage(courseId, courseType)) {
                        return downloadedCourses;
                    } else {
                        return "false";
                    }
                } else {
                    // Retry once while a network connection is available
                    if (AppUtils.isNetworkAvailable(context)) {
                        try {
                            response = ApiClient.postForm("/offline/courses/" + courseId + "/remove", httpRequestParams);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }
                        if (response.getStatusCode() == 200) {
                            try {
                                downloadedCourses = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isRemovedFromStorage(courseId, courseType)) {
                                return downloadedCourses;
                            }
                        }
                        return "false";
                    }
                }
                // Reached only when the first POST failed and the device has no network. The empty
                // result shows the same toast as "false".
                return "";
            }

            // Runs on the UI thread. An empty or "false" result shows an error toast. Any other
            // result updates the session and resets the row to "download".
            protected void onRemoveFinished(String removeCourseResult) {
                super.onPostExecute(removeCourseResult);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                if (removeCourseResult.equals("false") || removeCourseResult.length() <= 0) {
                    Toast.makeText(context, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    // Drops this course from the session, then replaces the stored list with the
                    // server's JSON array text.
                    session.removeDownloadedCourse(courseId);
                    session.setDownloadedCourses(removeCourseResult);
                    markDownloaded(courseId);
                    Toast.makeText(context, application.getLocalizedString(R.string.course_removed_from_device, "course_removed_from_device"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return removeInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object downloadedCourseResult) {
                onRemoveFinished((String) downloadedCourseResult);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Uses a spinner style, unlike the horizontal bar used for imports, because
                    // removal reports no progress.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(application.getLocalizedString(R.string.removing_course_from_device, "removing_course_from_device"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.execute(new Void[]{null, null, null});
    }


    /**
     * Courses on the sd card are never deleted here; the call reports success at once. Otherwise
     * the course folder is storage path, then user id, then course id. True means that folder
     * existed when delete was called. False means nothing is at that path.
     */
    private boolean deleteLocalCourse(String courseId, String courseType) {
        if (courseType.equalsIgnoreCase("sdcard")) {
            return true;
        }
        // Example: a storage path "/data", user id "7" and course id "42" give the folder
        // "/data/7/42".
        String extPath = session.getStoragePath("");

        // With no storage path stored, nothing is deleted and the method returns false.
        if (extPath.length() > 0) {
            String downloadPath = extPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId;
            File courseDirectory = new File(downloadPath);
            if (courseDirectory.exists()) {
                kotlin.io.FilesKt.deleteRecursively(courseDirectory);
                return true;
            }
        }
        return false;
    }

    /**
     * Cannot be cancelled by tapping outside. The import button closes the dialog and passes the
     * entity to the listener; the import task itself starts only when startSdcardImport is called.
     */
    public void showImportDialog(BookEntity bookEntity) {
        new AlertDialog.Builder(context)
                .setMessage(application.getLocalizedString(R.string.import_sdcard_course_msg, "import_sdcard_course_msg"))
                .setCancelable(false)
                .setPositiveButton(application.getLocalizedString(R.string.import_course, "import_course"), (dialog, which) ->
                        onImportConfirmed(bookEntity, dialog, which))
                .setNegativeButton(application.getLocalizedString(R.string.cancel, "cancel"), (dialog, which) ->
                        dismissDialog(dialog, which))
                .show();
    }

    private void onImportConfirmed(BookEntity bookEntity, DialogInterface dialog, int which) {
        dialog.dismiss();
        dispatchImport(bookEntity);
    }

    private void dispatchImport(BookEntity bookEntity) {
        listener.onImportRequested(bookEntity);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Example: with a stored limit of "3", a course downloaded 2 times from this app returns true.
     * At 3 downloads it returns true only if the session records a download on this same device. A
     * limit string that is not an integer throws NumberFormatException.
     */
    public boolean canDownloadCourse(String courseId) {
        int downloadsPerCourseLimit = Integer.parseInt(session.getString("downloadsPerCourse"));
        int downloadCountForCourseFromThisApp = session.getDownloadCount(courseId);
        if (downloadCountForCourseFromThisApp < downloadsPerCourseLimit) {
            return true;
        } else {
            return session.isDownloadedOnDevice(courseId, AppUtils.getDeviceId(context));
        }
    }

    /**
     * Opens the first entity whose id matches. If no id matches, nothing happens.
     */
    public void openCourseById(String courseId) {
        for (int counter = 0; counter < courses.size(); counter++) {
            BookEntity bookEntity = (BookEntity) courses.get(counter);
            if (bookEntity.getBookId().equals(courseId)) {
                listener.onViewDetails((BookEntity) courses.get(counter));
                break;
            }
        }
    }

    /**
     * The order matters. The row is set to "downloading" and redrawn first, the folder Uri is
     * saved as the "sdcard" storage location, and only then does the background import start.
     */
    public void startSdcardImport(Uri uri, String courseId) {
        setDownloadStatus(courseId, "downloading");
        notifyDataSetChanged();
        session.saveStorageLocation(uri.toString(), "sdcard");
        importCourse(courseId, uri);
    }

    public void showActivationAlert() {
        new AlertDialog.Builder(context)
                .setMessage(application.getLocalizedString(R.string.show_course_activation_alert_message, "show_course_activation_alert_message"))
                .setCancelable(false)
                .setPositiveButton(application.getLocalizedString(R.string.ok, "ok"), (dialog, which) ->
                        dismissActivationDialog(dialog, which))
                .show();
    }

    private static void dismissActivationDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The message is filled with the per-course download limit string and the support address
     * chosen in the constructor.
     */
    public void showNotDownloadableAlert() {
        String title = application.getLocalizedString(R.string.download_error, "download_error");
        String downloadsPerCourseLimit = session.getString("downloadsPerCourse");
        String msg = application.getLocalizedFormattedString(R.string.course_not_downloadable_alert, "course_not_downloadable_alert", downloadsPerCourseLimit, supportEmailBcc);
        AppUtils.showAlertDialog(context, title, msg);
    }

    /**
     * Replaces the whole list rather than merging into it, then redraws every row.
     */
    public void setCourses(ArrayList coursesList) {
        this.courses = coursesList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (courses != null) {
            return courses.size();
        } else {
            return (-1);
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * This adapter has a single row type and onCreateViewHolder always returns a CourseViewHolder,
     * so this cast holds. The index is passed so menus can report the row position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((CourseViewHolder) holder).bind((BookEntity) courses.get(index), index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.my_course_item_new, parent, false);
        return new CourseViewHolder(itemView);
    }

    /**
     * Holds the views of one course card. Every visibility, text and listener is set again on each
     * bind because holders are reused between rows.
     */
    private class CourseViewHolder
            extends RecyclerView.ViewHolder {
        private final LinearLayoutCompat membershipLayout;
        private final AppCompatTextView includedInMembershipText;
        TextView titleText, authorText, validityText;
        ImageView thumbnail, archiveIcon, validityIcon;
        private final LinearProgressIndicator progressBar;
        TextView genericText;
        private final Chip genericChip;
        LinearLayoutCompat validityContainer;
        private AppCompatTextView paymentDurationText;
        private AppCompatTextView payNowText;
        private MaterialCardView installmentCard;

        public CourseViewHolder(View itemView) {
            super(itemView);
            paymentDurationText = itemView.findViewById(R.id.txt_payment_duration);
            payNowText = itemView.findViewById(R.id.txt_pay_now);
            installmentCard = itemView.findViewById(R.id.card_installment_payment);
            titleText = itemView.findViewById(R.id.course_item_title);
            authorText = itemView.findViewById(R.id.course_item_author);
            validityText = itemView.findViewById(R.id.txt_validity);
            validityContainer = itemView.findViewById(R.id.validity_container);
            genericText = itemView.findViewById(R.id.txt_generic);
            archiveIcon = itemView.findViewById(R.id.archive_course_icon);
            validityIcon = itemView.findViewById(R.id.validity_icon);
            genericChip = itemView.findViewById(R.id.generic_chip);
            thumbnail = itemView.findViewById(R.id.course_item_thumbnail);
            progressBar = itemView.findViewById(R.id.course_progress_bar);
            membershipLayout = itemView.findViewById(R.id.membership_layout);
            includedInMembershipText = itemView.findViewById(R.id.tv_included_in_membership);
            // Set once at creation because this label is the same for every row.
            includedInMembershipText.setText(
                    application.getLocalizedString(R.string.included_in_membership, "included_in_membership"));
        }

        /**
         * Starts the payment screen with the course web id, a part-payment flag and the
         * installment plan id. It is used when the course is locked for late payment.
         */
        private void onLockedPaymentClick(BookEntity bookEntity, View view) {
            Intent paymentIntent = AppUtils.getPaymentIntent(context);
            paymentIntent.putExtra("COURSE_WEB_URL", bookEntity.getWebUrlId());
            paymentIntent.putExtra("IS_ACTION_PART_PAYMENT", true);
            paymentIntent.putExtra("INSTALLMENT_PAYMENT_PLAN_ID", bookEntity.getInstalmentPlanId());

            context.startActivity(paymentIntent);
        }

        /**
         * Builds the same intent as the locked case. It is used while a payment is due within five
         * days.
         */
        private void onDuePaymentClick(BookEntity bookEntity, View view) {
            Intent paymentIntent = AppUtils.getPaymentIntent(context);
            paymentIntent.putExtra("COURSE_WEB_URL", bookEntity.getWebUrlId());
            paymentIntent.putExtra("IS_ACTION_PART_PAYMENT", true);
            paymentIntent.putExtra("INSTALLMENT_PAYMENT_PLAN_ID", bookEntity.getInstalmentPlanId());

            context.startActivity(paymentIntent);
        }

        private void onItemClick(BookEntity bookEntity, View view) {
            listener.onViewDetails(bookEntity);
        }

        /**
         * Checks run in this order: view details, then download certificate. In unarchive mode any
         * other entry unhides the course. Otherwise the remove-item entry archives the course and
         * any other entry starts the delete confirmation. Returning false leaves the click marked
         * as not handled.
         */
        private boolean onMenuItemSelected(BookEntity bookEntity, int position, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.view_details) {
                listener.onViewDetails(bookEntity);
            } else {
                if (menuItem.getItemId() == R.id.download_certificate) {
                    listener.onDownloadCertificate(bookEntity.getBookId(), position);
                } else if (unarchiveMode) {
                    listener.onHiddenCourseClick(bookEntity.getBookId(), position);
                } else {
                    if (menuItem.getItemId() == R.id.menu_remove_item) {
                        listener.onRemoveItem(bookEntity.getBookId(), position);
                    } else {
                        confirmDelete(bookEntity);
                    }
                }
            }
            return false;
        }

        /**
         * The row position comes from the tag that bind puts on the overflow icon. The icon is
         * disabled only while the menu is being built.
         */
        private void showOverflowMenu(BookEntity bookEntity, View view) {
            archiveIcon.setEnabled(false);
            int position = (int) view.getTag();
            PopupMenu popupMenu = new PopupMenu(context, view);

            MenuInflater menuInflater = popupMenu.getMenuInflater();
            // Archive mode reuses the archive menu but hides the remove-item entry. Deleting from
            // the device stays available for downloadable courses whose status is "remove".
            if (archiveMode) {
                menuInflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());
                popupMenu.getMenu()
                        .findItem(R.id.view_details)
                        .setTitle(application.getLocalizedString(R.string.view_details, "view_details"));
                popupMenu.getMenu()
                        .findItem(R.id.download_certificate)
                        .setVisible(bookEntity.isCertificate());
                popupMenu.getMenu()
                        .findItem(R.id.menu_remove_item)
                        .setVisible(false);
                popupMenu.getMenu()
                        .findItem(R.id.menu_remove_course)
                        .setTitle(application.getLocalizedString(R.string.delete_course_label, "delete_course_label"));
                popupMenu.getMenu()
                        .findItem(R.id.download_certificate)
                        .setTitle(application.getLocalizedString(R.string.download_certificate, "download_certificate"));
                // Course types that cannot be downloaded never get the delete entry.
                if (AppUtils.isNonDownloadableCourseType(bookEntity.getCourseType())) {
                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_course)
                            .setVisible(false);
                } else {
                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_course)
                            .setVisible(bookEntity.getDownloadStatus().equalsIgnoreCase("remove"));
                }
            } else {
                // Unarchive mode uses its own menu. The delete entry is hidden and the remove-item
                // entry is relabelled "unhide".
                if (unarchiveMode) {
                    menuInflater.inflate(R.menu.overflow_menu_unarchive, popupMenu.getMenu());
                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_course)
                            .setVisible(false);

                    popupMenu.getMenu()
                            .findItem(R.id.view_details)
                            .setTitle(application.getLocalizedString(R.string.view_details, "view_details"));
                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_item)
                            .setTitle(application.getLocalizedString(R.string.unhide, "unhide"));

                    popupMenu.getMenu()
                            .findItem(R.id.download_certificate)
                            .setTitle(application.getLocalizedString(R.string.download_certificate, "download_certificate"));

                    popupMenu.getMenu()
                            .findItem(R.id.download_certificate)
                            .setVisible(bookEntity.isCertificate());
                } else {
                    // Normal mode labels the remove-item entry "add to archive".
                    menuInflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());

                    popupMenu.getMenu()
                            .findItem(R.id.view_details)
                            .setTitle(application.getLocalizedString(R.string.view_details, "view_details"));

                    popupMenu.getMenu()
                            .findItem(R.id.download_certificate)
                            .setVisible(bookEntity.isCertificate());

                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_item)
                            .setTitle(application.getLocalizedString(R.string.add_to_archive, "add_to_archive"));
                    popupMenu.getMenu()
                            .findItem(R.id.menu_remove_course)
                            .setTitle(application.getLocalizedString(R.string.delete_course_label, "delete_course_label"));
                    popupMenu.getMenu()
                            .findItem(R.id.download_certificate)
                            .setTitle(application.getLocalizedString(R.string.download_certificate, "download_certificate"));

                    if (AppUtils.isNonDownloadableCourseType(bookEntity.getCourseType())) {
                        popupMenu.getMenu()
                                .findItem(R.id.menu_remove_course)
                                .setVisible(false);
                    } else {
                        if (bookEntity.getDownloadStatus().equalsIgnoreCase("remove")) {
                            popupMenu.getMenu()
                                    .findItem(R.id.menu_remove_course)
                                    .setVisible(true);
                            // When archiving is not supported, the archive entry is hidden, but
                            // only for courses that are on the device.
                            if (!archiveCourseSupported) {
                                popupMenu.getMenu()
                                        .findItem(R.id.menu_remove_item)
                                        .setVisible(false);

                            }
                        } else {
                            popupMenu.getMenu()
                                    .findItem(R.id.menu_remove_course)
                                    .setVisible(false);
                        }
                    }
                }
            }

            popupMenu.show();
            archiveIcon.setEnabled(true);

            // The click listener is set after show; this still works because menu clicks arrive
            // later on the UI thread.
            popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(bookEntity, position, menuItem));
        }

        /**
         * Each branch sets visibility explicitly so a reused holder keeps nothing from the row it
         * showed before.
         */
        public void bind(BookEntity bookEntity, int index) {
            titleText.setText(bookEntity.getTitle());
            if (bookEntity.getPublisher().isEmpty()) {
                authorText.setVisibility(View.GONE);
            } else {
                String authorTextContent = application.getLocalizedFormattedString(R.string.instructor_label, "instructor_label", bookEntity.getPublisher());
                authorText.setText(authorTextContent);
                authorText.setVisibility(View.VISIBLE);
            }
            validityText.setText(bookEntity.getSubject());

            // The validity row shows only when the subject text is non-empty and the entity allows
            // showing validity.
            if (!bookEntity.getSubject().isEmpty() && bookEntity.isShowValidity()) {
                validityContainer.setVisibility(View.VISIBLE);
                validityIcon.setImageResource(R.drawable.ic_clock_outline);
            } else {
                validityContainer.setVisibility(View.GONE);
            }

            // In archive mode the overflow icon is hidden for courses without a certificate. The
            // download-status section below can change this again.
            if (archiveMode && !bookEntity.isCertificate()) {
                archiveIcon.setVisibility(View.INVISIBLE);
            } else {
                archiveIcon.setVisibility(View.VISIBLE);
            }

            archiveIcon.setTag(index);

            // The pending days are worked out from the purchase date and instalmentValidTill. Zero
            // or less shows the red locked banner, 1 to 5 shows the yellow due banner, and more
            // than 5 hides the card. The pay-now listener is cleared first so a reused row does
            // not keep an old course's handler.
            if (bookEntity.getInstalmentValidTill() > 0) {
                payNowText.setOnClickListener(null);
                String createdDate = bookEntity.getCreatedDate();
                Date dateOfPurchase = AppUtils.parseDate(createdDate);
                long pendingDays = AppUtils.getPendingDays(dateOfPurchase, bookEntity.getInstalmentValidTill());

                Log.d("MyCourseListAdapter", "bind installment pending days: " + pendingDays);
                if (pendingDays <= 0) {
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setCardBackgroundColor(context.getColor(R.color.red));
                    paymentDurationText.setText(application.getLocalizedString(R.string.locked_due_to_delayed_payment, "locked_due_to_delayed_payment"));
                    paymentDurationText.setTextColor(context.getColor(R.color.white));
                    AppUtils.setDrawableTint(paymentDurationText, R.color.white);
                    payNowText.setTextColor(context.getColor(R.color.white));
                    AppUtils.setDrawableTint(payNowText, R.color.white);
                    payNowText.setOnClickListener(view -> onLockedPaymentClick(bookEntity, view));
                } else if (pendingDays <= 5) {
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setCardBackgroundColor(context.getColor(R.color.yellow_dark));
                    // Chooses singular or plural. For example, 1 gives "Payment due in 1 day" and
                    // 3 gives "Payment due in 3 days".
                    if (pendingDays == 1)
                        paymentDurationText.setText("Payment due in " + pendingDays + " day");
                    else
                        paymentDurationText.setText("Payment due in " + pendingDays + " days");
                    paymentDurationText.setTextColor(context.getColor(R.color.grey_dark));
                    AppUtils.setDrawableTint(paymentDurationText, R.color.grey_dark);
                    payNowText.setTextColor(context.getColor(R.color.grey_darker));
                    AppUtils.setDrawableTint(payNowText, R.color.grey_darker);
                    payNowText.setOnClickListener(view -> onDuePaymentClick(bookEntity, view));
                } else {
                    installmentCard.setVisibility(View.GONE);
                }
            } else {
                installmentCard.setVisibility(View.GONE);
            }

            // An expired course gets the expired icon and never the live chip. Otherwise the chip
            // shows when the live test count or the live class count is above zero.
            if (bookEntity.isExpired()) {
                validityIcon.setImageResource(R.drawable.ic_expired);
                genericChip.setVisibility(View.GONE);
            } else {
                if (bookEntity.getLiveTestCount() > 0 || bookEntity.getLiveClassCount() > 0) {
                    genericChip.setText(liveLabel);
                    genericChip.setVisibility(View.VISIBLE);
                    validityIcon.setImageResource(R.drawable.ic_clock_outline);
                } else {
                    genericChip.setVisibility(View.GONE);
                    validityIcon.setImageResource(R.drawable.ic_clock_outline);
                }
            }
            // The membership badge shows when the course is available for membership and the user
            // either has an active membership or membership is enabled.
            if (bookEntity.isAvailableForMembership() && session.hasActiveMembership()) {
                membershipLayout.setVisibility(View.VISIBLE);
            } else if (bookEntity.isAvailableForMembership() && session.isMembershipEnabled()) {
                membershipLayout.setVisibility(View.VISIBLE);
            } else {
                membershipLayout.setVisibility(View.GONE);
            }
            AppUtils.loadImage(thumbnail, bookEntity.getThumbnailUrl());
            // Package courses show how many courses they contain, with a package icon, and hide
            // the progress bar; a count of zero shows an empty label. Every other type shows its
            // progress instead.
            if (bookEntity.getCourseType().equalsIgnoreCase("package")) {
                if (bookEntity.getCoursesCountPackage() > 0) {
                    genericText.setText(String.valueOf(bookEntity.getCoursesCountPackage()));
                } else {
                    genericText.setText("");
                }
                genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_package_item, 0, 0, 0);
                genericText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(bookEntity.getCourseProgress());
                progressBar.setVisibility(View.VISIBLE);
                genericText.setVisibility(View.GONE);
            }

            // Cleared first so only the download branch below can attach an import action.
            genericText.setOnClickListener(null);
            // Outside unarchive mode, for downloadable types, the download status replaces the
            // generic label set above, including a package count. A status other than the three
            // checked leaves that label as set above.
            if (!unarchiveMode && !AppUtils.isNonDownloadableCourseType(bookEntity.getCourseType())) {
                if (bookEntity.getDownloadStatus().equalsIgnoreCase("download") || bookEntity.getDownloadStatus().equalsIgnoreCase("downloading")) {
                    genericText.setText("");
                    genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_import_course, 0, 0, 0);
                    // Both "download" and "downloading" open the import dialog on click. A row
                    // waiting on an sd card import can therefore start it again.
                    genericText.setOnClickListener(view -> showImportDialog(bookEntity));
                    genericText.setVisibility(View.VISIBLE);
                    if (!archiveCourseSupported) {
                        archiveIcon.setVisibility(View.INVISIBLE);
                    }
                } else if (bookEntity.getDownloadStatus().equalsIgnoreCase("remove")) {
                    genericText.setText("");
                    // The remove icon has no click handler. Deletion is reached only through the
                    // overflow menu.
                    genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove_course, 0, 0, 0);
                    genericText.setVisibility(View.VISIBLE);
                    archiveIcon.setVisibility(View.VISIBLE);
                }
            } else if (!archiveCourseSupported) {
                // For types that cannot be downloaded, or in unarchive mode, the overflow icon is
                // hidden when archiving is not supported.
                archiveIcon.setVisibility(View.INVISIBLE);
            }
            // Listeners are bound again with the current entity each time, so a reused holder acts
            // on the course it now shows.
            itemView.setOnClickListener(view -> onItemClick(bookEntity, view));
            archiveIcon.setOnClickListener(view -> showOverflowMenu(bookEntity, view));
        }
    }

    /**
     * Callbacks the host screen implements. The int arguments are the row index taken from the
     * overflow icon's tag.
     */
    public interface CourseActionListener {
        void onViewDetails(BookEntity bookEntity);
        void onHiddenCourseClick(String bookId, int index);
        void onDownloadCertificate(String bookId, int index);
        void onRemoveItem(String bookId, int index);
        void onImportRequested(BookEntity bookEntity);
    }
}
