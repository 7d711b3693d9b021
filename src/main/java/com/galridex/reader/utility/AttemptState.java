package com.galridex.reader.utility;

/** Where the learner stands with an assessment: not started, started (can resume), or finished (may attempt again). */
public enum AttemptState {
    NOT_STARTED("NOT_STARTED"),
    STARTED("STARTED"),
    ATTEMPT_AGAIN("ATTEMPT_AGAIN");

    private final String value;

    AttemptState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
