package com.galridex.reader.models;

/**
 * A poll's extended end time (epoch milliseconds), sent when the host adds time to a running poll.
 */
public class PollAddTime {
    private long endEpoch;

    public long getEndEpoch() {
        return endEpoch;
    }
}
