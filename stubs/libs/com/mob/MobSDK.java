/*
 * Stand-in for MobSDK (com.mob, the Mob SDK core), which no registry here serves.
 * Written from how this app calls it: MobSDK.init(Context) in the Application. There is no remote
 * service behind this stand-in (see cn.smssdk.SMSSDK), so init only notes the call in the log.
 */
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    public static void init(Context context) {
        Log.i("MobSDK", "init for " + context.getPackageName());
    }
}
