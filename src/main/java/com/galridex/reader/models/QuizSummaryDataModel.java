/*
 * Holds the counts of one assessment section in a mutable holder: the constructor takes every
 * count and flag at once, and the getters and setters let callers read and change the counts
 * later.
 */
package com.galridex.reader.models;

/** Counts of one section of a running assessment, shown in the submit summary and the section sheet. */
public class QuizSummaryDataModel {
    private String sectionName;
    /**
     * The counts are stored as given; nothing here checks that answered, unanswered, marked and
     * not-visited add up to numberOfQuestions, or that any of them is non-negative.
     */
    private int numberOfQuestions, answeredQuestions, unAnsweredQuestions, markedForReview,
            answeredAndMarkedForReview, notVisited;
    private boolean attempted, current;

    /**
     * The arguments are mostly ints in a row, so swapping two counts still compiles; keep the
     * order sectionName, total, answered, unanswered, marked, answered-and-marked, not-visited,
     * attempted, current.
     */
    public QuizSummaryDataModel(String sectionName, int numberOfQuestions, int answeredQuestions, int unAnsweredQuestions,
                                int markedForReview, int answeredAndMarkedForReview, int notVisited, boolean attempted, boolean current) {
        this.sectionName = sectionName;
        this.numberOfQuestions = numberOfQuestions;
        this.answeredQuestions = answeredQuestions;
        this.unAnsweredQuestions = unAnsweredQuestions;
        this.markedForReview = markedForReview;
        this.answeredAndMarkedForReview = answeredAndMarkedForReview;
        this.notVisited = notVisited;
        this.attempted = attempted;
        this.current = current;
    }

    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }
    public int getNumberOfQuestions() { return numberOfQuestions; }
    public void setNumberOfQuestions(int n) { numberOfQuestions = n; }
    public int getAnsweredQuestions() { return answeredQuestions; }
    public void setAnsweredQuestions(int n) { answeredQuestions = n; }
    public int getUnAnsweredQuestions() { return unAnsweredQuestions; }
    public void setUnAnsweredQuestions(int n) { unAnsweredQuestions = n; }
    public int getMarkedForReview() { return markedForReview; }
    public void setMarkedForReview(int n) { markedForReview = n; }
    public int getAnsweredAndMarkedForReview() { return answeredAndMarkedForReview; }
    public void setAnsweredAndMarkedForReview(int n) { answeredAndMarkedForReview = n; }
    public int getNotVisited() { return notVisited; }
    public void setNotVisited(int n) { notVisited = n; }
    /**
     * attempted follows the boolean is-prefix naming, so isAttempted is its getter.
     */
    public boolean isAttempted() { return attempted; }
    public void setAttempted(boolean attempted) { this.attempted = attempted; }
}
