package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.R;

/**
 * Host of a course's table of contents. For now it takes the course from its extras and shows its
 * title; the contents join with the course area. Extras: COURSE_ID, TITLE, COURSE_TYPE,
 * VALIDITY_TYPE, IS_DOWNLOADED, IS_ITEM_DOWNLOADABLE, IS_SAMPLE.
 */
public class CourseTocActivity2 extends AppCompatActivity {

    private String courseId;
    private String courseTitle;
    private String courseType;
    private String validityType;
    private boolean isDownloaded;
    private boolean isItemDownloadable;
    private boolean isSample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc);

        courseId = getIntent().getStringExtra("COURSE_ID");
        courseTitle = getIntent().getStringExtra("TITLE");
        courseType = getIntent().getStringExtra("COURSE_TYPE");
        Object validity = getIntent().getExtras() == null ? null : getIntent().getExtras().get("VALIDITY_TYPE");
        validityType = validity == null ? null : validity.toString();
        isDownloaded = getIntent().getBooleanExtra("IS_DOWNLOADED", false);
        isItemDownloadable = getIntent().getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);
        isSample = getIntent().getBooleanExtra("IS_SAMPLE", false);

        ((TextView) findViewById(R.id.title_text)).setText(courseTitle);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseType() {
        return courseType;
    }
}
