package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;

/**
 * The videos page of a library tab pager; it shows its tab title (argument TAB_TITLE).
 */
public class VideoListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_video_list, container, false);
        view.setText(getArguments() == null ? "" : getArguments().getString("TAB_TITLE", ""));
        return view;
    }
}
