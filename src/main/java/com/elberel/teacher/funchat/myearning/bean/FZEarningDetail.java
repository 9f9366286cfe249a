/*
 * Serializable record of one earning entry, with string fields for type, target, amount and
 * avatar, and a numeric create_time.
 */
package com.elberel.teacher.funchat.myearning.bean;

import java.io.Serializable;

public class FZEarningDetail implements Serializable {
    public String type;
    public String object_type;
    public String to_type;
    public String id;
    public String amount;
    public long create_time;
    public String description;
    public String avatar_url;
    public String avatar_uid;
}
