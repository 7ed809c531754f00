/*
 * Start-up settings from the server: a download link and version bounds for the update check, a
 * parallel beta set, and share, ad and activity links. Utility.updateVer compares the installed
 * version with a_min_ver and a_latest_ver and opens a_download from its prompt.
 */
package com.bratanor.liewei.net.response;

public class SystemInit {
    public String a_download;
    public String a_min_ver;
    public String a_latest_ver;
    /**
     * The alert flags count as on only when they equal 1; updateVer prompts only when
     * a_has_new_ver_alert is 1 and either the every-time flag is 1 or the saved once-flag is set.
     */
    public int a_has_new_ver_alert;
    public int a_has_new_ver_alert_every_time;
    public String a_download_beta;
    public String a_min_ver_beta;
    public String a_latest_ver_beta;
    public int a_has_new_ver_alert_beta;
    public int a_has_new_ver_alert_every_time_beta;
    public String share_url;
    /**
     * The launch test sets ads_control to 1 and expects the ad popup to show.
     */
    public int ads_control;
    public String ads_link_url;
    public String ads_pic;
    public String activity_url;

    public String getA_download() {
        return a_download;
    }

    public String getA_min_ver() {
        return a_min_ver;
    }

    public String getA_latest_ver() {
        return a_latest_ver;
    }

    public int getA_has_new_ver_alert() {
        return a_has_new_ver_alert;
    }

    public int getA_has_new_ver_alert_every_time() {
        return a_has_new_ver_alert_every_time;
    }

    public String getA_download_beta() {
        return a_download_beta;
    }

    public String getA_min_ver_beta() {
        return a_min_ver_beta;
    }

    public String getA_latest_ver_beta() {
        return a_latest_ver_beta;
    }

    public int getA_has_new_ver_alert_beta() {
        return a_has_new_ver_alert_beta;
    }

    public int getA_has_new_ver_alert_every_time_beta() {
        return a_has_new_ver_alert_every_time_beta;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getAds_control() {
        return ads_control;
    }

    public String getAds_link_url() {
        return ads_link_url;
    }

    public String getAds_pic() {
        return ads_pic;
    }

    public String getActivity_url() {
        return activity_url;
    }
}
