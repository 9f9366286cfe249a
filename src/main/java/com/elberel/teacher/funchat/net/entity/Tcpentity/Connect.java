package com.elberel.teacher.funchat.net.entity.Tcpentity;

/**
 * Payload of the connect action. ConnectWrapper pairs it with the action name.
 */
public class Connect {
    public String token;
    public String type;
}

/**
 * "{
 "action": "connect",
 "data": {
 "token": "default token 8997702",
 "type": "default type"
 }
 }"
 */
