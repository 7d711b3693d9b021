/*
 * Shows one of three assessment lists in a grid: subject categories, upcoming assessments or
 * recent results, chosen by the "TAB_TITLE" argument. onCreateView binds the views.
 * onActivityCreated picks the adapter for that tab and starts the tab's background task only while
 * its list is still empty. The task fills the shared list field off the main thread, and its
 * onPostExecute then hands the list to the adapter or shows the empty or offline state. Each task
 * reports its outcome as a string ("no_internet", the server's auth-mismatch text, "true" or
 * "false"), and onPostExecute branches on it. Category taps open the chapters screen, and
 * upcoming-assessment taps start a bookmark task.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AssessmentRecentAdapter;
import app.adapters.CategoryGridAdapter;
import adapters.UpcomingAssessmentsAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentChaptersActivity;
import com.galridex.reader.entities.AssessmentCategoryEntity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.entities.AssessmentRecentEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.NextBookmarkTask;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

/**
 * Acts as the click listener for both the category grid adapter and the upcoming adapter; the
 * recent adapter is built without a listener.
 */
public class AssessmentListFragment extends Fragment implements CategoryGridAdapter.CategoryClickListener, UpcomingAssessmentsAdapter.AssessmentClickListener {

    /**
     * Set from the "TAB_TITLE" argument and matched by exact string in onActivityCreated and
     * onResume; the empty default matches no case in either.
     */
    public String tabTitle = "";
    RecyclerView recyclerView;
    /**
     * Captured in onAttach and used for intents, toasts, network checks and logout, so the tasks
     * rely on the fragment still being attached.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private TextView noAssessmentMessage;
    private ImageView emptyIcon;
    private CategoryGridAdapter allAssessmentsAdapter;
    private UpcomingAssessmentsAdapter upcomingAdapter;
    private AssessmentRecentAdapter recentAdapter;
    /**
     * One task reference per tab, so a running task can be cancelled before a new one starts and
     * again in onDestroyView.
     */
    private AllAssessmentsTask allAssessmentsTask;
    private UpcomingAssessmentsTask upcomingTask;
    private RecentAssessmentsTask recentTask;
    private ApplicationLevel appLevel;

    /**
     * Raw lists owned by this fragment and handed to the adapters; they are instance fields, so a
     * recreated view reuses loaded data instead of fetching again.
     */
    private ArrayList upcomingList = new ArrayList();
    private ArrayList allAssessmentsList = new ArrayList();
    private ArrayList recentList = new ArrayList();

    public AssessmentListFragment() {
    }

