/*
 * Payload of an end-calls message: cid, token, type and user_id.
 */
package com.elberel.teacher.funchat.net.entity.Tcpentity;

public class EndCalling {
    public long cid;
    public String token;
    public String type;
    public int user_id;
}
