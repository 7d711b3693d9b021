package com.galridex.reader.entities;

/** A question's row in the player's question-status drawer: its number and status ("not_visited", "skipped", "answered", "markReview", "answeredMarkReview"). */
public class ReviseQuestionsEntity {
    private String questionId, questionStatus = "not_visited";
    private int number;

    public ReviseQuestionsEntity(String questionId, int number) {
        this.questionId = questionId;
        this.number = number;
    }

    public String getQuestionId() { return questionId; }
    public int getNumber() { return number; }
    public String getQuestionStatus() { return questionStatus; }
    public void setQuestionStatus(String questionStatus) { this.questionStatus = questionStatus; }
}
