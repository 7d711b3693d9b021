package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A top-level entry of a course's table of contents with the entries under it (a section label's items). */
public class CourseTocParent {

    private final CourseTocItem item;
    private final List<CourseTocItem> childList = new ArrayList<>();

    public CourseTocParent(JSONObject json) {
        item = new CourseTocItem(json);
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) childList.add(new CourseTocItem(children.optJSONObject(i)));
    }

    public CourseTocItem getItem() { return item; }

    public List<CourseTocItem> getChildList() { return childList; }
}
