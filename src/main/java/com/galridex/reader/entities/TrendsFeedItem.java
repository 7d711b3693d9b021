/*
 * Holds a trend's label and count, both kept as strings exactly as set, with no parsing or checks,
 * and Serializable so it can be put in a Bundle.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** A trending hashtag and how many posts use it. */
public class TrendsFeedItem implements Serializable {
    private String trendCount;
    private String trendLabel;

    public String getTrendCount() { return trendCount; }
    public void setTrendCount(String trendCount) { this.trendCount = trendCount; }
    public String getTrendLabel() { return trendLabel; }
    public void setTrendLabel(String trendLabel) { this.trendLabel = trendLabel; }
}
