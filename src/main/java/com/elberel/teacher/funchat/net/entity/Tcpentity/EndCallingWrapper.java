/*
 * Pairs an action name with its EndCalling data in one message.
 */
package com.elberel.teacher.funchat.net.entity.Tcpentity;

public class EndCallingWrapper {
    public EndCalling data;
    public String action;
}
