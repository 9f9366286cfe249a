package com.welvonor.publicutils.thirdparty.loginshare.net;

import com.google.gson.Gson;

public class JsonUtil {
    /** One shared Gson for the platform helpers' JSON. */
    public static Gson gson = new Gson();
}
