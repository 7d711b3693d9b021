/*
 * Shows the learner's library courses and switches between the main and hidden lists with one
 * button. The list can be narrowed by library filters loaded from v1/users/circleData/get. Each
 * switch builds a new adapter over the same courses list and reloads. loadCourses sends the list
 * name, the comma-joined ids of the ticked filters and the device id. It keeps each successful
 * answer under a key built from user, list and filters, so the answer can be shown when a later
 * call gets no response. Static helpers for hiding, opening a course or package, and certificates
 * are shared with the search tab. Import asks for a folder, keeps read permission on it and hands
 * it to the adapter.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.models.VerticalFilter;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.adapters.MyCourseListAdapter;

/**
 * The learner's courses (GET users/library/courses): the main list, or the hidden list of courses
 * put away with "add to archive", from where "unhide" brings them back. The filter sheet narrows
 * the list to the ticked library filters.
 */
public class MyCoursesFragment extends Fragment implements MyCourseListAdapter.CourseActionListener {

    /**
     * Request code that ties onActivityResult to the folder picker started in onImportRequested.
     */
    private static final int PICK_IMPORT_FOLDER = 41;

    /**
     * One list reused by every adapter and load; it is cleared and refilled in place.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<>();
    /**
     * Filled by loadFilters; loadCourses reads which entries are selected.
     */
    private final ArrayList<VerticalFilter> filters = new ArrayList<>();
    private MyCourseListAdapter adapter;
    private RecyclerView list;
    private TextView emptyView;
    private Button hiddenButton;
    private boolean hiddenList;
    /**
     * The course id waiting for a picked folder, set just before the picker starts.
     */
    private String importCourseId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_courses, container, false);
        list = view.findViewById(R.id.my_courses_list);
        emptyView = view.findViewById(R.id.my_courses_empty);
        hiddenButton = view.findViewById(R.id.my_courses_hidden_button);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        view.findViewById(R.id.my_courses_filter_button).setOnClickListener(v ->
                LibraryFilterBottomSheetFragment.newInstance(filters).show(getChildFragmentManager(), "library_filters"));
        hiddenButton.setOnClickListener(v -> showList(!hiddenList));
        view.findViewById(R.id.my_courses_search_button).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), com.galridex.reader.activity.LibrarySearchActivity.class)));
        // showList runs before loadFilters has answered, so the first load sends no filters.
        showList(false);
        loadFilters();
        return view;
    }

    private void showList(boolean hidden) {
        hiddenList = hidden;
        // The label names the list the button switches to, not the one on screen.
        hiddenButton.setText(hidden ? R.string.my_courses_label : R.string.hidden_courses_label);
        // A fresh adapter on each switch; the extra true argument builds it for the hidden list.
        adapter = hidden ? new MyCourseListAdapter(this, requireContext(), courses, true)
                : new MyCourseListAdapter(this, requireContext(), courses);
        list.setAdapter(adapter);
        loadCourses();
    }

    private void loadFilters() {
        LibraryLists.call("v1/users/circleData/get", new HashMap<>(), false, response -> {
            if (!LibraryLists.ok(response)) {
                return;
            }
            // The answer's verticalFilters array replaces the filters, while a failed call keeps
            // the previous ones.
            VerticalFilter[] all = new Gson().fromJson(
                    JsonParser.parseString(response.getBody()).getAsJsonObject().get("verticalFilters"), VerticalFilter[].class);
            filters.clear();
            java.util.Collections.addAll(filters, all);
        });
    }

    private void loadCourses() {
        Map<String, String> params = new HashMap<>();
        params.put("list", hiddenList ? "hidden" : "main");
        StringBuilder selected = new StringBuilder();
        for (VerticalFilter filter : filters) {
            if (filter.isSelected()) {
                // Example: ticked filters with ids a and c give "a,c", and none ticked gives an
                // empty string.
                selected.append(selected.length() == 0 ? "" : ",").append(filter.getId().getGalridexResourceGalridexFilter1());
            }
        }
        params.put("filters", selected.toString());
        params.put("deviceId", com.galridex.reader.utility.AppUtils.getDeviceId(requireContext()));
        SessionUtility session = SessionUtility.getInstance(requireContext());
        // Example: user 42 on the main list with filters "a,c" gives libraryCourses_42_main_a,c,
        // so each list and filter choice keeps its own copy.
        String kept = "libraryCourses_" + session.getUserId() + "_" + params.get("list") + "_" + params.get("filters");
        LibraryLists.call("users/library/courses", params, false, response -> {
            if (!isAdded()) {
                return;
            }
            // The server's last answer is kept on the device, and shown when the server can't be reached.
            if (LibraryLists.ok(response)) {
                session.putString(kept, response.getBody());
            } else if (response == null && !session.getString(kept).isEmpty()) {
                response = new app.api.HttpResponse(session.getString(kept), 200);
            }
            courses.clear();
            courses.addAll(LibraryLists.books(response));
            adapter.setCourses(courses);
            emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /** Unticks every filter and shows the whole list again. */
    public void clearFilters() {
        for (VerticalFilter filter : filters) {
            filter.setSelected(false);
        }
        loadCourses();
    }

    /** Shows the courses of the ticked filters. */
    public void applyFilters() {
        loadCourses();
    }

    /** POST users/library/courses/{id}/hide or /unhide; after runs when the server stored it. */
    static void moveCourse(Fragment host, String bookId, String action, Runnable after) {
        // after runs only when the server answers 200 and the host is still added. A failure shows
        // a toast, and a detached host gets nothing.
        LibraryLists.call("users/library/courses/" + bookId + "/" + action, new HashMap<>(), true, response -> {
            if (LibraryLists.ok(response) && host.isAdded()) {
                after.run();
            } else if (host.isAdded()) {
                Toast.makeText(host.requireContext(), R.string.somethingwentwrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    static void openCourse(Fragment host, BookEntity bookEntity) {
        // A package opens its course list, as the feed's package rows do.
        if (bookEntity.getCourseType().equalsIgnoreCase("package")) {
            // A package row passes only PACKAGE_ID and PACKAGE_TITLE, with nothing about
            // downloads.
            host.startActivity(new Intent(host.requireContext(), MyPackageCoursesActivity.class)
                    .putExtra("PACKAGE_ID", bookEntity.getBookId()).putExtra("PACKAGE_TITLE", bookEntity.getTitle()));
            return;
        }
        Intent intent = new Intent(host.requireContext(), CourseTocActivity2.class);
        intent.putExtra("COURSE_ID", bookEntity.getBookId());
        intent.putExtra("TITLE", bookEntity.getTitle());
        intent.putExtra("COURSE_TYPE", bookEntity.getCourseType());
        // A download status of "remove", ignoring case, marks a course that is on the device.
        boolean downloaded = "remove".equalsIgnoreCase(bookEntity.getDownloadStatus());
        intent.putExtra("IS_DOWNLOADED", downloaded);
        // A course imported from a folder is read from that folder, the kept storage location.
        SessionUtility session = SessionUtility.getInstance(host.requireContext());
        // The kept ids form a comma list with optional spaces, so "12, 34" splits into 12 and 34.
        // Only a downloaded course in that list gets COURSE_PATH.
        if (downloaded && Arrays.asList(session.getDownloadedCourseIds().split("\\s*,\\s*")).contains(bookEntity.getBookId()))
            intent.putExtra("COURSE_PATH", session.getExternalStoragePath(null));
        intent.putExtra("IS_ITEM_DOWNLOADABLE", bookEntity.isAllowOffLine());
        host.startActivity(intent);
    }

    /** Opens a course of a bought package as the learner's library record of it says (offline use, download state), as My courses does. */
    static void openLibraryCourse(Fragment host, BookEntity course) {
        Map<String, String> params = new HashMap<>();
        params.put("list", "all"); // an archived course's record too
        params.put("deviceId", com.galridex.reader.utility.AppUtils.getDeviceId(host.requireContext()));
        LibraryLists.call("users/library/courses", params, false, response -> {
            if (!host.isAdded()) {
                return;
            }
            // Falls back to the given course when no row matches or the call fails; with several
            // matches, the last one wins.
            BookEntity mine = course;
            for (BookEntity row : LibraryLists.books(response)) {
                if (row.getBookId().equals(course.getBookId())) {
                    mine = row;
                }
            }
            openCourse(host, mine);
        });
    }

    static void openCertificate(Fragment host, String bookId) {
        // Opens the resolved base URL plus courses/{id}/certificate in whichever app handles
        // ACTION_VIEW.
        host.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(com.galridex.reader.utility.AppConfig.apiUrlResolver.resolve(
                        com.galridex.reader.utility.ApiConfig.BASE_URL.name()) + "courses/" + bookId + "/certificate")));
    }

    @Override
    public void onViewDetails(BookEntity bookEntity) {
        openCourse(this, bookEntity);
    }

    @Override
    public void onHiddenCourseClick(String bookId, int index) {
        // Here both unhide and hide reload the whole list from the server instead of editing rows
        // in place.
        moveCourse(this, bookId, "unhide", this::loadCourses);
    }

    @Override
    public void onDownloadCertificate(String bookId, int index) {
        openCertificate(this, bookId);
    }

    @Override
    public void onRemoveItem(String bookId, int index) {
        moveCourse(this, bookId, "hide", this::loadCourses);
    }

    @Override
    public void onImportRequested(BookEntity bookEntity) {
        importCourseId = bookEntity.getBookId();
        // The user picks a folder, and the result comes back in onActivityResult under
        // PICK_IMPORT_FOLDER.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_IMPORT_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMPORT_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            // Persisting read permission keeps the folder readable across restarts. The adapter
            // then imports it for the remembered course id.
            requireContext().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            adapter.startSdcardImport(data.getData(), importCourseId);
        }
    }
}
