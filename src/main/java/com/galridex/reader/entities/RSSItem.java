/*
 * Holds one feed item, with every field written through a setter. Five text fields have matching
 * getters, while cleanRegex, the image size and the cover flag have setters only. No method here
 * parses or cleans any value.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * A news or blog item: its title, link, date and text, and its cover image's size.
 */
public class RSSItem implements Serializable {

    private String id;
    private String title;
    private String link;
    /**
     * The publication date is kept as the text it was given. Nothing here parses it or checks its
     * format.
     */
    private String pubdate;
    private String description;
    private String cleanRegex;
    /**
     * The height and width read 0 until they are set, so a caller that computes an aspect ratio
     * from them must guard against a zero width.
     */
    private int imgHeight;
    private int imgWidth;
    private boolean cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The text is stored as given. Nothing in this class compiles or applies it as a pattern.
     */
    public void setCleanRegex(String cleanRegex) {
        this.cleanRegex = cleanRegex;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }
}
