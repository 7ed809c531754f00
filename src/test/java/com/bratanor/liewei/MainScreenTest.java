/*
 * Robolectric tests of the main screen's bottom tabs, publish sheet, start-up system data and
 * unread-message badge, each run against the stub server that AppLauncher.host sets up. signIn
 * writes accounts straight into preferences, so the app sees a signed-in user on its next read
 * without going through login. started pops the next started activity, so each call checks one new
 * start.
 */
package com.bratanor.liewei;

import static com.bratanor.liewei.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.liewei.activity.ui.RentMainActivity;
import com.bratanor.liewei.fragment.RentMapFragment;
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
    private ActivityController<RentMainActivity> controller;
    private RentMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the server, the fix and the static map centre start afresh.
        AppLauncher.host(app);
    }

    private void launch() throws Exception {
        controller = AppLauncher.launch(app);
        activity = controller.get();
    }

    static void signIn(String userId) {
        Account account = new Account();
        account.user_id = userId;
        account.nick_name = "小猎";
        account.mobile = "13805719001";
        // Writes through Utility, the same store the app reads its account from.
        Utility.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    private Fragment tab(int id) {
        // Tab fragments are tagged "fragment" plus the id of the tab's button.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment" + id);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing new was started; the short class name is relative to the package.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void startShowsTheMapTabThatWaitsForAFixAndStopsLocatingOnceClosed() throws Exception {
        // Clearing the last known location after host's simulated fix leaves the map tab with no
        // position at launch.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        signIn("10001");
        launch();
        assertTrue(tab(R.id.ll_carport).isVisible());
        tap(R.id.ll_peak_alternation);
        tap(R.id.iv_seek_help);
        // With no centre yet, seek help starts nothing, even for a signed-in user.
        assertNull(started());
        controller.pause().stop().destroy();
        // A second host resets the static centre and simulates a new fix; 100 idles give it two
        // seconds to arrive.
        AppLauncher.host(app);
        for (int i = 0; i < 100; i++) {
            AppLauncher.idle();
        }
        // Still null, so the destroyed screen left no listener that took the fix.
        assertNull(RentMapFragment.mCenterLatLng);
    }

    @Test
    public void tabsOtherThanTheMapNeedAnAccount() throws Exception {
        launch();
        for (int id : new int[]{R.id.ll_service, R.id.ll_mine, R.id.ll_message}) {
            tap(id);
            // Without an account, each of these tabs starts login instead of switching.
            assertEquals(".activity.login.MainLoginActivity", started());
        }
        AppLauncher.idle();
        assertTrue(tab(R.id.ll_carport).isVisible());

        signIn("10002");
        tap(R.id.ll_mine);
        waitFor(() -> tab(R.id.ll_mine) != null && tab(R.id.ll_mine).isVisible());
        assertFalse(tab(R.id.ll_carport).isVisible());
        // The mine tab shows the saved nickname and mobile on two lines.
        assertEquals("小猎\n13805719001", ((TextView) tab(R.id.ll_mine).getView()).getText().toString());
    }

    @Test
    public void publishNeedsAnAccountAndALocation() throws Exception {
        launch();
        tap(R.id.iv_publish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog object is clicked again later, so the activity reuses one sheet across
        // taps.
        dialog.findViewById(R.id.btn_total_rent).performClick();
        assertEquals(".activity.login.MainLoginActivity", started());
        assertFalse(dialog.isShowing());

        signIn("10002");
        // With no current position, the off-peak button only shows a toast saying the location
        // can't be got.
        LieWeiApplication.mNowLatLng = null;
        tap(R.id.iv_publish);
        dialog.findViewById(R.id.btn_letter).performClick();
        assertEquals("无法获取定位", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Once the simulated fix arrives, each button closes the sheet and starts its form with
        // the fix's coordinates and an address.
        waitFor(() -> LieWeiApplication.mNowLatLng != null);
        for (int id : new int[]{R.id.btn_total_rent, R.id.btn_letter}) {
            tap(R.id.iv_publish);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals((id == R.id.btn_letter ? "PublishPeakAlternation" : "PublishRentCarport") + " 30.2723 120.1637 杭州市延安路",
                    intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getDoubleExtra("lat", 0) + " "
                            + intent.getDoubleExtra("lng", 0) + " " + intent.getStringExtra("SearchAddress"));
        }
    }

    @Test
    public void systemDataPromptsTheUpdateAndShowsTheAd() throws Exception {
        // A latest version above the installed one, the alert flag on, and the ad switched on.
        ParkServer.sysDatas.fluentPut("a_latest_ver", "1.2").fluentPut("a_has_new_ver_alert", 1).put("ads_control", 1);
        launch();
        // The ad shows last, once the answer is handled.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        // The reported version is saved and the ad picture URL is stored on the application, and
        // the update prompt and the ad popup show together.
        assertEquals("1.2", Utility.getNewVersion(app));
        assertTrue(app.getAds_pic().endsWith("/img/ads.png"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.2", ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    private View dot() {
        // The badge is added as the last child of the message icon's parent; this returns null
        // until that happens.
        ViewGroup badged = (ViewGroup) activity.findViewById(R.id.iv_message).getParent();
        View last = badged.getChildAt(badged.getChildCount() - 1);
        return last instanceof BadgeView ? last : null;
    }

    @Test
    public void unreadMessagesShowTheDot() throws Exception {
        signIn("10001");
        launch();
        waitFor(() -> dot() != null && dot().isShown());
        assertTrue(dot().isShown());

        // Zero unread on the server hides the dot once the next resume fetches again.
        ParkServer.users.getJSONObject(0).put("unread_msg_count", 0);
        controller.pause().resume();
        waitFor(() -> !dot().isShown());
        assertFalse(dot().isShown());

        // Another code: its message, and no answer reaches the screen.
        ParkServer.users.getJSONObject(0).put("unread_msg_count", 2);
        signIn("99999");
        controller.pause().resume();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(dot().isShown());
    }
}
