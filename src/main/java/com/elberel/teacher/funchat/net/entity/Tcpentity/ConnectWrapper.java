package com.elberel.teacher.funchat.net.entity.Tcpentity;

/**
 * action names the message, as connect does in the sample below. data carries the token and type.
 */
public class ConnectWrapper {
    public Connect data;
    public String action;
}

/**
 *    "{
 "action": "connect",
 "data": {
 "token": "default token 8997702",
 "type": "default type"
 }
 }"
 */
