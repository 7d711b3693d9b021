/*
 * Holds one upcoming assessment as text fields with no conversion or checks. Callers must parse
 * numeric values such as startTime or totalTime themselves. Every field is null until it is set.
 */
package com.galridex.reader.entities;

/** An upcoming assessment: id, title, subject, total time and start time (epoch ms as text). */
public class AssessmentEntity {
    private String assessmentId, title, subject, totalTime, startTime;
    /**
     * Prices, the question count and the discount are kept as text, just like the timing fields.
     */
    private String author, publisher, thumbnailUrl, totalQuestionCount, discount, mrp;

    public String getAssessmentId() { return assessmentId; }
    public void setAssessmentId(String assessmentId) { this.assessmentId = assessmentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getTotalTime() { return totalTime; }
    public void setTotalTime(String totalTime) { this.totalTime = totalTime; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public void setAuthor(String author) { this.author = author; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getTotalQuestionCount() { return totalQuestionCount; }
    public void setTotalQuestionCount(String totalQuestionCount) { this.totalQuestionCount = totalQuestionCount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public void setMrp(String mrp) { this.mrp = mrp; }
}
