/*
 * Carries one annotation as plain getter and setter pairs, with no checks or conversion. Every
 * string stays null until it is set.
 */
package com.galridex.reader.entities;

/** A note or highlight a reader made in a book: its text, the selected text, where it is and when. */
public class AnnotationEntity {
    private String id;
    private String color;
    private String createdDate;
    private String sectionId;
    /**
     * The location inside the section, kept as one opaque string and never parsed here.
     */
    private String segments;
    private String selectedText;
    private String postText;
    /**
     * Accessed as isNote() and setIsNote(). When false, the entry is a highlight rather than a
     * note.
     */
    private boolean isNote;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    /**
     * The creation time stays text and is not parsed by this class.
     */
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public String getSectionId() { return sectionId; }
    public void setSectionId(String sectionId) { this.sectionId = sectionId; }
    public String getSegments() { return segments; }
    public void setSegments(String segments) { this.segments = segments; }
    public String getSelectedText() { return selectedText; }
    public void setSelectedText(String selectedText) { this.selectedText = selectedText; }
    public String getPostText() { return postText; }
    public void setPostText(String postText) { this.postText = postText; }
    public boolean isNote() { return isNote; }
    public void setIsNote(boolean isNote) { this.isNote = isNote; }
}
