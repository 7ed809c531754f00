/*
 * Geocodes a typed address with the Baidu GeoCoder and returns its coordinates to the caller. The
 * search button starts an asynchronous lookup whose answer comes to onGetGeoCodeResult; the other
 * button returns at once. The screen closes only on a found place or the my-location choice.
 */
package com.bratanor.liewei.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bratanor.library.cqx.utils.ToastUtils;
import com.bratanor.liewei.R;

// Answers 2002 with the latitude and longitude of the place found, or 2003 for "my location".
public class SearchActivity extends Activity implements OnGetGeoCoderResultListener {
    private EditText mEtSearch;
    private GeoCoder mGeoSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        mEtSearch = findViewById(R.id.et_search);
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so a blank entry counts as empty and shows a
                // prompt toast instead of starting a lookup.
                String text = mEtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(SearchActivity.this, "请输入地址");
                } else {
                    mGeoSearch.geocode(new GeoCodeOption().address(text));
                }
            }
        });
        findViewById(R.id.btn_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Intent is attached, so the caller gets only the result code.
                setResult(2003);
                finish();
            }
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // On any error the screen stays open, so another address can be tried.
        if (geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtils.show(this, "抱歉，未能找到结果");
            return;
        }
        Intent intent = new Intent();
        // Both values are doubles, so the caller reads them with getDoubleExtra.
        intent.putExtra("latitude", geoCodeResult.getLocation().latitude);
        intent.putExtra("longitude", geoCodeResult.getLocation().longitude);
        setResult(2002, intent);
        finish();
    }

    /**
     * Required by the listener interface; only forward lookups are started here.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }
}
