package com.galridex.reader.activity;

import java.util.HashMap;
import java.util.Map;

/** The result of a course assessment: the same report, for the attempt made inside the course (extra COURSE_ID). */
public class CourseAssessmentAnalyticsActivity extends AssessmentAnalyticsActivity {
    @Override
    protected Map<String, String> reportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", getIntent().getStringExtra("COURSE_ID"));
        return params;
    }
}
