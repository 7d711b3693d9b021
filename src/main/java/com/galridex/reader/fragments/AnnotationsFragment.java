/*
 * Shows a book's notes and highlights in a list fetched from the server, and lets the user delete
 * one or jump to it. onActivityCreated reads the book id from the arguments and starts
 * LoadAnnotationsTask, which calls the API off the main thread, fills the shared annotations list
 * through parseAnnotations and leaves a status string that its post-execute step turns into a list
 * refresh, an empty message, a toast or a logout. A row's delete button runs DeleteAnnotationTask,
 * which on success removes that row and tells the host AnnotationsActivity2. Tapping a row returns
 * its section id and segments as the activity result.
 */
package com.galridex.reader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.entities.AnnotationEntity;
import com.galridex.reader.utility.AppUtils;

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

public class AnnotationsFragment extends Fragment {

    private TextView noDataMessage;
    /**
     * Raw list shared by the adapter and both tasks, holding AnnotationEntity items; it is filled
     * on the background thread and read by the adapter on the main thread. It starts empty, which
     * is what makes onActivityCreated trigger the first load.
     */
    private ArrayList annotations = new ArrayList();
    /**
     * Set in onAttach; used for the network check and toasts, and cast to Activity for logout.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Read from the BOOK_ID_EXIST argument and appended to the request path; stays null when there
     * are no arguments.
     */
    private String bookId;
    private ProgressBar progressBar;
    private AnnotationsAdapter adapter;
    /**
     * Only the latest task of each kind is kept, so starting a new one can cancel the one still
     * running.
     */
    private LoadAnnotationsTask loadTask;
    private DeleteAnnotationTask deleteTask;

    private class AnnotationViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;
        private TextView date;
        private Button deleteButton;

