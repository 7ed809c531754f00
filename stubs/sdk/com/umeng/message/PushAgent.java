// Stand-in for the Umeng push SDK's agent (a push service): keeps the alias, one agent per app.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private Context app;
    private String alias;

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new PushAgent();
            instance.app = app;
        }
        return instance;
    }

    public void addExclusiveAlias(String alias, String type, final UTrack.ICallBack callBack) {
        this.alias = alias;
        // Always reports success with no server call; the real agent registers the alias remotely
        // and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, "alias set");
            }
        });
    }

    public String getAlias() {
        return alias;
    }
}
