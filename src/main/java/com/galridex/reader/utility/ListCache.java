/*
 * Keeps one list for the most recently requested key; asking for a different key replaces the
 * instance and drops the old items, so only one key's list is held at a time.
 */
package com.galridex.reader.utility;

import java.util.List;

public class ListCache {

    private static ListCache instance;
    private static String currentKey;
    private List items;

    public static ListCache getInstance(String key) {
        if (instance == null || !currentKey.equals(key)) {
            currentKey = key;
            instance = new ListCache();
        }
        return instance;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
