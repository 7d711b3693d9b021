/*
 * Holds one discussion post. The @SerializedName annotation lets Gson fill feedId from the "_id"
 * key, while the other fields map by their own names. Only the comment list can be replaced after
 * that.
 */
package com.galridex.reader.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** A post of a discussion feed: its author, text, group, course, date and comments. */
public class DiscussionEntity implements Serializable {
    @SerializedName("_id")
    private String feedId;
    private String userId;
    private String userName;
    private String text;
    private String groupName;
    private String courseId;
    private String createdDate;
    /**
     * The comments are untyped Objects, and getComments/setComments use a raw ArrayList, so
     * callers cast each element themselves.
     */
    private ArrayList<Object> comments;

    public String getFeedId() { return feedId; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getText() { return text; }
    public String getGroupName() { return groupName; }
    public String getCourseId() { return courseId; }
    public String getCreatedDate() { return createdDate; }
    public ArrayList getComments() { return comments; }
    public void setComments(ArrayList comments) { this.comments = comments; }
}
