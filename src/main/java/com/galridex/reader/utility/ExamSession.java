/*
 * Holds the state of one exam attempt as a single shared object: the question list, per-section
 * counters, response and answer JSON, and display flags such as timing, review and section view.
 * getInstance creates it lazily, createInstance replaces it, and release clears it so that the
 * next getInstance starts afresh. Questions are QuestionEntity objects grouped either by section
 * or by objective depending on sectionView, and the index lookups scan them in list order. Section
 * counters are QuizSection objects matched by exact name, and each gives a duration in minutes, a
 * current count and a maximum. setQuestions must precede initResponseJson, and setSectionCounters
 * must precede every counter lookup except updateCounter and hasSectionCounters.
 */
package com.galridex.reader.utility;

import com.galridex.reader.entities.QuestionEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the class is used to store exam related information
 * such as name of exam, exam id, user id etc.
 */
public class ExamSession {
    private String currentSection = "";
    private long durationMillis = 0;
    private long remainingTime = 0;
    private long startTime;
    private boolean timed;
    private boolean paused;
    private boolean showSolutions;
    private boolean hasResults;
    private String testId;
    private String userId;
    private HashMap answerMap = new HashMap();
    private String currentQuestionId = "";
    private boolean skipEnabled = false;
    private boolean autoAdvance = false;
    private String lastAnswer = "";
    private boolean hintShown = false;
    private boolean calculatorEnabled = false;
    private String testTitle = "";
    private String examName = "";
    private String examCode = "";
    private int currentIndex;
    /**
     * Holds QuestionEntity elements, and every lookup below casts to that type, so any other
     * element type fails with ClassCastException.
     */
    private ArrayList questions = new ArrayList();
    private ArrayList objectiveList = new ArrayList();
    private ArrayList sectionList = new ArrayList();
    private String language = "";
    private boolean reviewing;
    private boolean reviewMode;

    public ArrayList getSectionList() {
        return sectionList;
    }

    public void setSectionList(ArrayList sectionList) {
        this.sectionList = sectionList;
    }

    public ArrayList getObjectiveList() {
        return objectiveList;
    }

    public void setObjectiveList(ArrayList objectiveList) {
        this.objectiveList = objectiveList;
    }

    public boolean isAnswersLocked() {
        return answersLocked;
    }

    public void setAnswersLocked(boolean answersLocked) {
        this.answersLocked = answersLocked;
    }

    private boolean answersLocked;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    private String sessionToken = "";

    public boolean hasResults() {
        return hasResults;
    }

    public void setHasResults(boolean hasResults) {
        this.hasResults = hasResults;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }



    public HashMap getAnswerMap() {
        return answerMap;
    }

    public void setAnswerMap(HashMap answerMap) {
        this.answerMap = answerMap;
    }

    public boolean isCalculatorEnabled() {
        return calculatorEnabled;
    }

    public void setCalculatorEnabled(boolean calculatorEnabled) {
        this.calculatorEnabled = calculatorEnabled;
    }

    public boolean isShowSolutions() {
        return showSolutions;
    }

    public void setShowSolutions(boolean showSolutions) {
        this.showSolutions = showSolutions;
    }

    public String getExamCode() {
        return examCode;
    }

    public void setExamCode(String examCode) {
        this.examCode = examCode;
    }


