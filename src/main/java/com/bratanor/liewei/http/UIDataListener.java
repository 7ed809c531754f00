/*
 * Receives a request's parsed answer along with the URL it came from.
 */
package com.bratanor.liewei.http;

import android.content.pm.PackageManager;

import org.json.JSONException;

public interface UIDataListener<T> {
    void onDataChanged(T data, String url) throws JSONException, PackageManager.NameNotFoundException;
}
