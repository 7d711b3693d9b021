/*
 * Holds one subject's card text as five string fields with getter and setter pairs. Nothing is
 * parsed or checked, and every field is null until it is set.
 */
package com.galridex.reader.entities;

/** A subject of the assessment library with its counts, as text for the subject card. */
public class AssessmentCategoryEntity {
    /**
     * The counts are strings, so the card shows them exactly as set, and any arithmetic needs a
     * parse first.
     */
    private String subjectName, assessmentCount, goalsCount, completedCount, chapterCount;

    public String getSubjectName() { return subjectName; }
    public void setSubjectName(String subjectName) { this.subjectName = subjectName; }
    public String getAssessmentCount() { return assessmentCount; }
    public void setAssessmentCount(String assessmentCount) { this.assessmentCount = assessmentCount; }
    public String getGoalsCount() { return goalsCount; }
    public void setGoalsCount(String goalsCount) { this.goalsCount = goalsCount; }
    public String getCompletedCount() { return completedCount; }
    public void setCompletedCount(String completedCount) { this.completedCount = completedCount; }
    public String getChapterCount() { return chapterCount; }
    public void setChapterCount(String chapterCount) { this.chapterCount = chapterCount; }
}
