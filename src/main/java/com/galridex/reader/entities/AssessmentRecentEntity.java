/*
 * Holds one recent attempt with plain accessors. The total-marks field is boxed so that an unknown
 * total can be represented, while the other numbers default to zero.
 */
package com.galridex.reader.entities;

/** A submitted attempt in the recent list: the assessment, its question count, total marks (null when unknown) and the marks obtained. */
public class AssessmentRecentEntity {
    private String id;
    /**
     * Public, so these two fields can be read or written directly as well as through their
     * accessors.
     */
    public String assessmentId, assessmentTitle;
    private String assessmentType;
    /**
     * Defaults to 0 until it is set.
     */
    private int totalQuestions;
    /**
     * Null means the total is unknown; it stays null until the setter runs.
     */
    private Integer assessmentTotalMarks;
    /**
     * A double, so partial marks such as 7.5 are kept exactly.
     */
    private double marksObtained;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAssessmentId() { return assessmentId; }
    public void setAssessmentId(String assessmentId) { this.assessmentId = assessmentId; }
    public String getAssessmentTitle() { return assessmentTitle; }
    public void setAssessmentTitle(String assessmentTitle) { this.assessmentTitle = assessmentTitle; }
    public String getAssessmentType() { return assessmentType; }
    public void setAssessmentType(String assessmentType) { this.assessmentType = assessmentType; }
    public int getTotalQuestions() { return totalQuestions; }
    public void setTotalQuestions(int totalQuestions) { this.totalQuestions = totalQuestions; }
    /**
     * Callers that unbox this value must check for null first.
     */
    public Integer getAssessmentTotalMarks() { return assessmentTotalMarks; }
    /**
     * The setter takes a plain int that is boxed automatically, so once a total is set it cannot
     * be cleared back to null through this method.
     */
    public void setAssessmentTotalMarks(int assessmentTotalMarks) { this.assessmentTotalMarks = assessmentTotalMarks; }
    public double getMarksObtained() { return marksObtained; }
    public void setMarksObtained(double marksObtained) { this.marksObtained = marksObtained; }
}
