package com.galridex.reader.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The ids of the users the logged-in user has blocked, with their names. */
public class BlockedUsersList extends ArrayList<String> {

    private final Map<String, String> names = new HashMap<>();

    public void add(String userId, String name) {
        add(userId);
        names.put(userId, name);
    }

    /** The blocked user's name, "" when not known. */
    public String getName(String userId) {
        String name = names.get(userId);
        return name == null ? "" : name;
    }
}
