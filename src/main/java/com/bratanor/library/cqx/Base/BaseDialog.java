/*
 * Runs three subclass hooks from either constructor: the layout is set, views are found in it,
 * then the window is sized. This happens inside the superclass constructor, so a subclass field
 * initializer runs afterwards and overwrites anything findViews stored in that field.
 */
package com.bratanor.library.cqx.Base;

import android.app.Dialog;
import android.content.Context;

/** Builds its content in its constructor: layout, views, then window. */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(getLayoutId());
        findViews();
        setWindowParam();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void setWindowParam();

    /**
     * Width and height are pixels or WindowManager.LayoutParams constants such as MATCH_PARENT.
     */
    protected void setWindowParams(int width, int height, int gravity) {
        getWindow().setLayout(width, height);
        getWindow().setGravity(gravity);
    }
}
