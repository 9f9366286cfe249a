package com.britevan.smsoverxmpp;

final public class R {
    private R() {}
}
