package com.evlatro.fun.xiaoehua.config;

public class Constants {
    /**
     * Where the identity SDK reports a finished recognition to the server.
     */
    public static final String urlNotify = "https://api.example:8443/Customer/IdentityNotify";
}
