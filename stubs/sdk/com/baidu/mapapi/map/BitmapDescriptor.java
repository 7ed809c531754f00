// Stand-in for the Baidu map SDK's BitmapDescriptor: a view drawn into a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {
    private final View view;
    final Bitmap bitmap;

    BitmapDescriptor(View view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    public View getView() {
        return view;
    }
}
