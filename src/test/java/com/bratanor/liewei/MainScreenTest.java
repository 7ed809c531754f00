package com.bratanor.liewei;

import static com.bratanor.liewei.AppLauncher.launch;
import static com.bratanor.liewei.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.liewei.activity.ui.RentMainActivity;
import com.bratanor.liewei.modle.Account;
import com.bratanor.liewei.utils.Utility;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final LieWeiApplication app = (LieWeiApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ParkServer.load();
        AppLauncher.host(app);
    }

    static void signIn(String userId) {
        Account account = new Account();
        account.user_id = userId;
        account.nick_name = "小猎";
        Utility.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    private static Fragment tab(RentMainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment" + id);
    }

    private String started(RentMainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void startShowsTheMapTab() throws Exception {
        RentMainActivity activity = AppLauncher.<RentMainActivity>launch(app).get();
        assertTrue(tab(activity, R.id.ll_carport).isVisible());
    }

    @Test
    public void tabsOtherThanTheMapNeedAnAccount() throws Exception {
        RentMainActivity activity = AppLauncher.<RentMainActivity>launch(app).get();
        for (int id : new int[]{R.id.ll_service, R.id.ll_mine, R.id.ll_message}) {
            activity.findViewById(id).performClick();
            assertEquals(".activity.login.MainLoginActivity", started(activity));
        }
        AppLauncher.idle();
        assertTrue(tab(activity, R.id.ll_carport).isVisible());

        signIn("10002");
        activity.findViewById(R.id.ll_mine).performClick();
        waitFor(() -> tab(activity, R.id.ll_mine) != null && tab(activity, R.id.ll_mine).isVisible());
        assertFalse(tab(activity, R.id.ll_carport).isVisible());
        assertEquals("小猎\nnull", ((TextView) tab(activity, R.id.ll_mine).getView()).getText().toString());
        activity.findViewById(R.id.ll_carport).performClick();
        waitFor(() -> tab(activity, R.id.ll_carport).isVisible());
        assertFalse(tab(activity, R.id.ll_mine).isVisible());
    }

    @Test
    public void publishNeedsAnAccountAndALocation() throws Exception {
        RentMainActivity activity = AppLauncher.<RentMainActivity>launch(app).get();
        activity.findViewById(R.id.iv_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_total_rent).performClick();
        assertEquals(".activity.login.MainLoginActivity", started(activity));
        assertFalse(dialog.isShowing());

        signIn("10002");
        LieWeiApplication.mNowLatLng = null;
        activity.findViewById(R.id.iv_publish).performClick();
        dialog.findViewById(R.id.btn_letter).performClick();
        assertEquals("无法获取定位", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(activity));

        waitFor(() -> LieWeiApplication.mNowLatLng != null && LieWeiApplication.mNowAddress != null);
        for (int id : new int[]{R.id.btn_total_rent, R.id.btn_letter}) {
            activity.findViewById(R.id.iv_publish).performClick();
            assertTrue(dialog.isShowing());
            dialog.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(id == R.id.btn_letter ? "PublishPeakAlternation" : "PublishRentCarport", intent.getComponent().getClassName().replaceAll(".*\\.", ""));
            assertEquals(30.2723, intent.getDoubleExtra("lat", 0), 1e-9);
            assertEquals(120.1637, intent.getDoubleExtra("lng", 0), 1e-9);
            assertEquals("杭州市延安路", intent.getStringExtra("SearchAddress"));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void systemDataPromptsTheUpdateAndShowsTheAd() throws Exception {
        ParkServer.sysDatas.fluentPut("a_latest_ver", "1.2").fluentPut("a_has_new_ver_alert", 1).put("ads_control", 1);
        LieWeiApplication.mSystemInit = null;
        RentMainActivity activity = AppLauncher.<RentMainActivity>launch(app).get();
        waitFor(() -> LieWeiApplication.mSystemInit != null);
        assertEquals("1.2", Utility.getNewVersion(app));
        assertTrue(app.getAds_pic().endsWith("/img/ads.png"));
        assertEquals("发现新版本1.2", ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                ? ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString() : null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // The same version again: the update flag is used up, so no second prompt.
        ShadowDialog.getLatestDialog().dismiss();
        LieWeiApplication.mSystemInit = null;
        AppLauncher.<RentMainActivity>launch(app);
        waitFor(() -> LieWeiApplication.mSystemInit != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View dot(RentMainActivity activity) {
        ViewGroup badged = (ViewGroup) activity.findViewById(R.id.iv_message).getParent();
        return badged.getChildAt(badged.getChildCount() - 1) instanceof BadgeView ? badged.getChildAt(badged.getChildCount() - 1) : null;
    }

    @Test
    public void unreadMessagesShowTheDot() throws Exception {
        signIn("10001");
        ActivityController<RentMainActivity> controller = launch(app);
        RentMainActivity activity = controller.get();
        waitFor(() -> dot(activity) != null && dot(activity).isShown());
        assertTrue(dot(activity).isShown());

        ParkServer.users.getJSONObject(0).put("unread_msg_count", 0);
        controller.pause().resume();
        waitFor(() -> !dot(activity).isShown());
        assertFalse(dot(activity).isShown());

        // Another code than success: the server's message, and no answer reaches the screen.
        ParkServer.users.getJSONObject(0).put("unread_msg_count", 2);
        signIn("99999");
        controller.pause().resume();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(dot(activity).isShown());
    }
}