    public long getStartTime() {
        return startTime;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    private static ExamSession instance;

    public boolean isHintShown() {
        return hintShown;
    }

    public void setHintShown(boolean hintShown) {
        this.hintShown = hintShown;
    }


    public void setLanguage(String language) {
        this.language = language;
    }
    public boolean isTimed() {
        return timed;
    }
    public boolean isReviewMode() {
        return reviewMode;
    }
    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public void setTimed(boolean timed) {
        this.timed = timed;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * The Date round trip adds and then subtracts the same current time, so the result is just the
     * section's minutes in milliseconds. For example, 30 minutes gives 1,800,000, and an unknown
     * section gives 0.
     */
    public long getSectionRemainingMillis(String section) {
        int counterValue = getCounterValue(section);

        Date now = new Date();

        long curtime = now.getTime();
        // The long literal keeps the product in long arithmetic; in int arithmetic it would
        // overflow from 35,792 minutes on.
        long sectionMillis = counterValue * 60000L;
        Date sectionEnd = new Date(sectionMillis + curtime);
        long remainingMillis = sectionEnd.getTime() - now.getTime();

        return remainingMillis;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }


    /**
     * Returns the duration in minutes of the first counter whose name equals section exactly, case
     * included, or 0 when no counter matches.
     */
    public int getCounterValue(String section) {
        QuizSection counter = null;

        for (QuizSection c : this.sectionCounters) {
            if (c.getName().equals(section)) {
                counter = c;
                break;
            }
        }

        return counter != null ? counter.getDurationMinutes() : 0;
    }
    /**
     * Uses the same lookup as getCounterValue but returns the maximum count, or 0 when no counter
     * matches.
     */
    public int getCounterMax(String section) {
        QuizSection counter = null;

        for (QuizSection c : this.sectionCounters) {
            if (c.getName().equals(section)) {
                counter = c;
                break;
            }
        }

        return counter != null ? counter.getMaxCount() : 0;
    }
    /**
     * An unknown section counts as having room. For a counter at count 3 with maximum 5 the result
     * is true; at count 5 it is false.
     */
    public boolean hasRemaining(String section) {
        QuizSection counter = null;

        for (QuizSection c : this.sectionCounters) {
            if (c.getName().equals(section)) {
                counter = c;
                break;
            }
        }

       return counter==null || counter.getCount()  < counter.getMaxCount();
    }


    /**
     * Falls back to the first counter when none is active, so the list must hold at least one
     * counter or get(0) throws.
     */
    public QuizSection getActiveCounter() {
        QuizSection counter = sectionCounters.get(0);

        for (QuizSection c : sectionCounters)
            if (c.isActive()) {
                counter = c;
                break;
            }

        return counter;
    }


    /**
     * Throws JSONException when key has no array. initResponseJson or setResponseJson must have
     * run first, because responseJson is otherwise null.
     */
    public JSONArray getResponseArray(String key) throws JSONException {
        return responseJson.getJSONArray(key);
    }

    public void putResponseArray(String key, JSONArray array) throws JSONException {
        responseJson.put(key, array);
    }

    /**
     * Replaces any earlier responses with one empty array per question id; questions that share an
     * id share one entry.
     */
    public void initResponseJson() throws JSONException {

       responseJson = new JSONObject();
        for (int i= 0;i<questions.size();i++){
            responseJson.put(((QuestionEntity)questions.get(i)).getQuestionId(),new JSONArray());
        }
    }
    public void clearResponseJson() {
        this.responseJson = null;
    }


    public JSONObject getAnswerObject(String questionId) throws JSONException {
        // Returns null both when no answers were ever stored and when this question has none.
        if (answerJson == null) return null;
        if (answerJson.has(questionId))
            return answerJson.getJSONObject(questionId);
        else
            return null;
    }

    public void putAnswer(String questionId, JSONObject answerObject) throws JSONException {
        // The store is created on first use, so putAnswer works without setAnswerJson. An existing
        // answer for the same id is replaced.
        if (answerJson == null) answerJson = new JSONObject();

        answerJson.put(questionId, answerObject);
    }
    public void removeAnswer(String questionId)  {
        // Removing from a missing store, or removing an absent id, does nothing.
        if (answerJson == null) return;
        if (answerJson.has(questionId)){
            answerJson.remove(questionId);
        }
    }


    public static ExamSession createInstance(){
        // References obtained earlier still point to the old session, which can no longer be
        // reached through getInstance.
        if ( instance !=null) instance = null;
        instance = new ExamSession();
        return instance;
    }

    public static ExamSession getInstance(){
        if(instance==null) instance = new ExamSession();
        return instance;
    }



    public void setTestId(String testId){
        this.testId = testId;
    }

    public String getTestId(){
        return testId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }


    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean hasSectionCounters() {
        return sectionCounters !=null && sectionCounters.size() > 0;
    }

    public void updateCounter(String section, boolean increment) {
        // Missing counters, an empty section name, or a name with no exact match all leave every
        // count unchanged.
        if (!hasSectionCounters()) return;

        if (section == null || section.isEmpty()) return;

        QuizSection counter = null;

        for (QuizSection c : this.sectionCounters) {
            if (c.getName().equals(section)) {
                counter = c;
                break;
            }
        }

        if (counter != null) {
            // Counts move by one per call. For a count of 2, increment gives 3 and decrement gives
            // 1.
            int newVal = counter.getCount();

            if (increment) {
                newVal += 1;
                counter.setCount(newVal);

            } else {
                newVal -= 1;
                counter.setCount(newVal);
            }
        }
    }


    public void setCurrentSection(String currentSection) {
        this.currentSection = currentSection;
    }

    public String getCurrentSection() {
        return currentSection;
    }

    public void release(){
        // Acts only while a shared session exists. The question list is cleared in place, so the
        // list object given to setQuestions is also emptied for its caller.
        if(instance !=null){
            this.questions.clear();
            this.responseJson = null;
            instance = null;

        }
    }


    public void setQuestions(ArrayList questions) {
        this.questions = questions;
    }

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    /**
     * Reports 0 for a null list, which setQuestions can store.
     */
    public int getQuestionCount(){
        if(this.questions !=null)
            return this.questions.size();

        return 0;
    }
    public String getExamName() {
        return examName;
    }
    public void setExamName(String examName) {
        this.examName = examName;
    }
    public boolean isReviewing() {
        return reviewing;
    }
    public void setReviewing(boolean reviewing) {
        this.reviewing = reviewing;
    }
    public String getTestTitle() {
        return testTitle;
    }
    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }
    public void clearQuestions(){
        // Clears in place, which also empties the list object passed to setQuestions.
        if(questions !=null){
            this.questions.clear();
        }
    }
    public int findQuestionIndex(String group){
        // Grouping follows sectionView: section names when it is set, objectives otherwise. Names
        // compare ignoring case, and the first match wins; -1 means no match.
        boolean sectionBased = this.isSectionView();
        String groupName;
        for(int i=0;i<this.questions.size();i++){
            groupName = sectionBased ? ((QuestionEntity)questions.get(i)).getSection():((QuestionEntity)questions.get(i)).getObjective();
            if(groupName.equalsIgnoreCase(group)){
                return i;
            }
        }
        return -1;
    }


    public int findFirstQuestionIndex(String section){
        // Relies on QuestionEntity's first-of-section flag rather than on list position, and
        // compares section names ignoring case.
        for(int i=0;i<this.questions.size();i++){
            if(((QuestionEntity)questions.get(i)).getSection().equalsIgnoreCase(section) && ((QuestionEntity)questions.get(i)).isFirstQuestionOfSection()){
                return i;
            }
        }
        return -1;
    }
    public int findLastQuestionIndex(String section){
        for(int i=0;i<this.questions.size();i++){
            if(((QuestionEntity)questions.get(i)).getSection().equalsIgnoreCase(section) && ((QuestionEntity)questions.get(i)).isLastQuestionOfSection()){
                return i;
            }
        }
        return -1;
    }
    public int getSectionQuestionCount(String section){
        // Assumes a section's questions lie together between its first and last flags. For first 3
        // and last 7 the count is 5; a section with no first question gives 0.
        int first = findFirstQuestionIndex(section);
        int last = findLastQuestionIndex(section);
        if(first == last && first !=-1){
            return 1;
        }else{
            return first == -1 ? 0: 1+ (last-first);
        }

    }



    public QuestionEntity getQuestion(int index){
        // Returns null only for a null or empty list. A bad index on a non-empty list throws
        // IndexOutOfBoundsException.
        if(questions !=null && questions.size() > 0) {
            return (QuestionEntity) questions.get(index);
        }
        else
            return null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    protected String sessionKey;

    public boolean isSectionView() {
        return sectionView;
    }

    public void setSectionView(boolean sectionView) {
        this.sectionView = sectionView;
    }

    private boolean sectionView;

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }

    public void setAnswerJson(JSONObject answerJson) {
        this.answerJson = answerJson;
    }

    public String getLastAnswer() {
        return lastAnswer;
    }

    public void setLastAnswer(String lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public String getCurrentQuestionId() {

        return currentQuestionId;
    }

    public void setCurrentQuestionId(String currentQuestionId) {
        this.currentQuestionId = currentQuestionId;
    }

    private JSONObject responseJson, answerJson, configJson;
    /**
     * Null until setSectionCounters runs. The setter takes a raw list, so its elements must be
     * QuizSection for the loops above to work.
     */
    private ArrayList<QuizSection> sectionCounters;

    public void setSectionCounters(ArrayList list) {

        this.sectionCounters = list;
    }
    public String getQuestionGroup(int index){
        // Uses the same section-or-objective choice as findQuestionIndex, so a group returned here
        // always finds a question there.
        if(this.sectionView){
            return ((QuestionEntity)questions.get(index)).getSection();
        }else {
            return ((QuestionEntity)questions.get(index)).getObjective();
        }

    }
}
