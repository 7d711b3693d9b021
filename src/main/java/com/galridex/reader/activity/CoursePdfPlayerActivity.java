package com.galridex.reader.activity;

/**
 * A course PDF (the file PATH, opened with the password PASS), titled with TITLE.
 */
public class CoursePdfPlayerActivity extends WebviewActivity {
}
