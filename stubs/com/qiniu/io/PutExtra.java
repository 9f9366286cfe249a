/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here (see IO). The app passes no
 * extra upload options, only null.
 */
package com.qiniu.io;

public class PutExtra {
}
