package com.galridex.reader.activity;

/**
 * An assignment of a course (ITEM_ID of COURSE_ID): its page on the server, titled with TITLE.
 */
public class CourseAssignmentActivity extends WebviewActivity {

    @Override
    protected String pageUrl() {
        return com.galridex.reader.utility.AppConfig.apiUrlResolver.resolve("BASE_URL") + "courses/" + getIntent().getStringExtra("COURSE_ID")
                + "/articles/" + getIntent().getStringExtra("ITEM_ID") + "/get?authToken=" + com.galridex.applicationlevel.ApplicationLevel.getInstance().getAuthToken();
    }
}
