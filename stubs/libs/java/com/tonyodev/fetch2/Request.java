// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.util.HashMap;

/** One download: a URL saved to a file. Its id is derived from both, as in Fetch2. */
public class Request {
    private final String url;
    private final String file;
    private final int id;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;
    private String tag;
    private Extras extras = new Extras(new HashMap<>());

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = (url.hashCode() * 31 + file.hashCode()) & 0x7fffffff;
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getFile() { return file; }
    public Priority getPriority() { return priority; }
    public void setPriority(Priority priority) { this.priority = priority; }
    public NetworkType getNetworkType() { return networkType; }
    public void setNetworkType(NetworkType networkType) { this.networkType = networkType; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public Extras getExtras() { return extras; }
    public void setExtras(Extras extras) { this.extras = extras; }
}
