/*
 * Shows one store item's HTML description in a WebView. It fetches the description from the API
 * unless a non-empty description survives in saved state. onActivityCreated reads the item's web
 * URL and type from the fragment arguments, and the country code from the session, then either
 * redraws the saved text or starts DescriptionLoadTask. The task requests and parses the
 * description on a background thread, keeps the parsed entity in book, and on the main thread
 * swaps the progress bar for the WebView content. onCreateView must have found both views before
 * onActivityCreated or the task touches them.
 */
package com.galridex.reader.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.AppUtils;

import app.api.ApiClient;
import app.api.HttpResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class BookDescriptionFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private BookEntity book;

    /**
     * Filled from the "ITEM_WEB_URL" and "ITEM_TYPE" arguments; the type chooses the API path in
     * fetchDescription.
     */
    private String itemWebUrl = "";
    private String itemType = "";
    /**
     * Stays empty until a fetch succeeds or a saved value is restored; onSaveInstanceState stores
     * it for the next onActivityCreated.
     */
    private String description = "";
    private String country;

    private class DescriptionLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Returns "true" only when the response is 200 and its "data" array has a first object
         * that parses into book; bad JSON or an empty array throws JSONException, so the result
         * stays "false".
         */
        protected String fetchDescription(String... webUrl) {
            HttpResponse httpResponse = new HttpResponse("" , AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<String, String>();
            String methodPath = "";
            if (country != null) {
                params.put("country", country);
            }

            // The type is matched ignoring case, so "EBOOKS" gives "books/description/"; any other
            // type leaves the path empty and only the encoded URL is requested.
            if (itemType.equalsIgnoreCase("eBooks")) {
                methodPath = "books/description/";
            } else if (itemType.equalsIgnoreCase("assessments")) {
                methodPath = "assessments/description/";
            } else if (itemType.equalsIgnoreCase("packages")) {
                methodPath = "packages/description/";
            } else if (itemType.equalsIgnoreCase("videos")) {
                methodPath = "videos/description/";
            }

            try {
                // The web URL is encoded as a single path segment, so "a b/c" is sent as
                // "a+b%2Fc".
                httpResponse = ApiClient.requestGet(methodPath + URLEncoder.encode(webUrl[0], "UTF-8"), params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // After an I/O failure the default response with an empty body remains; parsing an
            // empty body would throw JSONException, so the result stays "false" whatever its code.
            String result = "false";
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject jobject = new JSONObject(httpResponse.getBody());
                    JSONArray arr = jobject.getJSONArray("data");
                    book = AppUtils.parseBookEntity(arr.getJSONObject(0), itemType, country);
                    result = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return result;
        }

        /**
         * Both a failed request and a null, empty or "{}" description show the localized no-data
         * text instead of HTML.
         */
        protected void handleResponseString(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                description = book.getDescription();
                // show empty state for null or empty string
                if (description == null || description.length() == 0 || description.equals("{}")) {
                    webView.loadDataWithBaseURL(null, ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"), "text/html", "UTF-8", null);
                } else {
                    webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                }
            } else {
                webView.loadDataWithBaseURL(null, ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"), "text/html", "UTF-8", null);
            }
        }

        @Override
        protected String doInBackground(String... webUrl) {
            return fetchDescription(webUrl);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponseString(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a logged-in session country stays null and no "country" parameter is sent.
        SessionUtility session = SessionUtility.getInstance(getActivity());
        if (session.isLoggedIn()) {
            country = session.getCountryNameCode();
        }

        // get book item web_url from args
        Bundle args = getArguments();
        if (args != null) {
            itemWebUrl = args.getString("ITEM_WEB_URL");
            itemType = args.getString("ITEM_TYPE");
        }

        // if desc exist load book desc else call webservice
        String savedDescription = savedInstanceState != null ? savedInstanceState.getString("DESCRIPTION") : null;
        // A saved description skips the request and is shown again.
        if (savedDescription != null && savedDescription.length() > 0) {
            description = savedDescription;
            webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        } else {
            new DescriptionLoadTask().execute(itemWebUrl);
        }
    }

    /**
     * The retained instance keeps its fields across configuration changes, while onCreateView and
     * onActivityCreated still run again for the new views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set retain instance to true
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookstore_book_description_fragment, container, false);

        webView = (WebView) rootView.findViewById(R.id.bookstore_book_description_textview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.description_progress_bar);

        return rootView;
    }

    /**
     * A stored non-empty description lets onActivityCreated skip the request after a rebuild; a
     * null or empty one makes it fetch again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save book description
        outState.putString("DESCRIPTION", description);

    }
}
