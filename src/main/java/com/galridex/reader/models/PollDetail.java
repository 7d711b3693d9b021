package com.galridex.reader.models;

/**
 * A poll opened in a live class: its id and number, its question type, how many options it has,
 * whether it is open and counts for the leaderboard, and when it ends (epoch milliseconds).
 */
public class PollDetail {
    private String id;
    private int pollNumber;
    private String type;
    private int pollOptions;
    private boolean active;
    private boolean includeInLeaderBoard;
    private long endEpoch;

    public String getId() {
        return id;
    }

    public int getPollNumber() {
        return pollNumber;
    }

    public String getType() {
        return type;
    }

    public int getPollOptions() {
        return pollOptions;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getIncludeInLeaderBoard() {
        return includeInLeaderBoard;
    }

    public long getEndEpoch() {
        return endEpoch;
    }

    public void setEndEpoch(long endEpoch) {
        this.endEpoch = endEpoch;
    }
}
