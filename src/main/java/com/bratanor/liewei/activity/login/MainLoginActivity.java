/*
 * A one-button sign-in screen. The click shows a progress dialog stored on the application, so it
 * can later be closed through dismissProgress, then calls WXEntryActivity.weChatLogin.
 */
package com.bratanor.liewei.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.wxapi.WXEntryActivity;

// Signs in with WeChat; mInstance is set while it is open, so the sign-in can close it.
public class MainLoginActivity extends Activity {
    public static MainLoginActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Button weChat = new Button(this);
        weChat.setText("微信登录");
        weChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LieWeiApplication) getApplication()).mProgressDialog = ProgressDialog.show(MainLoginActivity.this, null, "正在登录...");
                WXEntryActivity.weChatLogin(MainLoginActivity.this);
            }
        });
        setContentView(weChat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer instance opened before
        // this one is destroyed keeps its own.
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
