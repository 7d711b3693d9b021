/*
 * Shows a course item's HTML description in a nested WebView, wrapped in a page that inlines a
 * stylesheet read from a raw resource. onCreateView inflates the view and must run before
 * onActivityCreated. onActivityCreated configures the WebView and builds the style block. It then
 * renders the description held in the shared CourseItemCache when the cache's course and item IDs
 * match the arguments, or, for downloaded items, fetches it with loadVideoDescription. The cache
 * is cleared in onDestroyView, and a nested WebChromeClient lets embedded video go full screen by
 * adding the player view to the window's decor view.
 */
package com.galridex.reader.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseItemCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.HttpResponse;
import com.galridex.reader.R;

public class CourseDescriptionFragment extends Fragment
{
	private NestedWebView descriptionWebView;
	private CourseItemCache courseCache;
	/**
	 * Style block built in onActivityCreated before any page is loaded, and concatenated into the
	 * head of every page this fragment renders.
	 */
	String cssStyle = null;

	/**
	 * Fetches the description on a background thread and renders it on the UI thread. Failures
	 * become sentinel strings ("no_internet", "false", or the server's auth-mismatch body), and
	 * onPostExecute checks for them to show a fallback message. Samples use the preview endpoint
	 * without a session check; other items use the session-checked endpoint with apiVersion 2.
	 */
	private void loadVideoDescription(String courseId, String videoId, boolean isSample)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				if (!AppUtils.isNetworkAvailable(getActivity()))
					return "no_internet";

