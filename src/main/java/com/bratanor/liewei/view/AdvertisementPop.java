/*
 * Popup showing the ad picture that the application holds; tapping the picture opens the ad link
 * in a viewer, and a close view dismisses the popup. The picture isn't loaded until setData is
 * called.
 */
package com.bratanor.liewei.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.R;
import com.nostra13.universalimageloader.core.ImageLoader;

// The system data's ad: a tap opens its link.
public class AdvertisementPop extends PopupWindow {
    private final Activity mActivity;
    private final ImageView mIvAd;

    public AdvertisementPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.advertisement_pop, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        mIvAd = (ImageView) getContentView().findViewById(R.id.iv_ad);
        mIvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from the application on each tap, so it follows the latest
                // stored value, not the one held at construction.
                String link = ((LieWeiApplication) mActivity.getApplication()).getAds_link_url();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                dismiss();
            }
        });
        getContentView().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData() {
        // Loads the application's current picture URL into the image through the shared
        // ImageLoader; call it after the ad fields are set.
        ImageLoader.getInstance().displayImage(((LieWeiApplication) mActivity.getApplication()).getAds_pic(), mIvAd);
    }
}
