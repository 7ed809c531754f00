/*
 * Bottom sheet with two publish buttons whose actions the caller supplies; the tests show one
 * starting the carport-rent form and the other the off-peak form.
 */
package com.bratanor.liewei.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bratanor.library.cqx.Base.BaseDialog;
import com.bratanor.liewei.R;

// The centre "+": rent out a carport, or share one off-peak.
public class PublishDialog extends BaseDialog {
    private View mBtnTotalRent, mBtnLetter;

    public PublishDialog(Context context) {
        super(context, R.style.no_dim_dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_dialog;
    }

    @Override
    protected void findViews() {
        mBtnTotalRent = findViewById(R.id.btn_total_rent);
        mBtnLetter = findViewById(R.id.btn_letter);
    }

    @Override
    protected void setWindowParam() {
        // Full width, content height and pinned to the bottom; a touch outside closes it.
        setWindowParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Both setters use views assigned in findViews, so findViews must have run first.
     */
    public void setTotalRentBtnClickListener(View.OnClickListener listener) {
        mBtnTotalRent.setOnClickListener(listener);
    }

    public void setLetterBtnClickListener(View.OnClickListener listener) {
        mBtnLetter.setOnClickListener(listener);
    }
}
