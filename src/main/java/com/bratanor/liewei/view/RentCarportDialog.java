/*
 * Shows a bottom-anchored card describing one rental parking spot taken from a RentMapResponse.
 * setInitData reads the views that findViews looks up, so it must run after them; it fills the
 * text and then installs the click handlers. Tapping the card opens the spot's detail screen when
 * an account is stored, or the login screen otherwise. The call button asks for confirmation
 * before opening the phone dialer with the spot's number.
 */
package com.bratanor.liewei.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bratanor.library.cqx.Base.BaseDialog;
import com.bratanor.library.cqx.utils.TimeUitlYY;
import com.bratanor.liewei.R;
import com.bratanor.liewei.activity.RentCarportActivity.RentCarportDetail;
import com.bratanor.liewei.activity.login.MainLoginActivity;
import com.bratanor.liewei.fragment.RentMapFragment;
import com.bratanor.liewei.net.response.RentMapResponse;
import com.bratanor.liewei.utils.LocationUtils;
import com.bratanor.liewei.utils.UIUtils;
import com.bratanor.liewei.utils.Utility;

/**
 * 租借车位地图对话框
 */
public class RentCarportDialog extends BaseDialog {

    /**
     * Filled by setInitData; these stay null until findViews runs.
     */
    private TextView mName, mAmount, mDesc, mShareType;

    private TextView mTvCall;

    private RelativeLayout mRlDialog;

    /**
     * The spot currently shown; the click handlers read it when they fire, so they act on the data
     * last passed to setInitData.
     */
    private RentMapResponse mRentData;

    private Context mContext;

    /**
     * Uses the no_dim_dialog style. The context is kept for starting activities and is also cast
     * to a click listener in findViews.
     */
    public RentCarportDialog(Context context) {
        super(context, R.style.no_dim_dialog);
        this.mContext = context;
    }


    public RentCarportDialog(Context context, int dialogStyle) {
        super(context, dialogStyle);
        this.mContext = context;
    }

    public RentCarportDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rent_carport_dialog;
    }


    @Override
    protected void findViews() {
        mName = findViewById(R.id.tv_name);
        mAmount = findViewById(R.id.tv_amount);
        mDesc = findViewById(R.id.tv_desc);
        mShareType = findViewById(R.id.tv_unit_type);
        mTvCall = findViewById(R.id.tv_call);
        mRlDialog = findViewById(R.id.rl_dialog);
        // This cast requires the context to implement View.OnClickListener, otherwise it throws
        // ClassCastException; setInitData later replaces this listener with the dialog's own.
        mRlDialog.setOnClickListener((View.OnClickListener) mContext);
    }


    public void setInitData(RentMapResponse data) {
        this.mRentData = data;
        mName.setText(mRentData.getLocation_name());
        // UIUtils builds an HTML string from the unit type and amount, and Html.fromHtml turns it
        // into styled text.
        mAmount.setText(Html.fromHtml(UIUtils.rentTypeColor(mRentData.getUnit_type(), mRentData.getAmount())));
        LatLng latLng = new LatLng(mRentData.getLat(), mRentData.getLng());
        // Joins the distance from the map fragment's shared center point to the spot with the
        // update time rendered by TimeUitlYY, separated by a middle dot.
        mDesc.setText(LocationUtils.Mapdistance(RentMapFragment.mCenterLatLng, latLng) + "·" + TimeUitlYY.getOnlineTimeString(Long.valueOf(mRentData.getUpdate_time())));
        // A share type of exactly 1 selects the first label; every other value, including unknown
        // ones, falls through to the second.
        if (mRentData.getShare_type() == 1) {
            mShareType.setText("合租");
        } else {
            mShareType.setText("整租");
        }
        setOnClickListener();
    }


    @Override
    protected void setWindowParam() {
        // Full width, content height, pinned to the bottom edge; a touch outside the card
        // dismisses it.
        setWindowParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }


    protected void setOnClickListener() {
        mRlDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null stored account counts as logged in. Only the detail path dismisses
                // the dialog, so after logging in the user comes back to the same card.
                if (Utility.getAccount(mContext) != null) {
                    Intent intent = new Intent(mContext, RentCarportDetail.class);
                    intent.putExtra("id", mRentData.getId());
                    mContext.startActivity(intent);
                    dismiss();
                } else {
                    Intent intent = new Intent(mContext, MainLoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        // Asks for confirmation first; ACTION_DIAL only fills the number into the dialer and does
        // not place the call.
        mTvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("呼叫:" + mRentData.getMobile());
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + mRentData.getMobile());
                        intent.setData(data);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
