/*
 * Shows the videos of the store package selected in StorePackageDetailActivity as a grid. The
 * request is filtered by the user's country when one is stored in the session. Loaded videos live
 * in a static list shared across instances. onActivityCreated fetches only when that list is
 * empty, and onDestroyView clears it and cancels the task. Each JSON entry becomes a BookEntity
 * through AppUtils.parseBookEntity, with the videos type and the country.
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
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import app.adapters.BookListAdapter4;
import app.api.ApiClient;
import app.api.HttpResponse;

public class PackageVideosFragment extends Fragment implements BookListAdapter4.BookClickListener
{
	/**
	 * Static, so loaded videos survive view recreation until onDestroyView clears them.
	 */
	public static ArrayList<BookEntity> videos = new ArrayList<BookEntity>();
	String packageId;
	public Activity hostActivity;
	private BookListAdapter4 videosAdapter;
	private RecyclerView videosGrid;
	public ProgressBar progressBar;
	LoadPackageVideosTask loadTask;
	private SessionUtility session;
	private String country;

	public PackageVideosFragment()
	{
		// The package ID is taken once, at construction.
		packageId = StorePackageDetailActivity.selectedPackageId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		session = SessionUtility.getInstance(hostActivity);
		// country stays null without a stored code, and the request then carries no country
		// parameter.
		if (session.getCountryNameCode() != null)
			country = session.getCountryNameCode();

		// This fragment is passed to the adapter as its click listener.
		videosAdapter = new BookListAdapter4(hostActivity, videos, this);
		videosGrid.setAdapter(videosAdapter);
		if (videos.size() == 0)
		{
			loadTask = new LoadPackageVideosTask();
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
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.store_videos_grid_layout, container, false);
		videosGrid = view.findViewById(R.id.videos_gridview);		progressBar = view.findViewById(R.id.video_progress_bar);
		// The column count is read from an integer resource.
		videosGrid.setLayoutManager(new GridLayoutManager(getActivity(),  getResources().getInteger(R.integer.video_columns_count_extra)));
		return view;
	}

	@Override
	public void onDestroyView()
	{
		videosGrid = null;
		videos.clear();
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
		super.onDestroyView();
	}

	private class LoadPackageVideosTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Filled off the UI thread and merged into the shared list only in onPostExecute.
		 */
		private final ArrayList<BookEntity> loadedVideos = new ArrayList<>();
		@Override
		protected String doInBackground(String... params)
		{
			HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
			Map<String, String> hashMap = new HashMap<>();
			if (country != null)
				hashMap.put("country", country);
			try
			{
				response = ApiClient.requestGet("/packages/" + params[0] + "/videos", hashMap);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
			// A non-200 response leaves loadedVideos empty, so onPostExecute only hides the
			// spinner.
			if (response.getStatusCode() == 200)
			{
				String apiResponse = response.getBody();
				JSONObject responseData = null;
				try
				{
					responseData = new JSONObject(apiResponse);
					JSONArray bookResourceArray = responseData.getJSONArray("data");
					// A JSONException stops the loop but keeps the videos parsed so far.
					for (int j = 0; j < bookResourceArray.length(); j++)
					{
						BookEntity video = AppUtils.parseBookEntity(bookResourceArray.getJSONObject(j), "videos", country);
						loadedVideos.add(video);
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
			videos.addAll(loadedVideos);
			if (videos != null && videos.size() > 0)
			{
				videosAdapter.setItems(videos);
			}
		}
	}

	@Override
	public void onBookClick(BookEntity bookEntity)
	{
	}
}
