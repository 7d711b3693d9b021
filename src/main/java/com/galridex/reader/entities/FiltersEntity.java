package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One choice of a player sheet (a caption track, a video quality): its label, its key (the
 * caption's or file's URL, "" for "off") and whether it is the current one.
 */
public class FiltersEntity implements Serializable {

    private String languageKey = "";
    private String label;
    private boolean checked;

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
