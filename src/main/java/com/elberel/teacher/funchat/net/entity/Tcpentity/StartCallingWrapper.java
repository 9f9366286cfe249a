package com.elberel.teacher.funchat.net.entity.Tcpentity;

/**
 * action is "start_calls" in the sample below, and data holds the StartCalling payload.
 */
public class StartCallingWrapper {


    public StartCalling data;
    public String action;
}

/**
 * "{
 "action": "start_calls",
 "data": {
 "token": "default token 2227535",
 "type": "default type",
 "user_id": 2227535,
 "cid": "8"
 }
 }"
 */
