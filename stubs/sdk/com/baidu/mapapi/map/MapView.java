// Stand-in for the Baidu map SDK's MapView (a renderer): marker icons on a plain background.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private boolean laidOut;
    private float downX, downY, lastX, lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Placeholder children: map surface, logo, zoom control, scale.
        for (int i = 0; i < 4; i++) {
            addView(new View(context));
        }
        setBackgroundColor(0xFFEDEAE2);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.clear();
    }

    public void showScaleControl(boolean show) {
        getChildAt(getChildCount() - 1).setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
        // onMapLoaded fires once, posted after the first layout with a non-empty size, not when
        // Baidu's tiles finish loading.
        if (!laidOut && right > left && bottom > top) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedCallback != null) {
                        map.mapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Marker marker : map.getMarkers()) {
            canvas.drawBitmap(marker.getIcon().bitmap, null, iconBounds(marker), null);
        }
    }

    private Rect iconBounds(Marker marker) {
        Bitmap icon = marker.getIcon().bitmap;
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        int left = point.x - icon.getWidth() / 2;
        return new Rect(left, point.y - icon.getHeight(), left + icon.getWidth(), point.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            // Every move pans, even with two fingers down; Baidu's map pinch-zooms instead.
            case MotionEvent.ACTION_MOVE:
                // The point under the finger stays under it.
                map.apply(new MapStatus.Builder().target(map.getProjection()
                        .fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY))).build());
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the topmost marker's icon.
                List<Marker> markers = map.getMarkers();
                for (int i = markers.size() - 1; i >= 0 && Math.hypot(x - downX, y - downY) < 10; i--) {
                    if (map.markerClickListener != null && iconBounds(markers.get(i)).contains((int) x, (int) y)) {
                        map.markerClickListener.onMarkerClick(markers.get(i));
                        break;
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
