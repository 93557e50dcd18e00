// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a hosted analytics
// service that no registry serves. It sends nothing: it only keeps the account id signed in.
package com.umeng.analytics;

public class MobclickAgent {

    private static volatile String sProfileId;

    private MobclickAgent() {
    }

    /** Records id as the signed-in account. */
    public static void onProfileSignIn(String id) {
        sProfileId = id;
    }

    /** Forgets the signed-in account. */
    public static void onProfileSignOff() {
        sProfileId = null;
    }
}
