package com.elberel.teacher.funchat.justtalk.mtc;

/**
 * 音视频模式
 */
public enum CallMode {
    /** 普通音视频模式 */
    COMMON,
    /** 课程音视频模式 */
    COURSE
}