				// This initial value is replaced in either branch below, and every exception path
				// returns before it is read.
				HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
				Map<String, String> hashMap = new HashMap<>();
				try
				{
					if (isSample)
						response = ApiClient.requestGet("preview/courses/"+courseId+"/videos/"+videoId+"/get", hashMap);
					else
					{
						hashMap.put("apiVersion", "2");
						response = ApiClient.requestWithSessionCheck("courses/"+courseId+"/videos/"+videoId+"/get", hashMap, true);
					}
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					return "false";
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return "false";
				}
				// The auth-mismatch body is returned unchanged so onPostExecute can recognize it,
				// whatever the status code.
				if (response.getBody().equals("Auth token do not match"))
					return response.getBody();
				if (response.getStatusCode() == 200)
				{
					String data = response.getBody();
					try
					{
						JSONObject jsonObject = new JSONObject(data);
						JSONObject res = jsonObject.getJSONObject("galridex:resource");
						// Only the nested resource's description field is used; a missing field
						// yields an empty string, which onPostExecute treats as a failure.
						return res.optString("galridex:description", "");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						return "false";
					}
				}
				return "false";
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// An empty description counts as a failure, so missing data and errors both show
				// the fixed fallback text.
				if (result.isEmpty() || result.equalsIgnoreCase("no_internet") || result.equalsIgnoreCase("false") || result.equalsIgnoreCase("Auth token do not match"))
				{
					// The fallback page is based on the API base URL, while real content below is
					// based on the app's domain name.
					descriptionWebView.loadDataWithBaseURL(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()), String.format("<html><body>%1$s</body></html>", "No description found."), "text/html", "UTF-8", null);
				}
				else
				{
					String text = "<html> <head>\n" + "\n" + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + cssStyle + "\n" + "</head><body>" + result + "</body></html>";
					String baseURL = ApplicationLevel.getInstance().getDomainName();
					if (!baseURL.contains("http"))
						baseURL = "https://" + baseURL;
					descriptionWebView.loadDataWithBaseURL(baseURL, text, "text/html", "UTF-8", null);
				}
			}
		};
		task.execute(null, null, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Settings are applied before any content is loaded below, so the first page already runs
		// with JavaScript, file access and mixed content enabled.
		WebSettings webSettings = descriptionWebView.getSettings();

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// With caching off, every load of the description fetches the resources it references
		// again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		try (InputStream inputStream = getResources().openRawResource(R.raw.course_activity_css))
		{
			// The buffer is sized from available() and filled by one read call, so the style text
			// is whatever that single read returns.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			// Bytes are decoded with the platform default charset.
			cssStyle = new String(buffer);
			cssStyle = "<style type=\"text/css\">\n" + "\n" + cssStyle + "\n" + "\n" + "</style>";
			// Turns each backslash-escaped double quote in the stylesheet (a backslash followed by
			// a quote) into the HTML entity &quot;.
			cssStyle = cssStyle.replaceAll("\\\\\"", "&quot;");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Each link is first offered to AppUtils.handleUrlOverride; true means it consumed the
		// URL, otherwise the WebView's default handling applies.
		descriptionWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (!AppUtils.handleUrlOverride(url, requireContext()))
					return super.shouldOverrideUrlLoading(view, url);
				else
					return true;
			}
		});
		descriptionWebView.setWebChromeClient(new CustomVideoChromeClient());


		// These defaults stand when the fragment has no arguments: empty IDs, not a sample, not
		// downloaded.
		String description = "", courseId = "", itemId = "";
		boolean isSample = false, isItemDownloaded = false;

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// getString gives null for an absent key, which the null checks on the cache
			// comparison below account for.
			courseId = bundle.getString("COURSE_ID");
			itemId = bundle.getString("ITEM_ID");
			isSample = bundle.getBoolean("IS_SAMPLE");
			isItemDownloaded = bundle.getBoolean("IS_ITEM_DOWNLOADED");
		}
		// Reuse the cached description only when it belongs to this course item
		courseCache = CourseItemCache.getInstance();
		// All four IDs must be present and both pairs must match. For example, a cache holding
		// course c1 with item v2 and arguments c1 with v3 leave description empty, so the
		// localized no-description text is shown.
		if (courseCache.getCourseId() != null && courseId != null && courseCache.getItemId() != null && itemId != null)
		{
			if (courseCache.getCourseId().equals(courseId) && courseCache.getItemId().equals(itemId))
				description = CourseItemCache.getInstance().getDescription();
		}
		// Downloaded items ignore any cached text and fetch the description from the server.
		if (isItemDownloaded)
			loadVideoDescription(courseId, itemId, isSample);
		else
		{
			// Only an empty string is replaced by the localized placeholder.
			if (description != null && description.isEmpty())
				description = ApplicationLevel.getInstance().getLocalizedString(R.string.nodescavailable, "nodescavailable");
			String data = "<html> <head>\n" +
				"\n" +
				"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" +
				cssStyle +
				"\n" +
				"</head><body>" +
				description +
				"</body></html>";
			String baseURL = ApplicationLevel.getInstance().getDomainName();
			if (!baseURL.contains("http"))
				baseURL = "https://" + baseURL;
			descriptionWebView.loadDataWithBaseURL(baseURL, data, "text/html", "UTF-8", null);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.plain_webview, container, false);
		descriptionWebView = view.findViewById(R.id.webview);
		WebSettings webSettings = descriptionWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		descriptionWebView.setNestedScrollingEnabled(true);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Clears the shared cache when the view goes, so a later instance cannot pick up this
		// item's description.
		if (courseCache != null)
			courseCache.clear();
		super.onDestroyView();
	}

	/**
	 * Tracks one full-screen video view at a time, together with the window's UI visibility flags
	 * and requested orientation captured on entry.
	 */
	private class CustomVideoChromeClient extends WebChromeClient
	{

		private View customView;
		private int originalUiVisibility;
		private int originalOrientation;
		private CustomViewCallback customViewCallback;

		@Override
		public Bitmap getDefaultVideoPoster()
		{
			return BitmapFactory.decodeResource(getResources(), 2130837573);
		}

		/**
		 * Undoes onShowCustomView: removes the view, restores the saved flags and orientation,
		 * then notifies the WebView through the stored callback. It relies on onShowCustomView
		 * having stored that callback first.
		 */
		@Override
		public void onHideCustomView()
		{
			((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.customView);
			this.customView = null;
			getActivity().getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
			getActivity().setRequestedOrientation(originalOrientation);
			this.customViewCallback.onCustomViewHidden();
			this.customViewCallback = null;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// A second show request while a view is already shown exits full screen instead of
			// stacking another view.
			if (customView != null)
			{
				onHideCustomView();
				return;
			}
			this.customView = view;
			// State is captured before the decor view changes so that onHideCustomView restores
			// what was there before.
			this.originalUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
			this.originalOrientation = getActivity().getRequestedOrientation();
			this.customViewCallback = callback;
			((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
			// Full screen with hidden system bars (immersive sticky)
			getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
		}
	}
}
