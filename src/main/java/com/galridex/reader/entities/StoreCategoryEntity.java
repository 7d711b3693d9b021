package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store category as a screen opens it: its title, its path of parent labels (breadcrumb), the
 * query that selects its courses, its level in the category tree and its course count.
 */
public class StoreCategoryEntity implements Serializable {

    private String title;
    private ArrayList<String> breadCrum;
    private String queryData;
    private int level;
    private int count;
    /** The category's first course, whose cover stands for the category. */
    private String courseId;
    private String courseCoverVersion;
    private String defaultCover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getBreadCrum() {
        return breadCrum;
    }

    public void setBreadCrum(ArrayList<String> breadCrum) {
        this.breadCrum = breadCrum;
    }

    public String getQueryData() {
        return queryData;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseCoverVersion() {
        return courseCoverVersion;
    }

    public String getDefaultCover() {
        return defaultCover;
    }
}
