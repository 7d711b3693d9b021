package com.galridex.reader.utility;

/**
 * The course item last opened from the table of contents and its description, which the item
 * panel under the player shows without fetching it again.
 */
public class CourseItemCache {

    private static final CourseItemCache INSTANCE = new CourseItemCache();

    private String itemId, courseId, description;
    private boolean courseCached;

    public static CourseItemCache getInstance() {
        return INSTANCE;
    }

    public void put(String itemId, String courseId, String description) {
        this.itemId = itemId;
        this.courseId = courseId;
        this.description = description;
    }

    public String getItemId() { return itemId; }

    public String getCourseId() { return courseId; }

    public String getDescription() { return description; }

    /** Whether the held course is kept for offline use; the contents hand over no such mark. */
    public boolean isCourseCached() {
        return courseCached;
    }

    public void clear() {
        itemId = courseId = description = null;
    }
}
