/*
 * Shows course search results from the library server in a list whose adapter sends row actions
 * back through CourseActionListener. searchCourses asks users/library/courses for the "all" list
 * with the query and device id, then replaces the results; clearResults empties them. Opening a
 * course, fetching a certificate, and hiding or unhiding are all passed to MyCoursesFragment's
 * static helpers with this fragment as host.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.MyCourseListAdapter;

/**
 * The courses tab of the library search: the learner's courses whose title matches the query
 * (GET users/library/courses with query), or an empty state.
 */
public class CoursesSearchFragment extends Fragment implements MyCourseListAdapter.CourseActionListener {

    /** Set while a course import from storage runs; the adapter clears it when the import ends. */
    public static boolean isImportingCourse = false;

    /**
     * One list handed to the adapter and refilled in place, so the row indexes that actions
     * receive refer to positions in it.
     */
    private final ArrayList<BookEntity> results = new ArrayList<>();
    private MyCourseListAdapter adapter;
    private RecyclerView list;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses_search, container, false);
        list = view.findViewById(R.id.courses_search_list);
        emptyView = view.findViewById(R.id.courses_search_empty);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MyCourseListAdapter(this, requireContext(), results);
        list.setAdapter(adapter);
        return view;
    }

    public void searchCourses(String query) {
        Map<String, String> params = new HashMap<>();
        // List "all" covers archived courses too, not only the main list.
        params.put("list", "all");
        params.put("query", query);
        params.put("deviceId", com.galridex.reader.utility.AppUtils.getDeviceId(requireContext()));
        LibraryLists.call("users/library/courses", params, false, response -> {
            // Answers that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            results.clear();
            // A failed call yields no rows, so it shows the empty view.
            results.addAll(LibraryLists.books(response));
            adapter.setCourses(results);
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    public void clearResults() {
        results.clear();
        // Before onCreateView the adapter is null; the list is still cleared, but the views are
        // left alone.
        if (adapter != null) {
            adapter.setCourses(results);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetails(BookEntity bookEntity) {
        MyCoursesFragment.openCourse(this, bookEntity);
    }

    @Override
    public void onHiddenCourseClick(String bookId, int index) {
        // After a stored unhide the row stays in the results and is only redrawn.
        MyCoursesFragment.moveCourse(this, bookId, "unhide", () -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onDownloadCertificate(String bookId, int index) {
        MyCoursesFragment.openCertificate(this, bookId);
    }

    @Override
    public void onRemoveItem(String bookId, int index) {
        // Only after the server stores the hide is the row at index removed. A failure shows
        // moveCourse's toast and keeps the row.
        MyCoursesFragment.moveCourse(this, bookId, "hide", () -> {
            results.remove(index);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onImportRequested(BookEntity bookEntity) {
        // Importing from storage is offered in the library's course list, not in search results.
    }
}
