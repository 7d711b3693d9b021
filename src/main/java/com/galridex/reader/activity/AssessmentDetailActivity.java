package com.galridex.reader.activity;

import android.os.Bundle;

/**
 * An assessment's detail page: the result of the assessment last selected (selectedAssessmentId, set by the
 * player when a test is submitted) unless an ASSESSMENT_id is given.
 */
public class AssessmentDetailActivity extends AssessmentAnalyticsActivity {
    public static String selectedAssessmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("ASSESSMENT_id")) getIntent().putExtra("ASSESSMENT_id", selectedAssessmentId);
        super.onCreate(savedInstanceState);
    }
}
