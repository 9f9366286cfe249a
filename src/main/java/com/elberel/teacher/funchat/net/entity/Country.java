/*
 * Country list entry that can also stand in as a section header row. getHeader returns the first
 * character of full, so the list can be grouped by initial letter.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class Country implements Serializable{
    private static final long serialVersionUID = 1L;

    public boolean isHeader;

    public String code;

    public String full;

    public Country(){}


    /**
     * Leaves code null; used for rows that carry only a label.
     */
    public Country(boolean isHeader, String full) {
        this.isHeader = isHeader;
        this.full = full;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean header) {
        isHeader = header;
    }

    /**
     * Returns "" for a null or empty full, otherwise its first char: "Japan" gives "J".
     */
    public String getHeader() {
        if (full == null || full.length() == 0) {
            return "";
        }

        return full.substring(0, 1);
    }

    @Override
    public String toString() {
        return "Country{" +
                "isHeader=" + isHeader +
                ", code='" + code + '\'' +
                ", full='" + full + '\'' +
                '}';
    }
}
