/*
 * Reply with a single is_blocked flag; the sample value is 0.
 */
package com.elberel.teacher.funchat.net.entity;

public class IsBlocked {
    /**
     * is_blocked : 0
     */
    public int is_blocked;
}
