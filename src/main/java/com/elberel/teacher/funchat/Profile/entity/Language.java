/*
 * Serializable record of one language entry for a teacher: numeric ids, a numeric language code
 * and level, and their display strings. toString prints all six fields for logging.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

public class Language implements Serializable {
    public int tch_lang_id;
    public int tch_id;
    public int lang;
    public int level;
    public String lang_str;
    public String level_str;

    @Override
    public String toString() {
        return "Language{" +
                "tch_lang_id=" + tch_lang_id +
                ", tch_id=" + tch_id +
                ", lang=" + lang +
                ", level=" + level +
                ", lang_str='" + lang_str + '\'' +
                ", level_str='" + level_str + '\'' +
                '}';
    }

}
