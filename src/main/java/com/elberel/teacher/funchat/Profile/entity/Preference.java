package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One group of /teacher/getpreferences: its name and the items a teacher can pick.
 */
public class Preference implements Serializable {
    private String name;
    private List<PreferenceItem> child;

    public String getName() {
        return name;
    }

    public List<PreferenceItem> getChild() {
        return child;
    }

    public void setChild(List<PreferenceItem> child) {
        this.child = child;
    }
}
