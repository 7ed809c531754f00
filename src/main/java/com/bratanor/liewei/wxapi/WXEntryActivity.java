/*
 * Handles WeChat SDK round trips for both login and sharing, and drives the follow-up login
 * requests. The static weChatLogin, weChatShare and weChatShareQuan send requests through the SDK
 * and set the static isWeChatShare flag. When WeChat returns to this activity, handleIntent reads
 * that flag to decide whether a success result carries an authorization code or just ends a share.
 * For login, onDataChanged chains the network replies in order: token, then user info, then the
 * app's third-party login. The fields access_token, open_id and union_id carry values between
 * these steps, and the activity stays open until the final result.
 */
package com.bratanor.liewei.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bratanor.library.cqx.utils.ToastUtils;
import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.R;
import com.bratanor.liewei.activity.login.BindingPhoneActivity;
import com.bratanor.liewei.activity.login.MainLoginActivity;
import com.bratanor.liewei.core.SystemParams;
import com.bratanor.liewei.http.NetworkHelper;
import com.bratanor.liewei.http.ReverseRegisterNetworkHelper;
import com.bratanor.liewei.http.UIDataListener;
import com.bratanor.liewei.modle.Account;
import com.bratanor.liewei.net.response.ResponseBean;
import com.bratanor.liewei.utils.UIUtils;
import com.bratanor.liewei.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements UIDataListener<ResponseBean>, IWXAPIEventHandler {

    private LieWeiApplication lwAc;
    private String access_token, open_id, union_id, headurl;
    /**
     * Static so that the value set by the static request methods reaches the activity instance
     * WeChat later starts; the last request sent decides how the next result is read.
     */
    private static boolean isWeChatShare = false;
    private NetworkHelper<ResponseBean> networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkHelper = new ReverseRegisterNetworkHelper(this);
        networkHelper.setUiDataListener(this);
        lwAc = (LieWeiApplication) getApplication();
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        lwAc.dismissProgress();
        // Dispatches the intent to onReq or onResp, which only log.
        WXAPIFactory.createWXAPI(this, SystemParams.WECHAT_APPID, true).handleIntent(intent, this);
        // The auth response is built from the extras for every result, including share results;
        // only its errCode and code are used here.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        // Success on a login result hands the one-time code to the application to exchange for a
        // token; the reply comes back through onDataChanged.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (!isWeChatShare) {
                lwAc.sendWeChatToken(networkHelper, resp.code);
            }
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.show(WXEntryActivity.this, "授权失败");
                lwAc.dismissProgress();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.show(WXEntryActivity.this, "取消授权");
                lwAc.dismissProgress();
                finish();
                break;
            // Login success keeps the activity open because the replies for the remaining steps
            // are delivered to it; a share success has nothing left to wait for.
            case BaseResp.ErrCode.ERR_OK:
                if (isWeChatShare) {
                    finish();
                }
                break;
            // Any other code closes the activity without a message.
            default:
                finish();
                break;
        }
    }

    public static void weChatLogin(Activity context) {
        isWeChatShare = false;
        IWXAPI api = WXAPIFactory.createWXAPI(context, SystemParams.WECHAT_APPID, true);
        api.registerApp(SystemParams.WECHAT_APPID);
        // Requires WeChat to be installed and to support the SDK API. Otherwise the pending
        // progress indicator is hidden and an alert replaces the request.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            api.registerApp(SystemParams.WECHAT_APPID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        } else {
            ((LieWeiApplication) context.getApplication()).dismissProgress();
            UIUtils.alertDialog(context, 1, "请确认您的微信APP已安装");
        }
    }

    /**
     * Shares a web page link to a single chat; weChatShareQuan is identical except for the target
     * scene.
     */
    public static void weChatShare(Context context, String title, String content, String url) {
        isWeChatShare = true;
        IWXAPI api = WXAPIFactory.createWXAPI(context, SystemParams.WECHAT_APPID, true);
        api.registerApp(SystemParams.WECHAT_APPID);
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            // An empty or null description falls back to a fixed app label.
            if (TextUtils.isEmpty(msg.description)) {
                msg.description = "猎位停车";
            }
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_logo_white);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request a distinct transaction string.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            UIUtils.alertDialog(context, 1, "请确认您的微信APP已安装");
        }
    }

    public static void weChatShareQuan(Context context, String title, String content, String url) {
        isWeChatShare = true;
        IWXAPI api = WXAPIFactory.createWXAPI(context, SystemParams.WECHAT_APPID, true);
        api.registerApp(SystemParams.WECHAT_APPID);
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            if (TextUtils.isEmpty(msg.description)) {
                msg.description = "猎位停车";
            }
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_logo_white);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            // Posting to the timeline is the only difference from weChatShare.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            UIUtils.alertDialog(context, 1, "请确认您的微信APP已安装");
        }
    }

    @Override
    public void onDataChanged(ResponseBean response, String urls) throws JSONException {
        // Every reply's data is parsed as JSON and then routed by the request URL it answers; a
        // missing key makes getString throw JSONException to the caller.
        JSONObject jb = new JSONObject(response.getData());
        if (urls.equals("https://api.weixin.qq.com/sns/oauth2/access_token")) {
            access_token = jb.getString("access_token");
            open_id = jb.getString("openid");
            // Both values must be non-empty before user info is requested with them.
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(open_id)) {
                lwAc.sendWeChatUserInfo(networkHelper, access_token, open_id);
            }
        } else if (urls.equals("https://api.weixin.qq.com/sns/userinfo")) {
            headurl = jb.getString("headimgurl");
            jb.getString("nickname");
            open_id = jb.getString("openid");
            union_id = jb.getString("unionid");
            // access_token is the field kept from the token step, so this check passes only if
            // that step ran first in this same instance. The application's current location is
            // sent as longitude, then latitude.
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(open_id) && !TextUtils.isEmpty(union_id)) {
                lwAc.sendbindIden(this, networkHelper, union_id, open_id, access_token, "1", String.valueOf(LieWeiApplication.mNowLatLng.longitude), String.valueOf(LieWeiApplication.mNowLatLng.latitude));
            }
        } else if (urls.equals("https://api.example/app-api/api/user/login_by_third_account.json")) {
            // The login screen is closed first, so neither result path returns the user to it.
            if (MainLoginActivity.mInstance != null) {
                MainLoginActivity.mInstance.finish();
                MainLoginActivity.mInstance = null;
            }
            // This code routes to the phone binding screen, which receives the three WeChat
            // identifiers instead of a saved account.
            if (response.getCode().equals(SystemParams.WEIXIN_BINDING)) {
                Intent intent = new Intent(this, BindingPhoneActivity.class);
                intent.putExtra("access_token", access_token);
                intent.putExtra("open_id", open_id);
                intent.putExtra("union_id", union_id);
                startActivity(intent);
                finish();
            } else {
                String user_info = jb.getString("user_info");
                Account accountInfo = JSON.parseObject(user_info, Account.class);
                // The account is stamped with the current app version before it is saved.
                accountInfo.setVersion(lwAc.getAppVersion(WXEntryActivity.this));
                Utility.saveAccount(WXEntryActivity.this, accountInfo);
                // Sets the push alias to the user id; the activity finishes only when this call
                // reports back, whether it succeeded or not.
                lwAc.mPushAgent.addExclusiveAlias(accountInfo.getUser_id(), "lieweiapp", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        finish();
                    }

                });
            }
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // No request types are handled.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "errcode_success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "errcode_cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "errcode_deny";
                break;
            default:
                result = "errcode_unknown";
                break;
        }
        Log.i("WeiXin", result);
    }


}
