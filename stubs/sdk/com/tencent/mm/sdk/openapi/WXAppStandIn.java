// Stand-in for the WeChat app: answers each request by starting the caller's .wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAppStandIn implements IWXAPI {
    // A sign-in code names the device's WeChat user (system property wechat.openid).
    public static final String CODE_PREFIX = "wxcode_";
    public static BaseReq lastReq;
    private final Context context;

    WXAppStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        String packageName = context.getPackageName();
        // Every request succeeds at once with ERR_OK and no transaction, while the real app
        // answers only after the user acts and can return a cancel or denial.
        Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(BaseResp.KEY_TYPE, req.getType())
                .putExtra(BaseResp.KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(SendAuth.Resp.KEY_CODE, CODE_PREFIX + System.getProperty("wechat.openid", "o6_liewei_user1"));
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(BaseResp.KEY_TYPE)) {
            return false;
        }
        Bundle extras = intent.getExtras();
        handler.onResp(extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE ? new SendAuth.Resp(extras) : new SendMessageToWX.Resp(extras));
        return true;
    }
}
