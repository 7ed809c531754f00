/*
 * Turns an epoch-millisecond time into a Chinese relative label based on the whole minutes
 * elapsed. From 30 days on, it falls back to a yyyy-MM-dd date.
 */
package com.bratanor.library.cqx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUitlYY {

    /** The time (epoch milliseconds) as text relative to now; older than 30 days, the date. */
    public static String getOnlineTimeString(long time) {
        // Integer division floors each unit: 90 minutes gives 1 hour, and 1500 minutes gives 1
        // day. A future time yields negative minutes and so "just now".
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
