/*
 * Robolectric tests that drive the app's WeChat sign-in and sharing without WeChat itself. setUp
 * hosts the application, fixes LieWeiApplication.mNowLatLng, builds MainLoginActivity and
 * registers a package named com.tencent.mm so the app finds WeChat installed. A test taps the
 * login screen or calls WXEntryActivity's share methods, reads the request kept in
 * WXAppStandIn.lastReq, then hands an intent to WXEntryActivity through answer as WeChat's reply.
 * Outcomes are read from the saved account, the push alias, started activities, toasts, dialogs
 * and the messages logged under the tag WeiXin.
 */
package com.bratanor.liewei;

import static com.bratanor.liewei.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bratanor.liewei.activity.login.MainLoginActivity;
import com.bratanor.liewei.utils.Utility;
import com.bratanor.liewei.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * The cast holds only while the test manifest names LieWeiApplication as the application
     * class; otherwise every test fails when it is built.
     */
    private final LieWeiApplication app = (LieWeiApplication) RuntimeEnvironment.getApplication();
    private MainLoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppLauncher.host(app);
        // The field is static, so each test resets it here rather than inheriting whatever an
        // earlier test left.
        LieWeiApplication.mNowLatLng = new LatLng(30.2723, 120.1637);
        login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * This clicks the first child of the content frame, so every test depends on that root view
     * being the control that starts WeChat sign-in.
     */
    private void tapWeChatLogin() {
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * The entry screen runs its full lifecycle on the given intent, and waitFor is given its
     * finishing check; callers read what it started or toasted only after that.
     */
    private static WXEntryActivity answer(Intent intent) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        waitFor(entry::isFinishing);
        return entry;
    }

    /**
     * Each message gets a trailing space, so messages a and b give "a b ", and no messages give an
     * empty string.
     */
    private static String logged() {
        StringBuilder results = new StringBuilder();
        ShadowLog.getLogsForTag("WeiXin").forEach(item -> results.append(item.msg).append(' '));
        return results.toString();
    }

    @Test
    public void signInSavesTheAccountAndClosesTheScreens() {
        tapWeChatLogin();
        // The cast fails if the tap sent any request other than a sign-in one.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAppStandIn.lastReq).scope);
        assertTrue(answer(shadowOf(login).getNextStartedActivity()).isFinishing());
        assertEquals("10001", Utility.getAccount(app).getUser_id());
        assertEquals("10001", PushAgent.getInstance(app).getAlias());
        assertTrue(login.isFinishing());
        assertEquals("errcode_success ", logged());
    }

    @Test
    public void aWeChatUserWithoutAnAccountBindsAPhone() {
        System.setProperty("wechat.openid", "o6_liewei_user2");
        tapWeChatLogin();
        // The property is cleared before answer runs, so only what happens during the tap can see
        // this openid.
        System.clearProperty("wechat.openid");
        Intent bind = shadowOf(answer(shadowOf(login).getNextStartedActivity())).getNextStartedActivity();
        assertEquals(".activity.login.BindingPhoneActivity", bind.getComponent().getShortClassName());
        // The three extras are joined into one string so that a failure shows all of them; isEmpty
        // being false requires a non-empty token.
        assertEquals("o6_liewei_user2 uni_liewei_2 false", bind.getStringExtra("open_id") + " " + bind.getStringExtra("union_id")
                + " " + bind.getStringExtra("access_token").isEmpty());
        assertNull(Utility.getAccount(app));
    }

    @Test
    public void aRefusedOrCancelledSignInClosesWithAToast() {
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            answer(new Intent().putExtra(BaseResp.KEY_TYPE, SendAuth.TYPE).putExtra(BaseResp.KEY_ERR_CODE, code));
            // ERR_USER_CANCEL is -2 in the WeChat SDK, so the first pass expects the cancel toast
            // and the ERR_AUTH_DENIED pass expects the other.
            assertEquals(code == -2 ? "取消授权" : "授权失败", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("errcode_cancel errcode_deny ", logged());
    }

    @Test
    public void withoutWeChatSignInAndShareAlert() {
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        tapWeChatLogin();
        // This is called straight after the failed sign-in, so the latest dialog checked below
        // belongs to the share; both alerts carry the same text.
        WXEntryActivity.weChatShare(login, "车位", "", "http://parkapp.example/share");
        // The login's progress, closed, then an alert for each.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("请确认您的微信APP已安装", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareSendsAWebPageToTheChatOrTheTimeline() {
        WXEntryActivity.weChatShare(login, "车位", "", "http://parkapp.example/share");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.lastReq;
        // The empty description comes out as 猎位停车, and scene 0 is the chat.
        assertEquals("0 车位 猎位停车 http://parkapp.example/share", req.scene + " " + req.message.title + " " + req.message.description
                + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        WXEntryActivity.weChatShareQuan(login, "车位", "附近车位", "http://parkapp.example/share");
        req = (SendMessageToWX.Req) WXAppStandIn.lastReq;
        // Scene 1 is the timeline, and a given description is kept.
        assertEquals("1 附近车位", req.scene + " " + req.message.description);
        // WeChat's answer closes the screen; no token is asked for.
        answer(shadowOf(login).getNextStartedActivity());
        // This holds only because no earlier step in this test showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
