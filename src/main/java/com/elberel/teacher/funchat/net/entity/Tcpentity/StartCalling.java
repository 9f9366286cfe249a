package com.elberel.teacher.funchat.net.entity.Tcpentity;

/**
 * The sample below sends cid as the string "8", although this field is a long.
 */
public class StartCalling {
    public long cid;
    public String token;
    public String type;
    public int user_id;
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
