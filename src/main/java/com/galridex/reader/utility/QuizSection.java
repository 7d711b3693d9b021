package com.galridex.reader.utility;

/** A section of an assessment: its name, its duration in minutes, a counter against a maximum, and whether it is the one running. */
public class QuizSection {
    private String name = "";
    private boolean active;
    private int durationMinutes, maxCount, count;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getDurationMinutes() { return durationMinutes; }
    public void setDurationMinutes(int durationMinutes) { this.durationMinutes = durationMinutes; }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
