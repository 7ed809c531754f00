// Stand-in for the Umeng push SDK's agent (a push service): keeps this device's alias, one agent per app.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private final Context app;
    private String alias;

    private PushAgent(Context app) {
        this.app = app;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void addExclusiveAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        this.alias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, "alias " + alias + " (" + type + ") set");
            }
        });
    }

    public String getAlias() {
        return alias;
    }
}
