/*
 * Builds one table-of-contents entry from a JSON object, reading each key with the org.json opt*
 * accessors so that a missing key gives a default (empty string, false or 0) instead of an
 * exception. Most fields are final and fixed here. Only the completion flag, the flow lock and the
 * download status can be changed afterwards, through their setters.
 */
package com.galridex.reader.entities;

import org.json.JSONObject;

/**
 * One entry of a course's table of contents (a label, or an item: video, audio, pdf, assessment,
 * live class, ...), as the course contents call answers it. "locked" is the licence lock (the
 * course is not owned and the item is no sample), "locked2" the flow/prerequisite lock.
 */
public class CourseTocItem {

    private final String id, type, title, videoType, activityDataJson;
    private boolean completed, locked, locked2;
    private final boolean prerequisite, newItem, happeningSoon, forceVideoCompletion;
    /**
     * The JSON is never read for this field. It starts as "NONE" and only setDownloadStatus
     * changes it.
     */
    private String downloadStatus = "NONE";
    private final long videoSeekPosition;
    private final int videoDuration;

    /**
     * A null json throws NullPointerException at the first optString call, because every read goes
     * through it.
     */
    public CourseTocItem(JSONObject json) {
        id = json.optString("id");
        type = json.optString("type");
        title = json.optString("title");
        // Unlike the other strings, videoType stays null when the key is absent, so callers can
        // tell a missing video type from a present value.
        videoType = json.has("videoType") ? json.optString("videoType") : null;
        // The activity data is kept as JSON text rather than as an object. A missing key or a
        // non-object value becomes "", never null.
        activityDataJson = json.optJSONObject("activityData") != null ? json.optJSONObject("activityData").toString() : "";
        completed = json.optBoolean("completed");
        locked = json.optBoolean("locked");
        locked2 = json.optBoolean("locked2");
        prerequisite = json.optBoolean("prerequisite");
        newItem = json.optBoolean("isNew");
        happeningSoon = json.optBoolean("happeningSoon");
        forceVideoCompletion = json.optBoolean("forceVideoCompletion");
        // Both values fall back to 0 when the key is missing or cannot be read as a number. A
        // caller that divides the seek position by the duration must guard against the zero case.
        videoSeekPosition = json.optLong("seekPosition", 0);
        videoDuration = json.optInt("duration", 0);
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getVideoType() { return videoType; }
    public String getActivityDataJson() { return activityDataJson; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public boolean isLocked() { return locked; }
    public boolean isLocked2() { return locked2; }
    public void setLocked2(boolean locked2) { this.locked2 = locked2; }
    public boolean isPrerequisite() { return prerequisite; }
    public boolean isNewItem() { return newItem; }
    public boolean isHappeningSoon() { return happeningSoon; }
    public boolean isForceVideoCompletion() { return forceVideoCompletion; }
    public String getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(String downloadStatus) { this.downloadStatus = downloadStatus; }
    public long getVideoSeekPosition() { return videoSeekPosition; }
    public int getVideoDuration() { return videoDuration; }
}
