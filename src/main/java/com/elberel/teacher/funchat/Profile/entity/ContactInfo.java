/*
 * Holds a teacher's contact accounts as four nullable strings with plain getters and setters. It
 * implements Serializable, so the whole object can travel between screens as an Intent or Bundle
 * extra.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

/**
 * The teacher's contact accounts, sent and read as {"skype","facebook","wechat","other"}.
 */
public class ContactInfo implements Serializable {
    private String skype;
    private String facebook;
    private String wechat;
    /**
     * Read and written through getOtheraccount and setOtheraccount, whose names differ from the
     * field's name.
     */
    private String other;

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getOtheraccount() {
        return other;
    }

    public void setOtheraccount(String otheraccount) {
        this.other = otheraccount;
    }
}
