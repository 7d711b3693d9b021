package com.galridex.reader.activity;

/**
 * A SCORM package of a course, rendered by the server (URL), titled with TITLE.
 */
public class ScormActivity extends WebviewActivity {
}
