/*
 * Shows the courses or eBooks of the store package selected in StorePackageDetailActivity as a
 * grid. The package ID is read from that activity's static field at construction. The ITEM_TYPE
 * argument chooses both the endpoint and how each JSON entry becomes a BookEntity. Results live in
 * a static list shared by all instances: onActivityCreated loads only when that list is empty,
 * LoadPackageBooksTask fills it on the UI thread, and onDestroyView clears it and cancels the
 * task. onCreateView must run first, because the adapter setup needs the grid and progress bar.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.BookListAdapter2;
import app.api.ApiClient;
import app.api.HttpResponse;
import com.galridex.reader.R;

public class PackageBooksFragment extends Fragment
{
	/**
	 * Static, so the loaded list outlives the view and is reused by the next onActivityCreated
	 * unless onDestroyView has cleared it.
	 */
	public static ArrayList<BookEntity> books = new ArrayList<>();
	public Activity hostActivity;
	public ProgressBar progressBar;
	public RecyclerView booksGrid;
	String packageId;
	private BookListAdapter2 booksAdapter;
    LoadPackageBooksTask loadTask;
    private String itemType;

	public PackageBooksFragment()
	{
		// Captured once at construction; a later change to the selected package does not affect
		// this instance.
		packageId = StorePackageDetailActivity.selectedPackageId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.containsKey("ITEM_TYPE")) {
                itemType = bundle.getString("ITEM_TYPE");
            }
        }
		// The adapter gets the shared list itself and the item type, so it renders in the same
		// mode the task parses.
		booksAdapter = new BookListAdapter2(hostActivity, books, itemType);
		booksGrid.setAdapter(booksAdapter);
		// An empty list triggers a fetch; a non-empty one is shown as it is, and only the spinner
		// is hidden.
		if (books.size() == 0)
		{
			loadTask = new LoadPackageBooksTask();
			loadTask.execute(packageId);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept for building the adapter in onActivityCreated.
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.bookstore_books_fragment, container, false);
		booksGrid = view.findViewById(R.id.bs_books_gridview);
		progressBar = view.findViewById(R.id.bookstore_progress_bar);
		// The column count comes from an integer resource, so it can differ by screen
		// configuration.
		booksGrid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));		return view;
	}

	@Override
	public void onDestroyView()
	{
		booksGrid = null;
		// Clearing the static list here means a recreated view fetches again.
		books.clear();
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
		super.onDestroyView();
	}

	private class LoadPackageBooksTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Parsed entries are collected off the UI thread and merged into the shared list only in
		 * onPostExecute.
		 */
		private final ArrayList<BookEntity> loadedBooks = new ArrayList<>();
		@Override
		protected String doInBackground(String... params)
		{
			HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
			Map<String, String> hashMap = new HashMap<>();
			String endPointUrl = null;
            // Only "courses" and "eBooks", compared case-insensitively, map to an endpoint.
            if (itemType.equalsIgnoreCase("courses")) {
                endPointUrl = "/packages/" + params[0] + "/courses";
            } else if (itemType.equalsIgnoreCase("eBooks")) {
                endPointUrl = "/packages/" + params[0] + "/books";
            }
			try
			{
				response = ApiClient.requestGet(endPointUrl, hashMap);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
			// When the request threw, the placeholder response with AppUtils.DEFAULT_RESPONSE_CODE
			// is checked here instead of a server reply.
			if (response.getStatusCode() == 200)
			{
				String apiResponse = response.getBody();
				JSONObject responseData = null;
				try
				{
					responseData = new JSONObject(apiResponse);
					JSONArray bookResourceArray = responseData.getJSONArray("data");
					// A JSONException on any entry ends parsing, but entries already added stay in
					// loadedBooks.
					for (int j = 0; j < bookResourceArray.length(); j++)
					{
						BookEntity book = new BookEntity();
						JSONObject bookObj = bookResourceArray.getJSONObject(j);
						JSONObject bookResourceObj = bookObj.getJSONObject("galridex:resource");
						book.setTitle(bookResourceObj.getString("galridex:title"));
                        // Courses take their ID from the top-level _id and use the subject
                        // category as publisher; eBooks take the resource id, authors and
                        // publisher. Both build the cover URL as API base URL plus type, ID and
                        // /cover; for example, course ID 42 becomes base + courses/42/cover.
                        if (itemType.equalsIgnoreCase("courses")) {
                            book.setBookId(bookObj.getString("_id"));
                            book.setPublisher(bookResourceObj.optString("galridex:subject-category", ""));
                            book.setThumbnailUrl(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "courses/" + bookObj.getString("_id") + "/cover");
                        } else if (itemType.equalsIgnoreCase("eBooks")) {
                            book.setBookId(bookResourceObj.getString("id"));
                            book.setAuthor(bookResourceObj.optString("galridex:authors", ""));
                            book.setPublisher(bookResourceObj.optString("galridex:publisher", ""));
                            book.setThumbnailUrl(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "books/" + bookResourceObj.getString("id") + "/cover");
                        }
						// Package contents are listed with a price of 0.
						book.setPrice("0");
						loadedBooks.add(book);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Appends rather than replaces; the task is only started while the shared list is
			// empty.
			books.addAll(loadedBooks);
			if (books != null && books.size() > 0)
			{
				booksAdapter.setBooks(books);
			}
		}
	}
}
