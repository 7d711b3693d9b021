/*
 * Shows one library tab as a list of books fetched from the server a page at a time. onCreateView
 * reads the tab and query from the arguments, creates the adapter, registers its download
 * receivers and loads the first page; onDestroyView unregisters the receivers. loadPage sends tab,
 * query, skip, limit and device id. The first page replaces the list, and later pages requested
 * through setLoadMore are appended. Every open path first posts a read call for the book without
 * waiting for the answer, then starts the reader with the book's id and title.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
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
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.BookListAdapter3;

/**
 * One tab of the eBook library (GET users/library/books with tab "Recent", "Downloaded" or
 * "All eBooks", 12 a page): rows to read, download or remove. Opening a book records it as recent.
 */
public class BookListFragment extends Fragment {

    /**
     * Used as both the limit and the skip step, so pages start at 0, 12, 24 and so on.
     */
    private static final int PAGE_SIZE = 12;

    public String currentTab = "Recent";
    private String searchQuery = "";
    private int pageStart = 0;
    private BookListAdapter3 adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments, the tab stays "Recent" and the query stays empty.
        if (getArguments() != null) {
            currentTab = getArguments().getString("TAB_TITLE", currentTab);
            searchQuery = getArguments().getString("SEARCH_QUERY", "");
        }
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);
        emptyView = view.findViewById(R.id.book_list_empty);
        RecyclerView list = view.findViewById(R.id.book_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new BookListAdapter3(requireContext(), new ArrayList(), this, this::onBookClick);
        list.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so the receivers live exactly as long
        // as the view.
        adapter.registerDownloadReceivers();
        // Reset because a recreated view loads from the first page again.
        pageStart = 0;
        loadPage(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        adapter.unregisterDownloadReceivers();
        super.onDestroyView();
    }

    private void loadPage(boolean append) {
        Map<String, String> params = new HashMap<>();
        params.put("tab", currentTab);
        params.put("query", searchQuery == null ? "" : searchQuery);
        params.put("skip", String.valueOf(pageStart));
        params.put("limit", String.valueOf(PAGE_SIZE));
        params.put("deviceId", AppUtils.getDeviceId(requireContext()));
        LibraryLists.call("users/library/books", params, false, response -> {
            // The answer arrives later on the main thread, and it is dropped if the fragment is no
            // longer added, so a removed view's adapter isn't touched.
            if (!isAdded()) {
                return;
            }
            // A failed call yields an empty list, so a first page that fails shows the empty view.
            ArrayList<BookEntity> books = LibraryLists.books(response);
            // An appended page that comes back empty leaves the list as it is and shows no empty
            // view.
            if (append) {
                adapter.appendBookList(books);
            } else {
                adapter.setBookList(books);
                if (books.isEmpty()) {
                    showEmptyView();
                }
            }
            // A short page marks the end: with 12 per page, 12 rows leave more to fetch, while 7
            // rows mean everything is loaded. The flag is static on the adapter class, so every
            // tab shares it.
            BookListAdapter3.allBooksLoaded = books.size() < PAGE_SIZE;
        });
    }

    /** A row opens its book only when it is on this device; otherwise the Read button decides. */
    private void onBookClick(BookEntity book) {
        // A download status of "Remove", compared ignoring case, marks a book that is on the
        // device. Type "pdf" picks the PDF reader, "fixed" the fixed-format reader, and any other
        // type the reflow reader.
        if ("Remove".equalsIgnoreCase(book.getDownloadStatus())) {
            String type = book.getBookType();
            openReader(book, type.equalsIgnoreCase("pdf") ? MainPdfReaderActivity.class
                    : type.equalsIgnoreCase("fixed") ? FixedFormatReaderActivity.class : ReflowReaderActivity.class);
        }
    }

    public int getPageStart() {
        return pageStart;
    }

    /** Asks for the next page of "All eBooks". */
    public void setLoadMore(boolean loadMore) {
        if (loadMore) {
            // Skip moves forward one page before loading, so from 0 the next request asks for skip
            // 12.
            pageStart += PAGE_SIZE;
            loadPage(true);
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void openFixedBook(BookEntity book, boolean downloaded) {
        openReader(book, FixedFormatReaderActivity.class);
    }

    public void openPdfBook(BookEntity book) {
        openReader(book, MainPdfReaderActivity.class);
    }

    public void openReflowBook(BookEntity book, boolean downloaded) {
        openReader(book, ReflowReaderActivity.class);
    }

    private void openReader(BookEntity book, Class<?> reader) {
        // The POST to the book's read path records it as recent. Its answer, success or failure,
        // is ignored, and the reader opens at once.
        LibraryLists.call("users/library/books/" + book.getBookIdExist() + "/read", new HashMap<>(), true, response -> {
        });
        Intent intent = new Intent(requireContext(), reader);
        // The reader receives the book only through the BOOK_ID_EXIST and BOOK_TITLE extras.
        intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        intent.putExtra("BOOK_TITLE", book.getTitle());
        startActivity(intent);
    }
}
