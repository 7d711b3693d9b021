// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** String key/value pairs kept with a request. */
public class Extras implements Serializable {
    private final Map<String, String> data;

    public Extras(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getMap() {
        return new HashMap<>(data);
    }
}
