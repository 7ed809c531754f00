/*
 * Robolectric tests of the map tab against the stub server's carport rows: markers around the
 * first fix, marker details and calls, reloading after a drag, the paged list, the off-peak
 * filter, search and recentring. Expected values are worked out from ParkServer.carports with the
 * map SDK's own distance, so they follow whatever rows the server holds. Each test starts from
 * setUp's launched screen with markers already drawn.
 */
package com.bratanor.liewei;

import static com.bratanor.liewei.AppLauncher.idle;
import static com.bratanor.liewei.AppLauncher.label;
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
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Activity activity;
    private BaiduMap map;
    private View mapView;

    @Before
    public void setUp() throws Exception {
        AppLauncher.host(RuntimeEnvironment.getApplication());
        activity = AppLauncher.launch(RuntimeEnvironment.getApplication()).get();
        map = AppLauncher.map(activity);
        mapView = activity.findViewById(R.id.rent_map_view);
        // The tests assume the first load is done, so setUp waits for markers.
        waitFor(() -> !map.getMarkers().isEmpty());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Events carry time 0, with x and y in the view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float fromY, float toY) {
        // Down, a halfway move, the final move and up, all at x 100, so the motion is vertical
        // only.
        touch(view, MotionEvent.ACTION_DOWN, 100, fromY);
        touch(view, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, 100, toY);
        touch(view, MotionEvent.ACTION_UP, 100, toY);
    }

    private double radius() {
        // Distance from the map centre to the screen's top-left corner, the radius at which the
        // expected marker set is cut.
        return DistanceUtil.getDistance(map.getMapStatus().target, map.getProjection().fromScreenLocation(new Point(0, 0)));
    }

    private static double distance(LatLng centre, Object row) {
        return DistanceUtil.getDistance(centre, new LatLng(((JSONObject) row).getDoubleValue("lat"), ((JSONObject) row).getDoubleValue("lng")));
    }

    // The carports within radius of the share type (2 all, 1 peak), nearest first, as "name ¥price/unit".
    private static List<String> carports(LatLng centre, double radius, int shareType) {
        List<String> rows = new ArrayList<>();
        // shareType 2 keeps every row; any other value keeps only rows with share_type 1. The unit
        // is picked by index from a string whose index 0 is a space, so unit_type 1 to 3 give
        // hour, day and month as in UIUtils.
        ParkServer.carports.stream().filter(row -> (shareType == 2 || ((JSONObject) row).getIntValue("share_type") == 1) && distance(centre, row) <= radius)
                .sorted((a, b) -> Double.compare(distance(centre, a), distance(centre, b))).forEach(row -> rows.add(((JSONObject) row).getString("location_name")
                        + " ¥" + ((JSONObject) row).getString("amount") + "/" + " 时天月".charAt(((JSONObject) row).getIntValue("unit_type"))));
        return rows;
    }

    private static JSONObject carportAt(LatLng position) {
        // The row lying within 1 m of the position; get() throws when there is none, and the test
        // fails.
        return (JSONObject) ParkServer.carports.stream().filter(row -> distance(position, row) < 1).findFirst().get();
    }

    private Set<String> markers() {
        Set<String> texts = new HashSet<>();
        // Joins each marker's carport name with its label; as a set, order and duplicates are
        // ignored.
        map.getMarkers().forEach(marker -> texts.add(carportAt(marker.getPosition()).getString("location_name") + " " + label(marker)));
        return texts;
    }

    private ListView list() {
        return ((PullToRefreshListView) activity.findViewById(R.id.rent_list)).getRefreshableView();
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        // Positions 0 and count - 1 are left out, so only the carport rows between them are read;
        // each row view is built fresh from the adapter.
        for (int i = 1; i < list().getCount() - 1; i++) {
            View row = list().getAdapter().getView(i, null, list());
            texts.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_amount));
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String centre() {
        // Latitude and longitude to four places and the zoom rounded, matching the fix-centred
        // strings the tests expect.
        return String.format("%.4f,%.4f %.0f", map.getMapStatus().target.latitude, map.getMapStatus().target.longitude, map.getMapStatus().zoom);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstFixCentresTheMapAndDrawsTheCarportsAround() {
        // The first fix centres the map at zoom 15, and the markers match the rows of every share
        // type within radius.
        assertEquals("30.2723,120.1637 15", centre());
        assertEquals(new HashSet<>(carports(map.getMapStatus().target, radius(), 2)), markers());
    }

    @Test
    public void markerTapShowsTheCarportAndItsCall() {
        Marker marker = map.getMarkers().get(0);
        JSONObject carport = carportAt(marker.getPosition());
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        // The tap goes 3 px above the point where the marker is projected.
        touch(mapView, MotionEvent.ACTION_DOWN, point.x, point.y - 3);
        touch(mapView, MotionEvent.ACTION_UP, point.x, point.y - 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        assertTrue(shown.isShown());
        // The chosen marker's label turns white while its dialog is open and loses the white once
        // the dialog is dismissed.
        assertEquals(Color.WHITE, ((TextView) marker.getIcon().getView()).getCurrentTextColor());
        assertEquals(carport.getString("location_name") + " " + label(marker) + " " + (carport.getIntValue("share_type") == 1 ? "合租" : "整租"),
                text(shown, R.id.tv_name) + " " + text(shown, R.id.tv_amount) + " " + text(shown, R.id.tv_unit_type));
        // A distance in m or km as LocationUtils formats it, a dot, then more text.
        assertTrue(text(shown, R.id.tv_desc).matches("[0-9.]+k?m·.+"));
        dialog.dismiss();
        idle();
        assertNotEquals(Color.WHITE, ((TextView) marker.getIcon().getView()).getCurrentTextColor());

        // The dismissed dialog's views still take clicks; the detail needs an account, then opens
        // with the carport id.
        dialog.findViewById(R.id.rl_dialog).performClick();
        assertEquals(".activity.login.MainLoginActivity", started().getComponent().getShortClassName());
        signIn("10001");
        dialog.findViewById(R.id.rl_dialog).performClick();
        assertEquals(carport.getString("id"), started().getStringExtra("id"));

        dialog.findViewById(R.id.tv_call).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("呼叫:" + carport.getString("mobile"), text(ask.getWindow().getDecorView(), android.R.id.message));
        // Confirming the call prompt starts a dial intent for the carport's number; filterEquals
        // compares action and data but not extras.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + carport.getString("mobile"))).filterEquals(started()));
    }

    @Test
    public void dragReloadsTheMarkersForTheNewCentre() {
        View loading = activity.findViewById(R.id.iv_loading);
        // A travel of exactly 5 px is a tap.
        touch(mapView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(mapView, MotionEvent.ACTION_UP, 23, 24);
        // 3 and 4 px make a 5 px travel, so the loading view stays gone.
        assertEquals(View.GONE, loading.getVisibility());

        drag(mapView, 100, 400);
        // A 300 px drag shows the loading view at once.
        assertEquals(View.VISIBLE, loading.getVisibility());
        LatLng centre = map.getMapStatus().target;
        // The expected set is taken from the centre after the drag, before the reload finishes.
        Set<String> around = new HashSet<>(carports(centre, radius(), 2));
        waitFor(() -> !loading.isShown() && markers().equals(around));
        assertEquals(around, markers());
    }

    @Test
    public void listPagesByDistanceAndOpensRows() {
        tap(R.id.iv_rent_list);
        // Every carport by distance: a radius of 1e9 m leaves none out.
        List<String> all = carports(map.getMapStatus().target, 1e9, 2);
        waitFor(() -> rows().size() == 15);
        // The first page holds 15 rows, nearest first.
        assertEquals(all.subList(0, 15), rows());
        // Scrolled to its end, the list loads the page after its last row.
        View pull = activity.findViewById(R.id.rent_list);
        for (int i = 0; i < 40 && list().canScrollList(1); i++) {
            drag(pull, 300, 50);
        }
        // One more pull at the end loads the next page, which adds the one remaining row, 16 in
        // all.
        drag(pull, 300, 50);
        waitFor(() -> rows().size() == 16);
        assertEquals(all, rows());
        // The all-rent tab reloads from the first page.
        tap(R.id.ll_all_rent);
        waitFor(() -> rows().size() != 16);
        assertEquals(all.subList(0, 15), rows());
        drag(pull, 300, 50);
        waitFor(() -> rows().size() == 16);
        tap(R.id.iv_rent_list);
        // Closing and reopening the list also resets it to the first page.
        tap(R.id.iv_rent_list);
        waitFor(() -> rows().size() != 16);
        assertEquals(all.subList(0, 15), rows());

        signIn("10001");
        // Position 1 is the first carport row, which is the nearest carport.
        list().performItemClick(null, 1, 1);
        assertEquals(carportAt(new LatLng(30.2704, 120.1668)).getString("id"), started().getStringExtra("id"));

        // With the server's rows cleared, a pull-down refresh from the top shows the no-data view.
        ParkServer.carports.clear();
        for (int i = 0; i < 40 && list().canScrollList(-1); i++) {
            drag(pull, 50, 300);
        }
        drag(pull, 50, 300);
        waitFor(() -> activity.findViewById(R.id.rl_no_data).isShown());
        assertEquals("没有数据", text(activity.getWindow().getDecorView(), R.id.tv_content));

        tap(R.id.iv_rent_list);
        // Closing the list shows the map again, whose reload now finds no carports.
        assertFalse(activity.findViewById(R.id.rl_list).isShown());
        waitFor(() -> map.getMarkers().isEmpty());
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void peakShowsOnlyPeakCarportsOnTheMapOrInTheList() {
        LatLng centre = map.getMapStatus().target;
        tap(R.id.ll_peak_alternation);
        // Only rows with share_type 1 within radius stay on the map.
        Set<String> peak = new HashSet<>(carports(centre, radius(), 1));
        waitFor(() -> markers().equals(peak));
        assertEquals(peak, markers());

        tap(R.id.iv_rent_list);
        waitFor(() -> !rows().isEmpty());
        // The list gives every peak row by distance, not only those within radius.
        assertEquals(carports(centre, 1e9, 1), rows());
    }

    private SearchActivity search(String text) {
        tap(R.id.iv_search);
        // Search is started for a result; a separate activity is built from that intent so the
        // test can type into it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.btn_search).performClick();
        return search;
    }

    private void answer(SearchActivity search) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Hands the search activity's result code and data back to the map screen as its result.
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchRecentresOnThePlaceFoundOrOnTheDevice() {
        search("");
        // Empty text only shows a toast; an unknown place shows a toast once the lookup answers.
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        search("没有这个地方");
        waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());

        SearchActivity search = search("城站");
        // A found place finishes the search, and its result recentres the map at zoom 15.
        waitFor(search::isFinishing);
        answer(search);
        assertEquals("30.2437,120.1787 15", centre());

        search = search("");
        // The my-location button returns the device's fix as the new centre.
        search.findViewById(R.id.btn_my_location).performClick();
        answer(search);
        assertEquals("30.2723,120.1637 15", centre());
    }

    @Test
    public void resetRecentresOnTheDevice() {
        drag(mapView, 100, 400);
        assertNotEquals("30.2723,120.1637 15", centre());
        // Reset moves the centre back to the fix at once.
        tap(R.id.iv_reset);
        assertEquals("30.2723,120.1637 15", centre());
        // Waiting for the loading view to hide lets the reload that follows finish inside the
        // test.
        waitFor(() -> !activity.findViewById(R.id.iv_loading).isShown());
    }

    @Test
    public void seekHelpHandsOnTheCentreAndItsAddress() {
        tap(R.id.iv_seek_help);
        assertEquals(".activity.login.MainLoginActivity", started().getComponent().getShortClassName());
        signIn("10001");
        // The centre's address arrives later, so the test waits for it before tapping again.
        waitFor(() -> "延安路500号".equals(LieWeiApplication.mCentAddress));
        tap(R.id.iv_seek_help);
        Intent intent = started();
        assertEquals(".activity.ui.PublishNeedCarport", intent.getComponent().getShortClassName());
        // The need-carport form gets the centre's coordinates and its address.
        assertEquals("30.2723 120.1637 延安路500号", intent.getDoubleExtra("lat", 0) + " " + intent.getDoubleExtra("lng", 0) + " " + intent.getStringExtra("address"));
    }
}
