package com.galridex.reader.entities;

import com.google.gson.annotations.SerializedName;

/** A page a reader bookmarked in a book: its page, title, note, date and the book's cover. */
public class BookmarkEntity {
    @SerializedName("_id")
    private String id;
    private String itemTitle;
    private String notes;
    private int pageNumber;
    private String createdDate;
    private String thumbnailUrl;

    public String getId() { return id; }
    public String getItemTitle() { return itemTitle; }
    public String getNotes() { return notes; }
    public int getPageNumber() { return pageNumber; }
    public String getCreatedDate() { return createdDate; }
    public String getThumbnailUrl() { return thumbnailUrl; }
}
