/*
 * Keeps the signed-in account, the last reported version and a once-only update flag in shared
 * preferences, and builds the update prompt and recentres the map. Every read and write goes
 * through one private file, so the application and the activities see the same values. updateVer
 * reads the flag that saveOpenUpdate sets and clears it each time it shows the prompt.
 */
package com.bratanor.liewei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.bratanor.library.cqx.utils.ToastUtils;
import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.modle.Account;
import com.bratanor.liewei.net.response.SystemInit;

public class Utility {

    private static SharedPreferences preferences(Context context) {
        // Every caller uses the same private file, whatever Context it passes.
        return context.getSharedPreferences("liewei", Context.MODE_PRIVATE);
    }

    public static Account getAccount(Context context) {
        String account = preferences(context).getString("account", null);
        // Null when no account has been saved; otherwise the stored JSON is parsed back into an
        // Account.
        return account == null ? null : JSON.parseObject(account, Account.class);
    }

    public static void saveAccount(Context context, Account account) {
        // Overwrites any earlier account; apply() updates the in-memory values at once and writes
        // the file later.
        preferences(context).edit().putString("account", JSON.toJSONString(account)).apply();
    }

    public static String getNewVersion(Context context) {
        return preferences(context).getString("new_version", "");
    }

    public static void saveNewUVersion(Context context, String version) {
        preferences(context).edit().putString("new_version", version).apply();
    }

    // A newly reported version is asked for once, even where the alert isn't every time.
    public static void saveOpenUpdate(Context context) {
        preferences(context).edit().putBoolean("open_update", true).apply();
    }

    /**
     * Asks to update an older version as the alert flags or the saved flag say, or when checked by
     * hand; below the minimum version the app can't be used without updating.
     */
    public static void updateVer(final SystemInit systemInit, LieWeiApplication lwAc, final Activity activity, boolean byHand) throws PackageManager.NameNotFoundException {
        String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // forced means the installed version is below the minimum, newer that it is below the
        // latest. For example, installed 1.0 with minimum 0.9 and latest 1.2 gives forced false
        // and newer true.
        final boolean forced = compareVersion(installed, systemInit.getA_min_ver()) < 0;
        boolean newer = compareVersion(installed, systemInit.getA_latest_ver()) < 0;
        boolean alert = systemInit.getA_has_new_ver_alert() == 1 && (systemInit.getA_has_new_ver_alert_every_time() == 1
                || preferences(lwAc).getBoolean("open_update", false));
        // No prompt unless forced, or newer and either checked by hand or alerted; a check by hand
        // that finds nothing newer gets a toast saying the version is current.
        if (!forced && !(newer && (byHand || alert))) {
            if (byHand) {
                ToastUtils.show(activity, "已是最新版本");
            }
            return;
        }
        // Clearing the flag before showing means an alert that isn't every-time appears once per
        // saveOpenUpdate.
        preferences(lwAc).edit().putBoolean("open_update", false).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本" + systemInit.getA_latest_ver());
        builder.setMessage(forced ? "当前版本已不能使用，请更新后再用" : "是否更新到最新版本？");
        // A forced prompt can't be cancelled and has no later button, and its update button also
        // finishes the activity.
        builder.setCancelable(!forced);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(systemInit.getA_download())));
                if (forced) {
                    activity.finish();
                }
            }
        });
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private static int compareVersion(String a, String b) {
        // Compares the dot-separated parts as numbers, with a missing part counting as 0: "1.2"
        // equals "1.2.0", and "1.10" is above "1.9". A part that isn't a whole number makes
        // parseInt throw.
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    public static void setMapCenter(BaiduMap baiduMap, LatLng latLng, float zoom) {
        // Moves the map to the point at the given zoom in one status update.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(zoom).build()));
    }
}
