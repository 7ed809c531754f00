/*
 * A base screen that wires networking and views before the subclass hooks run. It makes a
 * ReverseRegisterNetworkHelper that answers to this activity, sets the layout, and fills
 * @ContentWidget fields by reflection. It then runs initViews, initData and addListeners in that
 * order. Parsed answers arrive at this activity's onDataChanged on the main thread.
 */
package com.bratanor.liewei.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bratanor.library.cqx.annotation.ContentWidget;
import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.http.NetworkHelper;
import com.bratanor.liewei.http.ReverseRegisterNetworkHelper;
import com.bratanor.liewei.http.UIDataListener;
import com.bratanor.liewei.net.response.ResponseBean;

import java.lang.reflect.Field;

// Sets the layout, fills each @ContentWidget field, then calls initViews, initData, addListeners.
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, UIDataListener<ResponseBean> {
    protected LieWeiApplication lwAc;
    protected NetworkHelper<ResponseBean> networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lwAc = (LieWeiApplication) getApplication();
        // Created before initData, so requests sent from there already have a listener.
        networkHelper = new ReverseRegisterNetworkHelper(this);
        networkHelper.setUiDataListener(this);
        setContentView(getLayoutId());
        // getDeclaredFields covers only the concrete class's own fields, not its superclasses'. An
        // id missing from the layout leaves the field null, and a field of the wrong type throws
        // IllegalArgumentException.
        for (Field field : getClass().getDeclaredFields()) {
            ContentWidget widget = field.getAnnotation(ContentWidget.class);
            if (widget != null) {
                field.setAccessible(true);
                try {
                    field.set(this, findViewById(widget.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        initViews();
        initData();
        addListeners();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void addListeners();

    public void startMyActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
