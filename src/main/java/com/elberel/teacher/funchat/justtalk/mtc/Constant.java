/*
 * Holds shared string key constants, so code writing and reading a key spells it identically.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

public class Constant {
    public static final String COURSE_ID  = "course_id";
    public static final String PEER_AVAR  = "peer_avatar";
    public static final String REMAIN_TIME  = "remain_time";
}