    /**
     * Called by the upcoming adapter; hands the assessment's title and id to a NextBookmarkTask,
     * with the last two arguments fixed here.
     */
    @Override
    public void startAssessment(AssessmentEntity assessmentEntity) {
        NextBookmarkTask task = new NextBookmarkTask(getActivity(), assessmentEntity.getTitle(), assessmentEntity.getAssessmentId(), false, "");
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel instead of
        // queueing it behind other AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens AssessmentChaptersActivity for the tapped category, passing only its subject name
     * under the "SUBJECT_NAME" extra.
     */
    @Override
    public void onCategoryClick(AssessmentCategoryEntity category) {
        Intent categoryIntent = new Intent(activity, AssessmentChaptersActivity.class);
        categoryIntent.putExtra("SUBJECT_NAME", category.getSubjectName());
        startActivity(categoryIntent);
    }

    /**
     * Runs after onCreateView, so recyclerView is already bound when an adapter is attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments tabTitle keeps its empty value, no case below matches, and no adapter
        // or task is set up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
        }

        appLevel = ApplicationLevel.getInstance();
        switch (tabTitle) {
            case "All Assessments":
                // The adapter wraps the same list object the task fills, so the later
                // setCategories call shows the refilled contents.
                allAssessmentsAdapter = new CategoryGridAdapter(getActivity(), allAssessmentsList, this);
                recyclerView.setAdapter(allAssessmentsAdapter);

                // Fetches only on a first load; when the list already holds data from an earlier
                // view, the new adapter shows it at once. Cancelling any previous task first keeps
                // a single task writing to the list.
                if (allAssessmentsList.size() == 0) {
                    if (allAssessmentsTask != null) {
                        allAssessmentsTask.cancel(true);
                    }
                    allAssessmentsTask = new AllAssessmentsTask();
                    allAssessmentsTask.execute();
                }
                break;
            case "Upcoming":
                upcomingAdapter = new UpcomingAssessmentsAdapter(activity, upcomingList, this);
                recyclerView.setAdapter(upcomingAdapter);

                if (allAssessmentsList.size() == 0) {
                    if (upcomingTask != null) {
                        upcomingTask.cancel(true);
                    }
                    upcomingTask = new UpcomingAssessmentsTask();
                    upcomingTask.execute();
                }
                break;
            case "Recent":
                // No listener is passed here, so taps on recent rows do not call back into this
                // fragment.
                recentAdapter = new AssessmentRecentAdapter(activity, recentList);
                recyclerView.setAdapter(recentAdapter);

                // Same first-load rule as the category tab: a request is made only while the list
                // is empty.
                if (recentList.size() == 0) {
                    if (recentTask != null) {
                        recentTask.cancel(true);
                    }
                    recentTask = new RecentAssessmentsTask();
                    recentTask.execute();
                }
                break;
        }

        // Runs for every tab, including when no case above matched.
        AppUtils.setupStatusBar(activity);
    }

    /**
     * Stores the host only when the context is an Activity; otherwise the activity field stays
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * All three tabs inflate the same grid layout. The column count comes from an integer
     * resource, so it can differ by resource configuration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_assessment_category_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.org_assessments_category_gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.assessment_progress_bar);
        noAssessmentMessage = (TextView) view.findViewById(R.id.library_no_assessment_message);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_list_icon);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));

        // The empty-state views start hidden; onResume and each task's onPostExecute decide later
        // whether to show them.
        emptyIcon.setVisibility(View.GONE);
        noAssessmentMessage.setVisibility(View.GONE);

        return view;
    }

    /**
     * Cancelling before super means AsyncTask calls onCancelled instead of onPostExecute for these
     * tasks, so no result reaches the views of the layout being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (allAssessmentsTask != null) {
            allAssessmentsTask.cancel(true);
        }
        if (upcomingTask != null) {
            upcomingTask.cancel(true);
        }
        if (recentTask != null) {
            recentTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Shows or hides the empty-state icon and message from the size of this tab's list alone. On a
     * first load the list is normally still empty here, so the empty state shows while the task
     * runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        switch (tabTitle) {
            case "All Assessments":
                if (allAssessmentsList.size() > 0) {
                    emptyIcon.setVisibility(View.GONE);
                    noAssessmentMessage.setVisibility(View.GONE);
                } else {
                    emptyIcon.setVisibility(View.VISIBLE);
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                }
                break;
            case "Upcoming":
                if (upcomingList.size() > 0) {
                    emptyIcon.setVisibility(View.GONE);
                    noAssessmentMessage.setVisibility(View.GONE);
                } else {
                    emptyIcon.setVisibility(View.VISIBLE);
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                }
                break;
            case "Recent":
                if (recentList.size() > 0) {
                    emptyIcon.setVisibility(View.GONE);
                    noAssessmentMessage.setVisibility(View.GONE);
                } else {
                    emptyIcon.setVisibility(View.VISIBLE);
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Loads subject categories from "v1/users/assessments/subjects" into allAssessmentsList.
     */
    private class AllAssessmentsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts; every onPostExecute branch
            // hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns early with a marker string, so no request is made and onPostExecute shows
            // the offline state.
            if (!AppUtils.isNetworkAvailable(activity)) {
                return "no_internet";
            }
            // Starting from this object keeps response non-null when the request throws; the
            // status check below then decides whether any body is parsed.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            HashMap<String, String> input = new HashMap<>();
            try {
                response = ApiClient.requestWithSessionCheck("v1/users/assessments/subjects", input, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Any status other than 200 skips parsing, and the task ends with "false".
            if (response.getStatusCode() == 200) {

                String responseString = response.getBody();
                // The server can answer with this plain text and status 200. It is passed on
                // trimmed so onPostExecute can match it.
                if (responseString.trim().equals("Auth token do not match")) {
                    return responseString.trim();
                }
                try {
                    JSONArray jsonArray = new JSONArray(responseString);

                    // Cleared before refilling so repeated loads do not duplicate entries. A
                    // JSONException part way through leaves the entries added so far and returns
                    // "false".
                    allAssessmentsList.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        AssessmentCategoryEntity entity = new AssessmentCategoryEntity();

                        // Each array element is one subject; its name sits inside the element's
                        // "_id" object.
                        entity.setSubjectName(object.getJSONObject("_id").getString("subject"));
                        entity.setAssessmentCount(object.getString("assessment-count"));
                        entity.setGoalsCount(object.getString("total-goals"));
                        int totalGoals = object.getInt("total-goals");
                        // The completion percent uses integer division: 3 goals completed of 8
                        // gives 300 / 8 = 37. Zero total goals gives 0 instead of dividing by
                        // zero.
                        entity.setCompletedCount((totalGoals == 0 ? 0 : object.getInt("goals-completed") * 100 / totalGoals) + "");

                        // Each entry of "chapter-names" is either a single value or a nested
                        // array. A plain entry counts as one chapter and an array adds its length,
                        // so ["A", ["B", "C"]] gives 1 + 2 = 3.
                        JSONArray goals = object.getJSONArray("chapter-names");
                        int chapterCount = 0;
                        if (goals.length() > 0) {
                            for (int j = 0; j < goals.length(); j++) {
                                if (!(goals.get(j) instanceof JSONArray)) {
                                    chapterCount++;
                                } else {
                                    chapterCount += goals.getJSONArray(j).length();
                                }
                            }
                        }
                        entity.setChapterCount(chapterCount + "");

                        allAssessmentsList.add(entity);
                    }
                    // "true" means parsing finished, even with zero subjects; onPostExecute then
                    // chooses between the data and the empty view.
                    return "true";
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // On a token mismatch the user is logged out and the host activity is closed.
            if (result.equals("Auth token do not match")) {
                this.cancel(true);
                AppUtils.logout(activity);
                activity.finish();
            } else if (result.equals("no_internet")) {
                // No connection: swaps in the offline icon and a localized message, leaving the
                // list and adapter untouched.
                emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                emptyIcon.setVisibility(View.VISIBLE);
                noAssessmentMessage.setVisibility(View.VISIBLE);
                noAssessmentMessage.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
            } else if (result.equals("true") && allAssessmentsList != null) {
                if (allAssessmentsList.size() > 0) {
                    allAssessmentsAdapter.setCategories(allAssessmentsList);
                } else {
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    // Empty result: the message depends on whether the session marks the app as
                    // assessment-only. Otherwise the book message is parsed as HTML, and
                    // LinkMovementMethod makes its links clickable.
                    if (SessionUtility.getInstance(activity).isAssessmentOnlyApp()) {
                        noAssessmentMessage.setText(getResources().getString(R.string.no_assessment_message));
                    } else {
                        noAssessmentMessage.setText(Html.fromHtml(getResources().getString(R.string.no_book_message)));
                        noAssessmentMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.VISIBLE);
                }

            } else if (result.equals("false")){
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads up to 100 upcoming assessments from offset 0 of "users/assessments/upcoming" into
     * upcomingList.
     */
    private class UpcomingAssessmentsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!AppUtils.isNetworkAvailable(activity)) {
                return "no_internet";
            }
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> input = new HashMap<>();
            input.put("limit", "100");
            input.put("skip", "0");
            try {
                response = ApiClient.requestWithSessionCheck("users/assessments/upcoming", input, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                String responseString = response.getBody();
                if (responseString.trim().equals("Auth token do not match")) {
                    return responseString.trim();
                }
                try {
                    // Assessments sit in the "data" array of a response object, and each keeps its
                    // details in a nested "galridex:resource" object.
                    JSONObject responseObject = new JSONObject(responseString);
                    JSONArray jsonArray = responseObject.getJSONArray("data");

                    upcomingList.clear();
                    // One formatter serves the whole loop; it uses the device's default locale and
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject assessmentObject = jsonArray.getJSONObject(i);

                        JSONObject dataObject = assessmentObject.getJSONObject("galridex:resource");

                        AssessmentEntity entity = new AssessmentEntity();
                        // The id comes from the outer element, while every other field comes from
                        // its resource object.
                        entity.setAssessmentId(jsonArray.getJSONObject(i).getString("_id"));
                        entity.setTitle(dataObject.getString("galridex:title"));
                        entity.setSubject(dataObject.getString("galridex:subject-category"));
                        // A fixed " minutes" suffix is appended, so a value of 45 becomes "45
                        // minutes".
                        entity.setTotalTime(dataObject.getString("galridex:totaltime") + " minutes");

                        // The start time is read as epoch milliseconds. A start later than now is
                        // formatted with the pattern above, while a start at or before now is
                        // replaced by the label "Take Test".
                        long date = dataObject.getLong("galridex:startTime");
                        if (date > System.currentTimeMillis()) {
                            entity.setStartTime(sdf.format(new Date(date)));
                        } else {
                            entity.setStartTime("Take Test");
                        }
                        upcomingList.add(entity);
                    }
                    return "true";
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result.equals("Auth token do not match")) {
                this.cancel(true);
                AppUtils.logout(activity);
                activity.finish();
            } else if (result.equals("no_internet")) {
                emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                noAssessmentMessage.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.VISIBLE);
                noAssessmentMessage.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
            } else if (result.equals("true") && upcomingList != null) {
                // Reached only after a successful parse; a non-empty list goes to the adapter,
                // while zero entries show the no-upcoming message.
                if (upcomingList.size() > 0) {
                    upcomingAdapter.setAssessments(upcomingList);
                } else {
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    noAssessmentMessage.setText(getString(R.string.no_upcoming_assessments));
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.VISIBLE);
                }

            } else if (result.equals("false")){
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads up to 10 entries from offset 0 of "assessments/users/recent" into recentList.
     */
    private class RecentAssessmentsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!AppUtils.isNetworkAvailable(activity)) {
                return "no_internet";
            }

            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> input = new HashMap<>();
            input.put("skip", "0");
            input.put("limit", "10");
            try {
                response = ApiClient.requestWithSessionCheck("assessments/users/recent", input, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                String responseString = response.getBody();
                if (responseString.trim().equals("Auth token do not match")) {
                    return responseString.trim();
                }

                try {
                    JSONObject object = new JSONObject(responseString);
                    JSONArray jsonArray = object.getJSONArray("data");

                    // Cleared before refilling. A missing key makes getString, getInt or getDouble
                    // throw, which ends the task with "false" and leaves a partly filled list.
                    recentList.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject assessmentObject = jsonArray.getJSONObject(i);

                        AssessmentRecentEntity entity = new AssessmentRecentEntity();
                        entity.setId(assessmentObject.getString("_id"));
                        entity.setAssessmentId(assessmentObject.getString("assessmentId"));
                        entity.setAssessmentTitle(assessmentObject.getString("assessmentTitle"));
                        entity.setTotalQuestions(assessmentObject.getInt("totalQuestions"));
                        entity.setAssessmentTotalMarks(assessmentObject.getInt("assessmentTotalMarks"));
                        // Marks obtained is read as a double, so fractional marks keep their
                        // decimals, while the question count and total marks are ints.
                        entity.setMarksObtained(assessmentObject.getDouble("marksObtained"));
                        entity.setAssessmentType(assessmentObject.getString("assessmentType"));

                        recentList.add(entity);
                    }
                    return "true";
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result.equals("Auth token do not match")) {
                this.cancel(true);
                AppUtils.logout(activity);
                activity.finish();
            } else if (result.equals("no_internet")) {
                emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                emptyIcon.setVisibility(View.VISIBLE);
                noAssessmentMessage.setVisibility(View.VISIBLE);
                noAssessmentMessage.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
            } else if (result.equals("true") && recentList != null) {
                if (recentList.size() > 0) {
                    recentAdapter.setEntities(recentList);
                } else {
                    // An empty recent list gets its own icon and message, unlike the other two
                    // tabs.
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_recent_large));
                    noAssessmentMessage.setText(getString(R.string.no_data_message));
                    noAssessmentMessage.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.VISIBLE);
                }
            } else if (result.equals("false")){
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }
    }
}
