package com.galridex.reader.entities;

import app.feed.StoreSection;
import com.galridex.reader.models.LiveSessionModel;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of the store home: its title and icon, which section it is, how its courses are
 * sorted, its top margin, whether it is a curated list, and the courses or live sessions it holds.
 */
public class StoreHomeEntity implements Serializable {

    private String title;
    private Integer titleIcon;
    private StoreSection storeSection;
    private String sortBy;
    private String sortDir;
    private Integer marginTop;
    private boolean isGraphyCurated;
    private ArrayList<BookEntity> itemList;
    private ArrayList<LiveSessionModel> liveSessionsList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(Integer titleIcon) {
        this.titleIcon = titleIcon;
    }

    public StoreSection getStoreSection() {
        return storeSection;
    }

    public void setStoreSection(StoreSection storeSection) {
        this.storeSection = storeSection;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortDir() {
        return sortDir;
    }

    public void setSortDir(String sortDir) {
        this.sortDir = sortDir;
    }

    public Integer getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(Integer marginTop) {
        this.marginTop = marginTop;
    }

    public boolean isGraphyCurated() {
        return isGraphyCurated;
    }

    public ArrayList<BookEntity> getItemList() {
        return itemList;
    }

    public ArrayList<LiveSessionModel> getLiveSessionsList() {
        return liveSessionsList;
    }
}
