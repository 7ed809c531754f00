/*
 * Text helpers for carport displays: price labels, owner, type and share labels, a shared
 * image-loading option and a plain message box.
 */
package com.bratanor.liewei.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bratanor.liewei.net.response.RentMapResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UIUtils {
    /**
     * One options object for head pictures, cached in memory and on disk and shared by every
     * display call.
     */
    public static final DisplayImageOptions option_head = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Maps unit_type to the price unit: 1 hour, 2 day, and any other value, 0 included, month.
     */
    private static String unit(int unit_type) {
        switch (unit_type) {
            case 1:
                return "时";
            case 2:
                return "天";
            default:
                return "月";
        }
    }

    // A marker's price label, such as "¥5/时".
    public static String rentType(RentMapResponse rent) {
        return "¥" + rent.getAmount() + "/" + unit(rent.getUnit_type());
    }

    public static String rentTypeColor(int unit_type, String amount) {
        // Same shape as rentType, but with the ¥ and the amount wrapped in a font tag coloured
        // #FF6600.
        return "<font color='#FF6600'>¥" + amount + "</font>/" + unit(unit_type);
    }

    public static void setCarportProperty(TextView identityView, int identity, TextView carportTypeView, int carport_type,
                                          TextView shareTypeView, int share_type) {
        // Only the value 1 picks the first label; any other number, including 0, picks the second.
        identityView.setText(identity == 1 ? "业主" : "租户");
        carportTypeView.setText(carport_type == 1 ? "固定车位" : "非固定车位");
        shareTypeView.setText(share_type == 1 ? "合租" : "整租");
    }

    public static void alertDialog(Context context, int type, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
    }
}
