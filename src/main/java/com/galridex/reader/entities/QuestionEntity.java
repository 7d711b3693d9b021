/*
 * Mutable state for one question, written through setters when the question is built and updated
 * while the test runs. Every String field starts as "" or "0" and every collection starts empty,
 * so no getter returns null until a setter is passed null. The two text maps have no setters.
 * Callers fill them by putting entries into the map the getter returns.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One question of an assessment as the player shows it: its texts per language key ("def" and the second
 * language), options, marks, section/objective, and the bookmark state kept while the test runs.
 */
public class QuestionEntity {
    private String questionId = "", questionType = "", groupId = "", section = "", objective = "";
    /**
     * The mark, penalty and partial mark are numeric text that defaults to "0". Parsing them
     * before any setter is called therefore gives zero, not an exception.
     */
    private String mark = "0", penalty = "0", partialMark = "0", bookMarkId = "", solutionRemark = "";
    /**
     * bookmark and bookmarkSaved are two independent flags. Nothing here keeps them in step with
     * each other or with bookMarkId.
     */
    private boolean groupQuestion, bookmark, bookmarkSaved, showInstantSolution, firstQuestionOfSection,
            lastQuestionOfSection, multilingual;
    /**
     * Both maps are keyed by language key. A question with only one language has a single "def"
     * entry.
     */
    private HashMap<String, String> questionText = new HashMap<>(), groupText = new HashMap<>();
    private List<String> options = new ArrayList<>();
    /**
     * This value reads 0 until setReviseListColor is called. The class only stores it.
     */
    private int reviseListColor;

    public String getQuestionId() { return questionId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
    public String getQuestionType() { return questionType; }
    public void setQuestionType(String questionType) { this.questionType = questionType; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public boolean isGroupQuestion() { return groupQuestion; }
    public void setGroupQuestion(boolean groupQuestion) { this.groupQuestion = groupQuestion; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public String getObjective() { return objective; }
    public void setObjective(String objective) { this.objective = objective; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public String getPenalty() { return penalty; }
    public void setPenalty(String penalty) { this.penalty = penalty; }
    public String getPartialMark() { return partialMark; }
    public void setPartialMark(String partialMark) { this.partialMark = partialMark; }
    /**
     * This returns the live map rather than a copy, so putting an entry into it changes this
     * question's text directly.
     */
    public HashMap<String, String> getQuestionText() { return questionText; }
    public HashMap<String, String> getGroupText() { return groupText; }
    /**
     * This returns the list that is currently stored. setOptions stores the given list itself, so
     * the caller and the question share it afterwards.
     */
    public List<String> getOptions() { return options; }
    public void setOptions(List<String> options) { this.options = options; }
    public String getBookMarkId() { return bookMarkId; }
    public void setBookMarkId(String bookMarkId) { this.bookMarkId = bookMarkId; }
    public boolean isBookmark() { return bookmark; }
    public void setBookmark(boolean bookmark) { this.bookmark = bookmark; }
    public boolean isBookmarkSaved() { return bookmarkSaved; }
    public void setBookmarkSaved(boolean bookmarkSaved) { this.bookmarkSaved = bookmarkSaved; }
    public boolean isShowInstantSolution() { return showInstantSolution; }
    public void setShowInstantSolution(boolean show) { this.showInstantSolution = show; }
    public boolean isFirstQuestionOfSection() { return firstQuestionOfSection; }
    public void setFirstQuestionOfSection(boolean first) { this.firstQuestionOfSection = first; }
    public boolean isLastQuestionOfSection() { return lastQuestionOfSection; }
    public void setLastQuestionOfSection(boolean last) { this.lastQuestionOfSection = last; }
    public boolean isMultilingual() { return multilingual; }
    public void setMultilingual(boolean multilingual) { this.multilingual = multilingual; }
    public String getSolutionRemark() { return solutionRemark; }
    public void setSolutionRemark(String solutionRemark) { this.solutionRemark = solutionRemark; }
    public int getReviseListColor() { return reviseListColor; }
    public void setReviseListColor(int reviseListColor) { this.reviseListColor = reviseListColor; }
}
