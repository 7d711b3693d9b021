/*
 * Shows a grid of assessments for one store package, fetched from the "packages/<id>/assessments"
 * endpoint. onAttach keeps the activity and onCreateView builds the grid. onActivityCreated then
 * binds an adapter to the shared books list and starts an AssessmentsLoader only while that list
 * is empty. The loader parses the response on a background thread into its own list and then
 * appends it to books on the main thread. onDestroyView empties books and cancels the loader, so
 * the next view fetches again.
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
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.utility.AppUtils;

import app.adapters.BookListAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

/**
 * Lists the assessments of the package in StorePackageDetailActivity.selectedPackageId, as read
 * when this fragment is created. books is static, so every instance shares it.
 */
public class BookstoreBooksFragment extends Fragment
{
	public Activity activity;
	public ProgressBar progressBar;
	public RecyclerView booksList;
	private BookListAdapter adapter;
	public static ArrayList books = new ArrayList();
	/**
	 * Read once when the instance is constructed, so later changes to selectedPackageId do not
	 * reach this fragment.
	 */
	String packageId = StorePackageDetailActivity.selectedPackageId;

    private AssessmentsLoader loadTask;

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // The adapter gets the static list object itself, so the later addAll in
        // onAssessmentsLoaded changes what it holds.
        adapter = new BookListAdapter(activity,books);
        booksList.setAdapter(adapter);

        // A non-empty list means the data is already present, so no request is made and the
        // spinner is hidden at once.
        if(books.size() == 0)
        {
            loadTask = new AssessmentsLoader();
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
		// Kept for the adapter; onAttach runs before onActivityCreated, so it is set by then.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.bookstore_books_fragment, container, false);
		booksList= rootView.findViewById(R.id.bs_books_gridview);
		progressBar = rootView.findViewById(R.id.bookstore_progress_bar);
		booksList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));
		return rootView;
	}
	@Override
	public void onDestroyView()
	{
		booksList = null;
		// Emptying the static list makes the next onActivityCreated fetch again, and it also
		// empties the list for every other instance sharing it.
		books.clear();
		if(loadTask!=null)
		{
			// After cancel(true) AsyncTask skips onPostExecute, so onAssessmentsLoaded does not
			// run after the views are released.
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}


    private class AssessmentsLoader extends AsyncTask<String, Void, String>
    {
        /**
         * Filled only on the background thread, then merged into books on the main thread, so
         * books is never changed off the main thread here.
         */
        private final ArrayList loaded = new ArrayList();

        @Override
        protected String doInBackground(String... params)
        {
            return fetchAssessments(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            onAssessmentsLoaded(result);
        }

        // all logic here.
        protected String fetchAssessments(String... params)
        {
            // Preset so that the body and status checks below still have an object to read after a
            // request exception.
            HttpResponse response_json = new HttpResponse("",AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> params2 = new HashMap<>();
            try
            {
                // For example, package id "42" gives "packages/42/assessments".
                String circleUrl = "packages/" + params[0] + "/assessments";
                response_json = ApiClient.requestGet(circleUrl,params2);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            JSONArray jsonArray = null;
            String result_string = response_json.getBody();

            // Other status codes leave loaded empty, so only the spinner is hidden afterwards.
            if (response_json.getStatusCode() == 200)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(result_string);
                    jsonArray = jsonObj.getJSONArray("data");

                    for(int i = 0;i<jsonArray.length();i++)
                    {
                        AssessmentEntity entity = new AssessmentEntity();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject resourceData = jsonObject.getJSONObject("galridex:resource");

                        entity.setAssessmentId("");
                        entity.setAuthor("");
                        entity.setPublisher(resourceData.optString("galridex:publisher",""));
                        // getString throws when the title is missing, which ends the loop;
                        // entities added before that item are kept.
                        entity.setTitle(resourceData.getString("galridex:title"));
                        entity.setThumbnailUrl("");
                        entity.setTotalQuestionCount(resourceData.optString("galridex:totalQuestions",""));
                        entity.setDiscount("0");
                        entity.setMrp("0");

                        loaded.add(entity);

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            // Returns null in every case; the outcome is carried by loaded, not by the result
            // string.
            return null;
        }

        protected void onAssessmentsLoaded(String s)
        {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);

            // Items are appended, and the adapter is refreshed only when the list ends up
            // non-empty.
            books.addAll(loaded);
            if(books != null && books.size() > 0)
            {
                adapter.setBooks(books);
            }
        }
    }

}
