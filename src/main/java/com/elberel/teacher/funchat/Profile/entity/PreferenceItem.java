package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

/**
 * One pickable preference. selected is 1 when the teacher has picked it, 0 when not.
 */
public class PreferenceItem implements Serializable {
    private int id;
    private String name;
    private int selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected == 1;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
