/*
 * Shows a paged discussion feed with pull-to-refresh, empty states and a start-discussion action.
 * onCreateView restores skip, type and items from saved state, and onActivityCreated reads the
 * arguments and builds the adapter. It then shows a login prompt, or loads the blocked-users list,
 * whose callback starts or reloads the feed. FeedLoader picks an endpoint from the feed type and
 * login state, requests 12 items at the current skip, and replaces feedItems with the parsed page
 * on the main thread. The static dirty flags and pending comments let other screens ask for a
 * reload or a comment update, which onResume and setUserVisibleHint apply and onPause discards.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.models.BlockedUsersList;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BlockedUsersLoadTask;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.SessionUtility;

import app.adapters.DiscussionAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class DiscussionFragment extends Fragment
{
	private Activity activity;
	private RecyclerView discussionList;
	private DiscussionAdapter adapter;
	private ProgressBar progressBar;
	private ProgressBar footerProgressBar;
	private SwipeRefreshLayout swipeRefresh;
	private TextView emptyMessage;
	private TextView feedEndMessage;
	private ImageView emptyIcon;
	private Button emptyButton;

	private String feedType = "All";
	private ArrayList feedItems = new ArrayList();

	SimpleDateFormat dateFormat;
	public FeedLoader feedLoadTask;
	/**
	 * Offset of the first requested item; FeedLoader moves it in steps of 12, matching the "limit"
	 * it sends.
	 */
	private int skip = 0;
	/**
	 * Tells the next FeedLoader whether to restart from offset 0 with the full-screen spinner or
	 * to advance one page with the footer spinner; every finished load sets it back to false.
	 */
	private boolean isInitialLoad = false;
	private boolean fromCourse = false;
	private boolean courseDownloaded = false;
	private boolean isSample = false;
	private boolean hideActionButton = false;
	private boolean isSearch = false;
	private String circleId = "";
	private String courseId = "";
	private String itemId = "";

	private LinearLayout noDataLayout;
	private RelativeLayout rootLayout;
	private SessionUtility session;

	public static boolean allFeedsDirty = false; // Set when the "All" feed has to be reloaded
	public static boolean otherFeedsDirty = false; // Set when the other feeds have to be reloaded
	/**
	 * onResume applies a pending update only when this id is non-empty and pendingComments is
	 * non-null.
	 */
	public static String pendingFeedId = "";
	public static ArrayList pendingComments = null;

	BlockedUsersList blockedUsers;

	private String searchQuery = "";

	ApplicationLevel app;

	/**
	 * Each load uses a new FeedLoader; loadFeed cancels the previous one, so only the newest task
	 * reaches onPostExecute.
	 */
	public class FeedLoader extends AsyncTask<String, Void, String>
	{
		/**
		 * Ends as "true", "false", "no_internet", "Auth token do not match", or stays "" for a
		 * non-200 reply without an exception; onFeedLoaded switches on it.
		 */
		String resultCode = "";
		/**
		 * Records that onPreExecute moved skip forward, so onFeedLoaded can move it back when the
		 * page fails.
		 */
		boolean advancedSkip = false;
		ArrayList pageItems = new ArrayList();

		@Override
		protected String doInBackground(String... params)
		{
			return fetchFeed(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onFeedLoaded(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (isInitialLoad)
			{
				skip = 0;

				progressBar.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
			}
			else
			{
				// For example, skip 24 becomes 36, so this request asks for items 36 to 47.
				skip += 12;
				advancedSkip = true;

				progressBar.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.VISIBLE);
			}
		}


		// all logic here.
		protected String fetchFeed(String... params)
		{

			// Without a network no request is sent and the result is "no_internet".
			if (AppUtils.isNetworkAvailable(activity))
			{
				HttpResponse response_json = new HttpResponse("",AppUtils.DEFAULT_RESPONSE_CODE);
				Map<String, String> params2 = new HashMap<>();
				String feedUrl = "";
				boolean needAuth = true;

				// The "All" feed uses the organization endpoint when logged in, and otherwise a
				// public endpoint sent without authentication.
				if (params[0].equalsIgnoreCase("All"))
				{
					if(session.isLoggedIn())
					{
						feedUrl = "activities/organization/" + app.getOrgId();
					}
					else
					{
						feedUrl = "organization/feeds/all";
						needAuth = false;
					}


				}
				else
				{
					if (params[0].isEmpty() || params[0].equalsIgnoreCase("Mine") || params[0].equalsIgnoreCase("Started"))
					{
						//Mine
						feedUrl = "userfeed/get";
					}
					else if (params[0].equalsIgnoreCase("Commented"))
					{
						//Commented
						feedUrl = "commentedUserfeed/get";
					}
					else if (params[0].equalsIgnoreCase("Tagged"))
					{
						//Tagged
						feedUrl = "taggedUserfeed/get";
					}

				}

				params2.put("limit", "12");
				params2.put("skip", skip + "");

				if(isSearch)
				{
					params2.put("query",searchQuery);
				}

				if(fromCourse)
				{
					params2.put("courseId",courseId);

					if(itemId!=null && !itemId.isEmpty())
					{
						params2.put("courseItemId",itemId);
					}
				}

				try
				{
					// On an exception response_json keeps its preset value and resultCode becomes
					// "false".
					response_json = ApiClient.requestWithSessionCheck(feedUrl,params2,needAuth);
				}
				catch (IllegalStateException | IOException e)
				{
					e.printStackTrace();
					resultCode = "false";
				}

				JSONArray jsonArray = null;
				String result_string = response_json.getBody();

				// Checked before the status code, so this reply ends the task early and
				// onFeedLoaded logs the user out.
				if(result_string.equals("Auth token do not match"))
				{
					resultCode="Auth token do not match";
					return resultCode;
				}

				if (response_json.getStatusCode() == 200)
				{
					try
					{
						JSONObject jsonObj = new JSONObject(result_string);
						jsonArray = jsonObj.getJSONArray("data");
						// pageItems holds only the page just fetched, never earlier pages. onFeedLoaded
						// copies it into feedItems on the main thread.
						pageItems.clear();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// A JSONException on any item turns the whole page into "false";
							// onFeedLoaded copies pageItems only on "true", so a partly parsed
							// page is not shown.
							pageItems.add(AppUtils.parseDiscussion(jsonArray.getJSONObject(i)));
						}
						resultCode = "true";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						resultCode = "false";
					}
				}
			}
			else
				resultCode = "no_internet";

			return resultCode;
		}

		protected void onFeedLoaded(String s)
		{
			super.onPostExecute(s);

			if(!isAdded() || requireActivity().isFinishing())
			{
				// Fragment is not attached to Activity
				// So we must terminate now!
				return;
			}

			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			footerProgressBar.setVisibility(View.GONE);

			// A failed load-more gives its page back, so the next attempt asks for it again.
			if (advancedSkip && !"true".equals(resultCode))
			{
				// For example, skip advanced from 12 to 24 goes back to 12.
				skip -= 12;
			}

			// From here the next FeedLoader advances a page unless reloadFeeds, setSkip or
			// onBlockedUsersLoaded sets this flag again.
			isInitialLoad = false;
			adapter.finishLoading();

			switch (resultCode)
			{
				case "true":

					discussionList.setVisibility(View.VISIBLE);

					if (isSearch)
					{
						adapter.clearItems();
					}
					// feedItems is replaced by the current page, not appended to, so it and the
					// saved state hold only the latest page.
					feedItems.clear();
					feedItems.addAll(pageItems);
					adapter.setItems(feedItems);
					// The adapter's count decides between list and empty view, not the page size.
					if (adapter.getItemCount() > 0)
					{
						showList();
					}
					else
					{
						showNoData();
					}
					break;

				case "no_internet":

					showNoConnection();
					break;

				case "Auth token do not match":
					// The task is cancelled, the session is logged out and the hosting activity is
					// closed.
					cancel(true);
					AppUtils.logout(activity);
					activity.finish();
					break;

				// "false" and "" change nothing besides the spinners already hidden and the skip
				// already restored.
				default:

					break;
			}

		}

	}

	/**
	 * Labels the button with the login string, which the click handler in onCreateView matches to
	 * open LoginActivity.
	 */
	private void showLoginPrompt()
	{
		rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
		noDataLayout.setVisibility(View.VISIBLE);
		emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_logged_in));
		emptyMessage.setText(app.getLocalizedString(R.string.login_discussion_alert,"login_discussion_alert"));
		emptyButton.setText(app.getLocalizedString(R.string.login,"login"));
		emptyButton.setVisibility(View.VISIBLE);
		discussionList.setVisibility(View.GONE);
		feedEndMessage.setVisibility(View.GONE);
	}

	private void showNoConnection()
	{
		rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
		noDataLayout.setVisibility(View.VISIBLE);
		emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
		emptyMessage.setText(app.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"));
		emptyButton.setVisibility(View.GONE);
		discussionList.setVisibility(View.GONE);
		feedEndMessage.setVisibility(View.GONE);
	}

	public void showNoData()
	{
		rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
		noDataLayout.setVisibility(View.VISIBLE);
		emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
		emptyMessage.setText(app.getLocalizedString(R.string.no_data_found,"no_data_found"));

		if (fromCourse)
		{
			// This label matches neither of the first two click branches, so a click falls through
			// to the feed-type branch.
			emptyButton.setText(app.getLocalizedString(R.string.ask_your_doubts,"ask_your_doubts"));
		}
		else
		{
			emptyButton.setText(app.getLocalizedString(R.string.start_a_discussion,"start_a_discussion"));
		}

		emptyButton.setVisibility(View.VISIBLE);
		if (hideActionButton)
			emptyButton.setVisibility(View.GONE);


		// Unlike the other empty states, the list stays visible beside the empty view.
		discussionList.setVisibility(View.VISIBLE);
		feedEndMessage.setVisibility(View.GONE);
	}

	private void showList()
	{
		rootLayout.setBackgroundColor(getResources().getColor(R.color.windowBackground));
		noDataLayout.setVisibility(View.GONE);
		discussionList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		session = SessionUtility.getInstance(getActivity());

		Bundle extras = getArguments();
		if (extras != null)
		{
			if (extras.containsKey("FEED_TYPE"))
			{
				feedType = extras.getString("FEED_TYPE");

				// Course values are read only when FROM_COURSE_TAB is present, and only inside a
				// FEED_TYPE bundle.
				if (extras.containsKey("FROM_COURSE_TAB"))
				{
					courseDownloaded = extras.getBoolean("IS_DOWNLOADED");
					fromCourse = extras.getBoolean("FROM_COURSE_TAB");
					circleId = extras.getString("CIRCLE_ID");
					itemId = extras.getString("ITEM_ID");
					courseId = extras.getString("COURSE_ID");
					extras.getString("DISCUSSION_TYPE");
				}

				if (extras.containsKey("IS_SAMPLE"))
				{
					isSample = extras.getBoolean("IS_SAMPLE");
				}

				if (extras.containsKey("SEARCH_QUERY"))
				{
					isSearch = true;
					searchQuery = extras.getString("SEARCH_QUERY");
					// onCreateView runs before this method, so restored items are dropped and a
					// search always loads fresh.
					feedItems.clear();
				}

				if (extras.containsKey("IS_VIDEO"))
				{
					hideActionButton = extras.getBoolean("IS_VIDEO");
				}

			}
		}

		// Built after the arguments are read, so the adapter receives the course and sample
		// values.
		adapter = new DiscussionAdapter(DiscussionFragment.this, feedType, fromCourse, circleId, courseId, itemId, courseDownloaded, isSample);
		discussionList.setAdapter(adapter);

		// A logged-out user on the course tab gets the login prompt and no request is made.
		if (!session.isLoggedIn() && fromCourse)
		{
			showLoginPrompt();
		}
		else
		{
			loadBlockedUsers(false);
		}

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		this.activity = activity;
		app = ApplicationLevel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Restored values take effect before onActivityCreated, so restored items are shown
			// without a request.
			skip = savedInstanceState.getInt("skip");
			feedType = savedInstanceState.getString("type");
			feedItems = (ArrayList) savedInstanceState.getSerializable("data");
		}
		else
		{
			skip = 0;
		}

		View rootView = inflater.inflate(R.layout.discussion_fragment, container, false);
		swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
		progressBar = rootView.findViewById(R.id.discussion_progress_bar);
		footerProgressBar = rootView.findViewById(R.id.discussion_footer_progress_bar);
		feedEndMessage = rootView.findViewById(R.id.feed_end_message);
		emptyMessage = rootView.findViewById(R.id.no_data_message);
		emptyIcon = rootView.findViewById(R.id.empty_list_icon);
		emptyButton = rootView.findViewById(R.id.no_content_button);
		rootLayout = rootView.findViewById(R.id.root);
		noDataLayout = rootView.findViewById(R.id.no_data_view);
		discussionList = rootView.findViewById(R.id.discussion_vertical_list);
		discussionList.setVisibility(View.VISIBLE);
		discussionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

		// A pull reloads the blocked-users list first; its callback then calls reloadFeeds.
		swipeRefresh.setOnRefreshListener(this::refreshFeed);

		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// The action is chosen by comparing the button label with localized strings set by
				// showLoginPrompt and showNoData.
				if (emptyButton.getText().toString().equalsIgnoreCase(app.getLocalizedString(R.string.login, "login")))
				{
					AppUtils.loginRedirect = true;
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("IS_CART_READY", "false");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("IS_CART_READY", "false");
					startActivity(intent);

				}
				else if (emptyButton.getText().toString().equalsIgnoreCase(app.getLocalizedString(R.string.start_a_discussion,"start_a_discussion")))
				{
					String url = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "profile/" + app.getUserId() + "/thumb";

					Intent startDiscussionIntent = new Intent(getActivity(), StartDiscussionActivity.class);
					startDiscussionIntent.putExtra("profile_url", url);
					startDiscussionIntent.putExtra("IS_COURSE", true);
					startActivity(startDiscussionIntent);

				}
				else if (feedType.equalsIgnoreCase("All"))
				{
					ArrayList groupObjects = adapter.getGroups();
					// Outside a course, one group or none gives a toast instead of opening the
					// editor.
					if (!fromCourse && (groupObjects == null || groupObjects.size() <= 1))
					{
						Toast.makeText(getActivity(), app.getLocalizedString(R.string.user_not_part_of_any_group_alert,"user_not_part_of_any_group_alert"), Toast.LENGTH_LONG).show();
					}
					else
					{
						String avatarUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "profile/" + app.getUserId() + "/pic";
						avatarUrl = avatarUrl + "?userId=" + app.getUserId() + "&authToken=" + app.getAuthToken();

						Intent startDiscussionIntent = new Intent(getActivity(), StartDiscussionActivity.class);
						startDiscussionIntent.putExtra("profile_url", avatarUrl);

						if (fromCourse)
						{
							startDiscussionIntent.putExtra("IS_COURSE_DOWNLOADED", courseDownloaded);
							startDiscussionIntent.putExtra("IS_FROM_COURSE", true);
							startDiscussionIntent.putExtra("CIRCLE_ID", circleId);
							startDiscussionIntent.putExtra("COURSE_ID", courseId);
							startDiscussionIntent.putExtra("ITEM_ID", itemId);
						}

						// A course-only session sends IS_COURSE and leaves out the group list.
						if (session.isCourseOnly())
						{
							startDiscussionIntent.putExtra("IS_COURSE", true);
						}
						else
						{
							startDiscussionIntent.putExtra("groups_data", groupObjects);
						}

						getActivity().startActivity(startDiscussionIntent);
					}
				}
				else if (container != null)
				{
					// For other feed types the enclosing ViewPager, if found in the container, is
					// switched to its first page.
					ViewPager viewPager = (ViewPager) container.findViewById(R.id.store_home_viewpager);
					if (viewPager != null)
					{
						viewPager.setCurrentItem(0);
					}
				}
			}
		});

		return rootView;
	}


	@Override
	public void onDestroyView() {
		if(feedLoadTask!=null)
		{
			feedLoadTask.cancel(true);
			// Reset so that a later onBlockedUsersLoaded can start a first load again.
			isInitialLoad = false;
		}
		super.onDestroyView();
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Flags and pending comments set before this pause are discarded; only those set while
		// paused reach onResume.
		allFeedsDirty = false;
		otherFeedsDirty = false;
		pendingFeedId = "";
		pendingComments = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!pendingFeedId.isEmpty() && pendingComments != null)
		{
			applyPendingComments();
			pendingFeedId = "";
			pendingComments = null;
			// Returning here skips the dirty checks this time; those flags stay set.
			return;
		}

		if (feedType.equalsIgnoreCase("All") && allFeedsDirty)
		{
			reloadFeeds();
		}
		if ((!feedType.equalsIgnoreCase("All")) && otherFeedsDirty)
		{
			reloadFeeds();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString("type", feedType);
		outState.putInt("skip", skip);
		outState.putSerializable("data", feedItems);
	}

	void loadBlockedUsers(boolean reload)
	{
		// Runs on the thread pool, so it can run alongside a FeedLoader; the callback gets the
		// reload flag unchanged.
		new BlockedUsersLoadTask(requireActivity(), list -> {
			onBlockedUsersLoaded(reload, list);
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	private void onBlockedUsersLoaded(boolean reload, BlockedUsersList list)
	{
		if (!isAdded() || requireActivity().isFinishing())
		{
			// Fragment is not attached to Activity
			// So we must terminate now!
			return;
		}

		// A null list keeps the previous blocked users.
		if (list != null)
		{
			blockedUsers = list;
			adapter.setBlockedUsers(list);
		}

		if (reload)
		{
			reloadFeeds();
		}
		else
		{
			// A first page is requested only when nothing is held and no first load is already
			// marked.
			if (feedItems.size() == 0 && !isInitialLoad)
			{
				isInitialLoad = true;
				loadFeed(feedType);
			}
			else
			{
				// Items restored from saved state are shown without a request.
				adapter.setItems(feedItems);
			}
		}

	}

	public int getSkip() {
		return skip;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// Same dirty checks as onResume, made when a pager page becomes visible.
		if (isVisibleToUser && feedType.equalsIgnoreCase("All") && allFeedsDirty)
		{
			reloadFeeds();
		}
		if ((isVisibleToUser && !feedType.equalsIgnoreCase("All")) && otherFeedsDirty)
		{
			reloadFeeds();
		}
	}

	public void refreshFeed()
	{
		loadBlockedUsers(true);
	}

	public void loadFeed(String type)
	{
		if(feedLoadTask!=null)
		{
			feedLoadTask.cancel(true);
		}

		feedLoadTask = new FeedLoader();
		feedLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,type);
	}

	public void setSkip(int skip) {
		this.isInitialLoad = true;
		this.skip = skip;
	}

	public void hideFooterProgress() {
		// INVISIBLE keeps the footer's space in the layout, unlike GONE.
		footerProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only a feed other than "All" clears otherFeedsDirty here. allFeedsDirty stays set until onPause.
	 */
	private void reloadFeeds()
	{
		if (!feedType.equalsIgnoreCase("All"))
		{
			otherFeedsDirty = false;
		}
		// Clearing the list and setting isInitialLoad makes the next FeedLoader start again from
		// offset 0.
		feedItems.clear();

		isInitialLoad = true;

		if (adapter != null)
		{
			adapter.clearItems();

			if (!fromCourse)
			{
				// The header item is added only outside the course tab.
				adapter.addHeaderItem();
			}

			// No load starts when the adapter does not exist yet.
			loadFeed(feedType);
			adapter.finishLoading();
		}
	}

	private void applyPendingComments()
	{
		if (!pendingFeedId.isEmpty() && pendingComments != null)
		{
			// Only the first item with a matching feed id is updated; if none matches, nothing
			// changes.
			for (int i = 0; i < feedItems.size(); i++)
			{
				DiscussionEntity item = (DiscussionEntity) feedItems.get(i);
				if (item.getFeedId().equals(pendingFeedId))
				{
					item.setComments(pendingComments);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
