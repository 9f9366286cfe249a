/*
 * Reply carrying the server's current time in server_time.
 */
package com.elberel.teacher.funchat.net.entity;

public class CommonData {
    /**
     * server_time: 1472887156
     */

    public long server_time;
}
