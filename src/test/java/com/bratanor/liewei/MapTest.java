package com.bratanor.liewei;

import static com.bratanor.liewei.AppLauncher.label;
import static com.bratanor.liewei.AppLauncher.map;
import static com.bratanor.liewei.AppLauncher.waitFor;
import static com.bratanor.liewei.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bratanor.library.cqx.pulltorefresh.PullToRefreshListView;
import com.bratanor.liewei.activity.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Activity activity;
    private BaiduMap map;

    @Before
    public void setUp() throws Exception {
        ParkServer.load();
        AppLauncher.host(RuntimeEnvironment.getApplication());
        activity = AppLauncher.launch(RuntimeEnvironment.getApplication()).get();
        map = map(activity);
        waitFor(() -> !map.getMarkers().isEmpty());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, 100, fromY);
        touch(view, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, 100, toY);
        touch(view, MotionEvent.ACTION_UP, 100, toY);
    }

    private double radius() {
        return DistanceUtil.getDistance(map.getMapStatus().target, map.getProjection().fromScreenLocation(new Point(0, 0)));
    }

    /**
     * The carports of the share type (2 all, 1 peak) nearest first, each as "name ¥price/unit".
     */
    private static List<String> carports(LatLng centre, double radius, int shareType) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < ParkServer.carports.size(); i++) {
            JSONObject row = ParkServer.carports.getJSONObject(i);
            if ((shareType == 2 || row.getIntValue("share_type") == 1) && distance(centre, row) <= radius) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Double.compare(distance(centre, a), distance(centre, b)));
        List<String> texts = new ArrayList<>();
        for (JSONObject row : rows) {
            texts.add(row.getString("location_name") + " ¥" + row.getString("amount") + "/" + " 时天月".charAt(row.getIntValue("unit_type")));
        }
        return texts;
    }

    private static double distance(LatLng centre, JSONObject row) {
        return DistanceUtil.getDistance(centre, new LatLng(row.getDoubleValue("lat"), row.getDoubleValue("lng")));
    }

    private JSONObject carportAt(LatLng position) {
        for (int i = 0; i < ParkServer.carports.size(); i++) {
            if (distance(position, ParkServer.carports.getJSONObject(i)) < 1) {
                return ParkServer.carports.getJSONObject(i);
            }
        }
        return null;
    }

    private List<String> markers() {
        List<String> texts = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            texts.add(carportAt(marker.getPosition()).getString("location_name") + " " + label(marker));
        }
        return texts;
    }

    private ListView list() {
        return ((PullToRefreshListView) activity.findViewById(R.id.rent_list)).getRefreshableView();
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        ListView list = list();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_amount)).getText());
        }
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void firstFixCentresTheMapAndDrawsTheCarportsAround() throws Exception {
        MapStatus status = map.getMapStatus();
        assertEquals(30.2723, status.target.latitude, 1e-9);
        assertEquals(120.1637, status.target.longitude, 1e-9);
        assertEquals(15f, status.zoom, 0);
        List<String> expected = carports(status.target, radius(), 2);
        Collections.sort(expected);
        List<String> shown = markers();
        Collections.sort(shown);
        assertEquals(expected, shown);
        waitFor(() -> "延安路500号".equals(LieWeiApplication.mCentAddress));
        assertEquals("延安路500号", LieWeiApplication.mCentAddress);
    }

    @Test
    public void markerTapShowsTheCarportAndItsCall() throws Exception {
        Marker marker = map.getMarkers().get(0);
        JSONObject carport = carportAt(marker.getPosition());
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        View mapView = activity.findViewById(R.id.rent_map_view);
        touch(mapView, MotionEvent.ACTION_DOWN, point.x, point.y - 3);
        touch(mapView, MotionEvent.ACTION_UP, point.x, point.y - 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Color.WHITE, ((TextView) marker.getIcon().getView()).getCurrentTextColor());
        assertEquals(carport.getString("location_name"), text(dialog, R.id.tv_name));
        assertEquals(label(marker), text(dialog, R.id.tv_amount));
        assertTrue(text(dialog, R.id.tv_desc).matches("[0-9.]+k?m·.+"));
        assertEquals(carport.getIntValue("share_type") == 1 ? "合租" : "整租", text(dialog, R.id.tv_unit_type));
        dialog.dismiss();
        AppLauncher.idle();
        assertNotEquals(Color.WHITE, ((TextView) marker.getIcon().getView()).getCurrentTextColor());

        dialog.findViewById(R.id.rl_dialog).performClick();
        assertEquals(".activity.login.MainLoginActivity", started());
        signIn("10001");
        dialog.findViewById(R.id.rl_dialog).performClick();
        assertEquals(carport.getString("id"), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        dialog.findViewById(R.id.tv_call).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("呼叫:" + carport.getString("mobile"), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + carport.getString("mobile"), dial.getDataString());
    }

    @Test
    public void dragReloadsTheMarkersForTheNewCentre() throws Exception {
        View mapView = activity.findViewById(R.id.rent_map_view);
        View loading = activity.findViewById(R.id.iv_loading);
        // A travel of exactly 5 px is a tap.
        touch(mapView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(mapView, MotionEvent.ACTION_UP, 23, 24);
        assertEquals(View.GONE, loading.getVisibility());

        drag(mapView, 100, 400);
        assertEquals(View.VISIBLE, loading.getVisibility());
        LatLng centre = map.getMapStatus().target;
        assertEquals(30.2723 + 0.0112, centre.latitude, 0.001);
        waitFor(() -> loading.getVisibility() == View.GONE && markers().size() == carports(centre, radius(), 2).size());
        List<String> expected = carports(centre, radius(), 2);
        Collections.sort(expected);
        List<String> shown = markers();
        Collections.sort(shown);
        assertEquals(expected, shown);
    }

    @Test
    public void listPagesByDistanceAndOpensRows() throws Exception {
        activity.findViewById(R.id.iv_rent_list).performClick();
        List<String> all = carports(map.getMapStatus().target, 1e9, 2);
        waitFor(() -> rows().size() == 15);
        assertEquals(all.subList(0, 15), rows());

        View pull = activity.findViewById(R.id.rent_list);
        // Scrolled to its end, the list loads the page after its last row.
        for (int i = 0; i < 40 && list().canScrollList(1); i++) {
            drag(pull, 300, 50);
        }
        drag(pull, 300, 50);
        waitFor(() -> rows().size() == 16);
        assertEquals(all, rows());

        list().performItemClick(null, 1, 1);
        assertEquals(".activity.login.MainLoginActivity", started());
        signIn("10001");
        list().performItemClick(null, 1, 1);
        assertEquals(ParkServer.carports.stream().filter(row -> all.get(0).startsWith(((JSONObject) row).getString("location_name") + " "))
                .findFirst().map(row -> ((JSONObject) row).getString("id")).get(), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        ParkServer.carports.clear();
        for (int i = 0; i < 40 && list().canScrollList(-1); i++) {
            drag(pull, 50, 300);
        }
        drag(pull, 50, 300);
        waitFor(() -> activity.findViewById(R.id.rl_no_data).isShown());
        assertEquals("没有数据", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());

        activity.findViewById(R.id.iv_rent_list).performClick();
        assertFalse(activity.findViewById(R.id.rl_list).isShown());
        waitFor(() -> map.getMarkers().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void peakShowsOnlyPeakCarports() throws Exception {
        LatLng centre = map.getMapStatus().target;
        activity.findViewById(R.id.ll_peak_alternation).performClick();
        List<String> peak = carports(centre, radius(), 1);
        Collections.sort(peak);
        waitFor(() -> markers().size() == peak.size());
        List<String> shown = markers();
        Collections.sort(shown);
        assertEquals(peak, shown);

        activity.findViewById(R.id.iv_rent_list).performClick();
        waitFor(() -> !rows().isEmpty());
        assertEquals(carports(centre, 1e9, 1), rows());
        activity.findViewById(R.id.ll_all_rent).performClick();
        waitFor(() -> rows().size() == 15);
        assertEquals(carports(centre, 1e9, 2).subList(0, 15), rows());
    }

    @Test
    public void searchRecentresOnThePlaceFoundOrOnTheDevice() throws Exception {
        activity.findViewById(R.id.iv_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("没有这个地方");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());
        ((EditText) search.findViewById(R.id.et_search)).setText("城站");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(search::isFinishing);
        assertEquals(2002, shadowOf(search).getResultCode());
        shadowOf(activity).receiveResult(request.intent, 2002, shadowOf(search).getResultIntent());
        assertEquals(30.2437, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.1787, map.getMapStatus().target.longitude, 1e-9);

        activity.findViewById(R.id.iv_search).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        search.findViewById(R.id.btn_my_location).performClick();
        assertEquals(2003, shadowOf(search).getResultCode());
        shadowOf(activity).receiveResult(request.intent, 2003, null);
        assertEquals(30.2723, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void resetRecentresOnTheDevice() throws Exception {
        drag(activity.findViewById(R.id.rent_map_view), 100, 400);
        assertNotEquals(30.2723, map.getMapStatus().target.latitude, 1e-4);
        activity.findViewById(R.id.iv_reset).performClick();
        assertEquals(30.2723, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.1637, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void seekHelpHandsOnTheCentreAndItsAddress() throws Exception {
        activity.findViewById(R.id.iv_seek_help).performClick();
        assertEquals(".activity.login.MainLoginActivity", started());
        signIn("10001");
        waitFor(() -> "延安路500号".equals(LieWeiApplication.mCentAddress));
        activity.findViewById(R.id.iv_seek_help).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(".activity.ui.PublishNeedCarport", intent.getComponent().getShortClassName());
        assertEquals(30.2723, intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.1637, intent.getDoubleExtra("lng", 0), 1e-9);
        assertEquals("延安路500号", intent.getStringExtra("address"));
    }
}
