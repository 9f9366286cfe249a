package com.welvonor.publicutils.log.task;

/**
 * Where AppLog writes a line.
 */
public enum LOG_OUTPUT_TYPE {
    /** Both to logcat and to the day's file in FilePathUtils.getLogPath(). */
    FILE_LOGCAT
}
