/*
 * Holds process-wide state and builds requests. onCreate prepares the image loader and push agent,
 * and static fields carry locations and system data between screens. Each send method posts a form
 * through the given NetworkHelper. Answers come back to that helper's listener together with the
 * request URL, which is how a screen tells them apart.
 */
package com.bratanor.liewei;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;
import com.bratanor.liewei.core.SystemParams;
import com.bratanor.liewei.http.NetworkHelper;
import com.bratanor.liewei.net.response.ResponseBean;
import com.bratanor.liewei.net.response.SystemInit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class LieWeiApplication extends Application {
    /**
     * Every request path below is appended to one of these three bases, and NetworkHelper may swap
     * the scheme and host.
     */
    private static final String PARKING_API = "https://api.parkapp.example/parking-api";
    private static final String CARPORT_API = "https://api.parking.example/app-api";
    private static final String USER_API = "https://api.example/app-api";

    // The device location and address, and the map centre and its address.
    public static LatLng mNowLatLng, mCentLatLng;
    public static String mNowAddress, mCentAddress;
    /**
     * Static, so it is null until some code assigns it, and it is shared by every screen.
     */
    public static SystemInit mSystemInit;

    public PushAgent mPushAgent;
    // Shown by the login screen while WeChat signs in.
    public ProgressDialog mProgressDialog;

    /**
     * Two sets of update settings, the second for the beta channel, each with a download link, a
     * minimum and latest version, and alert flags. They are stored through the setters below.
     */
    private String a_download, a_min_ver, a_latest_ver, a_download_beta, a_min_ver_beta, a_latest_ver_beta;
    private int a_has_new_ver_alert, a_has_new_ver_alert_every_time, a_has_new_ver_alert_beta, a_has_new_ver_alert_every_time_beta;
    private String share_url, ads_link_url, ads_pic, activity_url;
    private int ads_control;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any ImageLoader display call; the application's onCreate runs before
        // every activity's.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mPushAgent = PushAgent.getInstance(this);
    }

    /**
     * Does nothing when no dialog was shown or it is already closed; the reference is kept
     * afterwards.
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the versionName of the given context's package, or an empty string if the package
     * manager can't find it.
     */
    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Arguments alternate key and value: params("lat", 31.2, "share_type", 1) gives lat=31.2 and
     * share_type=1. Keys must be Strings, and values go through String.valueOf, so null becomes
     * "null". An odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its
     * last value.
     */
    private static Map<String, String> params(Object... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    public void sendSystemInit(Context context, NetworkHelper<ResponseBean> networkHelper) {
        // Sends an empty form.
        networkHelper.sendPostRequest(PARKING_API + "/api/sys/find_sys_datas.json", params());
    }

    public void sendUnreadMessageCount(Context context, NetworkHelper<ResponseBean> networkHelper, String user_id) {
        networkHelper.sendPostRequest(PARKING_API + "/api/message/get_unread_message_count.json", params("user_id", user_id));
    }

    /**
     * Numbers are sent in their Java text form; a distance of 2.0 becomes "2.0".
     */
    public void sendMapRentCarport(Context context, NetworkHelper<ResponseBean> networkHelper, double lat, double lng, double distance, int share_type) {
        networkHelper.sendPostRequest(CARPORT_API + "/api/carport/share/find_map_carport_share_new.json",
                params("lat", lat, "lng", lng, "distance", distance, "share_type", share_type));
    }

    /**
     * Here distance is already a String and is sent exactly as given.
     */
    public void sendMapRentCarportList(Context context, NetworkHelper<ResponseBean> networkHelper, double lat, double lng, int share_type, int order_type, String distance, int page_size) {
        networkHelper.sendPostRequest(CARPORT_API + "/api/carport/share/find_carport_share_by_page.json",
                params("lat", lat, "lng", lng, "share_type", share_type, "order_type", order_type, "distance", distance, "page_size", page_size));
    }

    /**
     * The URL begins with WECHAT_API, so ReverseRegisterNetworkHelper reads the answer as a WeChat
     * reply rather than the server envelope.
     */
    public void sendWeChatToken(NetworkHelper<ResponseBean> networkHelper, String code) {
        networkHelper.sendPostRequest(SystemParams.WECHAT_API + "/sns/oauth2/access_token",
                params("appid", SystemParams.WECHAT_APPID, "secret", SystemParams.WECHAT_SECRET, "code", code, "grant_type", "authorization_code"));
    }

    /**
     * Posts a token and openid; the answer is read the same WeChat way.
     */
    public void sendWeChatUserInfo(NetworkHelper<ResponseBean> networkHelper, String access_token, String openid) {
        networkHelper.sendPostRequest(SystemParams.WECHAT_API + "/sns/userinfo", params("access_token", access_token, "openid", openid));
    }

    /**
     * Sends the third-party ids and location as the given strings. An answer carrying
     * WEIXIN_BINDING still reaches the listener.
     */
    public void sendbindIden(Context context, NetworkHelper<ResponseBean> networkHelper, String union_id, String open_id, String access_token, String type, String lng, String lat) {
        networkHelper.sendPostRequest(USER_API + "/api/user/login_by_third_account.json",
                params("union_id", union_id, "open_id", open_id, "access_token", access_token, "type", type, "lng", lng, "lat", lat));
    }

    public void setA_download(String a_download) {
        this.a_download = a_download;
    }

    public void setA_min_ver(String a_min_ver) {
        this.a_min_ver = a_min_ver;
    }

    public void setA_latest_ver(String a_latest_ver) {
        this.a_latest_ver = a_latest_ver;
    }

    public void setA_has_new_ver_alert(int a_has_new_ver_alert) {
        this.a_has_new_ver_alert = a_has_new_ver_alert;
    }

    public void setA_has_new_ver_alert_every_time(int a_has_new_ver_alert_every_time) {
        this.a_has_new_ver_alert_every_time = a_has_new_ver_alert_every_time;
    }

    public void setA_download_beta(String a_download_beta) {
        this.a_download_beta = a_download_beta;
    }

    public void setA_min_ver_beta(String a_min_ver_beta) {
        this.a_min_ver_beta = a_min_ver_beta;
    }

    public void setA_latest_ver_beta(String a_latest_ver_beta) {
        this.a_latest_ver_beta = a_latest_ver_beta;
    }

    public void setA_has_new_ver_alert_beta(int a_has_new_ver_alert_beta) {
        this.a_has_new_ver_alert_beta = a_has_new_ver_alert_beta;
    }

    public void setA_has_new_ver_alert_every_time_beta(int a_has_new_ver_alert_every_time_beta) {
        this.a_has_new_ver_alert_every_time_beta = a_has_new_ver_alert_every_time_beta;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setAds_control(int ads_control) {
        this.ads_control = ads_control;
    }

    public void setAds_link_url(String ads_link_url) {
        this.ads_link_url = ads_link_url;
    }

    /**
     * Returns what setAds_link_url stored, or null before that.
     */
    public String getAds_link_url() {
        return ads_link_url;
    }

    public void setAds_pic(String ads_pic) {
        this.ads_pic = ads_pic;
    }

    /**
     * Returns what setAds_pic stored, or null before that.
     */
    public String getAds_pic() {
        return ads_pic;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }
}
