package com.galridex.reader.entities;

/** A learner's review of a course: author, stars, text, date, and whether it is the user's own. */
public class ReviewEntity {
    private String userName;
    private float rating;
    private String text;
    private String date;
    private boolean mine;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public boolean isMine() { return mine; }
    public void setMine(boolean mine) { this.mine = mine; }
}
