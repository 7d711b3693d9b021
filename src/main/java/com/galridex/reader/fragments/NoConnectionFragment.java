/*
 * Shows a no-connection screen titled from the TAB_TITLE argument, with a retry button that, once
 * the network is available, restarts the host activity with its own intent and finishes the
 * current one. The instance is retained across configuration changes, and the activity reference
 * is cleared when the view is destroyed.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.utility.AppUtils;

public class NoConnectionFragment extends Fragment {
    String tabTitle;
    private Activity activity;

    /** Once the connection is back, the host screen starts again and shows its content. */
    private void onRetryClick(View v) {
        // Without a network the tap does nothing, so the screen stays until a later retry
        // succeeds.
        if (AppUtils.isNetworkAvailable(activity)) {
            activity.startActivity(activity.getIntent());
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Because the instance is retained, tabTitle keeps its earlier value when no arguments are
        // present.
        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
        }
        getActivity().setTitle(tabTitle);
        Button retryButton = (Button) getActivity().findViewById(R.id.retry_button);
        retryButton.setOnClickListener(v -> onRetryClick(v));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_connection_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        activity = null;
        super.onDestroyView();
    }
}