        public AnnotationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.annotation_icon);
            text = (TextView)itemView.findViewById(R.id.annotation_text);
            date = (TextView)itemView.findViewById(R.id.annotation_date);
            deleteButton = (Button)itemView.findViewById(R.id.annotation_delete_btn);
        }

        /**
         * Notes show their post text with the note icon; highlights show the selected text. The
         * position captured here is the one the delete button later removes.
         */
        public void bind(final AnnotationEntity entity, final int position) {
            if(entity.isNote()) {
                icon.setImageResource(R.drawable.ic_note_blue);
                text.setText(entity.getPostText());
            } else {
                icon.setImageResource(R.drawable.ic_highlight_active);
                text.setText(entity.getSelectedText());
            }
            date.setText(entity.getCreatedDate());
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAnnotation(entity.getId(), position);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnnotation(entity);
                }
            });
        }
    }

    /**
     * Reads the fragment's annotations list directly, so every change to that list needs a
     * notifyDataSetChanged call to show up.
     */
    private class AnnotationsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.annotation_item_view, parent, false);
            return new AnnotationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnnotationViewHolder vh = (AnnotationViewHolder)holder;
            // The cast is needed because the list is declared without a type parameter.
            vh.bind((AnnotationEntity)annotations.get(position), position);
        }

        @Override
        public int getItemCount() {
            return annotations.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.annotations_fragment, container, false);
        noDataMessage = (TextView) view.findViewById(R.id.no_data_message);

        recyclerView = (RecyclerView)view.findViewById(R.id.annotations_recycler_view);
        progressBar = (ProgressBar)view.findViewById(R.id.annotation_progress_bar);
        // Uses the context stored in onAttach, which runs before onCreateView.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AnnotationsAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void loadAnnotations() {
        // Cancelling with interrupt means the old task's onPostExecute is not called, so an older
        // result cannot overwrite a newer one.
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAnnotationsTask();
        loadTask.execute();
    }

    private class LoadAnnotationsTask extends AsyncTask<Void, Void, String> {
        /**
         * The outcome code; doInBackground returns it and showLoadResult reads it back from this
         * field.
         */
        String status = "";

        @Override
        protected String doInBackground(Void... params) {
            return loadAnnotations(params);
        }

        protected  String loadAnnotations(Void... params) {
            // Without a network no request is made and the result is no_internet.
            if (AppUtils.isNetworkAvailable(context)) {
                // Placeholder response; if the request throws, the checks below read this empty
                // body and default code.
                HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map<String, String> requestParams = new HashMap<String, String>();
                // Sent as query parameters; only this one page is requested.
                requestParams.put("limit", "200");
                requestParams.put("skip", "0");

                try {
                    String url = "activities/books/" +  bookId;
                    httpResponse = ApiClient.requestGet(url, requestParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    status = "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    status = "false";
                }

                // The body is matched against this exact text before the status code is checked;
                // showLoadResult answers it with a logout.
                if (httpResponse.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                } else if (httpResponse.getStatusCode() == 200) {
                    try {
                        parseAnnotations(httpResponse.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example, a data array of three entries gives true, while an empty array
                    // on a first load leaves the list empty and gives no_data.
                    if (annotations.size() > 0) {
                        status = "true";
                    } else {
                        status = "no_data";
                    }
                } else {
                    status = "false";
                }
            } else {
                status = "no_internet";
            }
            return status;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            showLoadResult(result);
        }

        protected void showLoadResult(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // The session is treated as invalid, so the user is logged out and the host activity
            // closed instead of showing the list.
            if (status.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout((android.app.Activity) context);
                ((android.app.Activity) context).finish();

            } else if (status.equals("true")) {
                adapter.notifyDataSetChanged();
                updateEmptyView();
            } else if (status.equals("no_data")) {
                updateEmptyView();
            } else if (status.equals("no_internet")) {
                Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the data array and, only when it has entries, replaces the list contents; an empty
     * array leaves earlier entries untouched. Missing required keys throw JSONException and stop
     * the loop.
     */
    private void parseAnnotations(String body) throws JSONException {
        JSONObject jsonObjResponse = new JSONObject(body);
        JSONArray annotationJsonData = jsonObjResponse.getJSONArray("data");
        if(annotationJsonData != null && annotationJsonData.length() > 0) {
            if(annotations != null && annotations.size() > 0) {
                annotations.clear();
            }else {
                annotations = new ArrayList<AnnotationEntity>();
            }
            // Dates arrive in an ISO style with milliseconds and a literal Z, so they are parsed
            // as UTC.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (int i = 0; i < annotationJsonData.length(); i++) {
                AnnotationEntity annotationEntity = new AnnotationEntity();
                JSONObject annotationObj = annotationJsonData.getJSONObject(i);
                // Every entry gets the same fixed highlight color.
                annotationEntity.setColor("fee087");
                JSONObject createdDateObj = annotationObj.getJSONObject("createdDate");
                annotationEntity.setCreatedDate(AppUtils.parseDate(createdDateObj.getString("$date"), sourceFormat));
                annotationEntity.setId(annotationObj.getString("_id"));
                annotationEntity.setSectionId(annotationObj.getString("documentId"));
                // Segments are kept as their JSON text and passed on unchanged by openAnnotation.
                annotationEntity.setSegments(annotationObj.getJSONArray("segments").toString());
                annotationEntity.setSelectedText(annotationObj.getString("selected-text"));
                // The presence of the post-text key, not its content, decides that an entry is a
                // note.
                if (annotationObj.has("post-text")) {
                    annotationEntity.setIsNote(true);
                    annotationEntity.setPostText(annotationObj.getString("post-text"));
                } else {
                    annotationEntity.setIsNote(false);
                }
                annotations.add(annotationEntity);
            }
        }
    }

    /**
     * Runs on the thread pool so the delete does not wait behind a load task on the default serial
     * executor.
     */
    private void deleteAnnotation(String annotationId, int position) {
        if(deleteTask != null) {
            deleteTask.cancel(true);
        }
        deleteTask = new DeleteAnnotationTask(position);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, annotationId);
    }

    private class DeleteAnnotationTask extends AsyncTask<String, Void, String> {
        /**
         * Index of the row when it was bound; used to remove the entry once the server confirms.
         */
        int position;
        String annotationId;

        public DeleteAnnotationTask(int pos) {
            position = pos;
        }

        protected String doInBackground(String... params) {
            HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            annotationId = params[0];
            try {
                // Posts an empty form to the per-annotation delete path.
                httpResponse = ApiClient.postForm("activities/" + params[0] + "/delete", paramsMap);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only status 200 counts as success; if the request threw, the placeholder response's
            // code is what gets checked here.
            return httpResponse.getStatusCode() == 200 ? "true" : "false";
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String result) {
            // Skips all UI work once the fragment is detached, since the toasts and host activity
            // below need it attached.
            if (!isAdded()) return;
            showDeleteResult(result);
        }

        protected void showDeleteResult(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            if (result.equalsIgnoreCase("true")) {
                // Removing by index shifts later rows, so the whole list is refreshed, which
                // rebinds rows with their new positions.
                annotations.remove(position);
                updateEmptyView();
                // The host activity, which must be an AnnotationsActivity2, is told which id was
                // removed.
                adapter.notifyDataSetChanged();
                ((AnnotationsActivity2)getActivity()).onAnnotationDeleted(annotationId);

                Toast.makeText(context, "Annotation removed.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the no-data message whenever the list is null or empty.
     */
    private void updateEmptyView() {
        if(annotations != null && annotations.size() > 0) {
            noDataMessage.setVisibility(View.GONE);
        } else {
            noDataMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the tapped annotation to the calling activity and closes it; the section id is
     * always sent.
     */
    public void openAnnotation(AnnotationEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("GO_TO_PAGE", entity.getSectionId());
        // Segments are added only when non-empty, so the receiver may get only GO_TO_PAGE.
        if(entity.getSegments() != null && !entity.getSegments().isEmpty())
            intent.putExtra("SEGMENTS", entity.getSegments());
        // result code 1 tells the reader an annotation was picked
        getActivity().setResult(1, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the progress bar and adapter already exist when a load
        // starts.
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("BOOK_ID_EXIST");
        }
        // When the list already holds entries, no new request is made and the progress bar is just
        // hidden.
        if (annotations.size() == 0) {
            loadAnnotations();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDestroyView() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }
}
