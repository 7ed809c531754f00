package com.bratanor.liewei.activity.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bratanor.library.cqx.annotation.ContentWidget;
import com.bratanor.library.cqx.utils.DensityUtils;
import com.bratanor.library.cqx.utils.ToastUtils;
import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.R;
import com.bratanor.liewei.activity.RentCarportActivity.PublishPeakAlternation;
import com.bratanor.liewei.activity.RentCarportActivity.PublishRentCarport;
import com.bratanor.liewei.activity.base.BaseFragmentActivity;
import com.bratanor.liewei.activity.login.MainLoginActivity;
import com.bratanor.liewei.fragment.MessageFragment;
import com.bratanor.liewei.fragment.PersonalFragment;
import com.bratanor.liewei.fragment.RentMapFragment;
import com.bratanor.liewei.fragment.ServiceFragment;
import com.bratanor.liewei.modle.Account;
import com.bratanor.liewei.net.response.ResponseBean;
import com.bratanor.liewei.net.response.SystemInit;
import com.bratanor.liewei.utils.Utility;
import com.bratanor.liewei.view.AdvertisementPop;
import com.bratanor.liewei.view.PublishDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

public class RentMainActivity extends BaseFragmentActivity {
    /**
     * Tab numbers used by setCurrentTab and onClick: 1 is the map (carport), 2 is service, 3 is
     * mine and 4 is message. Tab 3 is "mine" even though message comes before it in the field
     * list.
     */
    private int tabIndex = 1;// 当前选中的tab

    // 显示在地图界面
    @ContentWidget(R.id.ll_carport)
    private LinearLayout mLlCarport;
    // 显示在车位服务界面
    @ContentWidget(R.id.ll_service)
    private LinearLayout mLlService;
    // 显示在消息页面
    @ContentWidget(R.id.ll_message)
    private LinearLayout mLlMessage;
    // 显示在我的界面
    @ContentWidget(R.id.ll_mine)
    private LinearLayout mLlMine;
    // 中间的加号
    @ContentWidget(R.id.iv_publish)
    private ImageView mIvPublish;
    // 停车场
    @ContentWidget(R.id.iv_carport)
    private ImageView mIvParking;
    // 车位服务
    @ContentWidget(R.id.iv_service)
    private ImageView mIvService;
    // 我的
    @ContentWidget(R.id.iv_mine)
    private ImageView mIvMine;
    // 消息
    @ContentWidget(R.id.iv_message)
    private ImageView mIvMessage;
    // 停车场
    @ContentWidget(R.id.tv_carport)
    private TextView mTvCarport;
    // 车位服务
    @ContentWidget(R.id.tv_service)
    private TextView mTvService;
    // 我的
    @ContentWidget(R.id.tv_mine)
    private TextView mTvMine;
    // 消息
    @ContentWidget(R.id.tv_message)
    private TextView mTvMessage;
    //内容容器
    @ContentWidget(R.id.frame_content)
    private FrameLayout mFrameLayout;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private Fragment mCurrentFragment, mFragment, mFrontFragment;
    /**
     * Starts empty, so the first switchModule finds no earlier fragment to hide.
     */
    private String mCurrentFragmentTag = "";
    private String mFrontTag;
    /**
     * Starts at 0, so the first setCurrentTab(1) passes the early return in switchModule. Android
     * resource ids are never 0.
     */
    private int mSelectedModule;
    @ContentWidget(R.id.rl_contain)
    private RelativeLayout mRlContain;
    // 广告弹窗
    private AdvertisementPop mAdvertisementPop;
    //消息Corner
    private BadgeView messageBadgeView;
    private PublishDialog publishDialog;

    @Override
    protected void onResume() {
        super.onResume();
        setRefreshFragment();
        Account account = Utility.getAccount(lwAc);
        if (account != null) {
            lwAc.sendUnreadMessageCount(lwAc, networkHelper, account.getUser_id());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rent_main_activity;
    }

    @Override
    public void initData() {
        lwAc.sendSystemInit(lwAc, networkHelper);
        // Created here because onDataChanged shows it when ads_control is 1.
        mAdvertisementPop=new AdvertisementPop(RentMainActivity.this);
    }

    @Override
    public void addListeners() {

    }

    @Override
    public void initViews() {
        mFragmentManager = getSupportFragmentManager();
        mLlCarport.setOnClickListener(this);
        mLlService.setOnClickListener(this);
        mLlMine.setOnClickListener(this);
        mIvPublish.setOnClickListener(this);
        mLlMessage.setOnClickListener(this);
        messageBadgeView = new BadgeView(this, mIvMessage);
        // Shows the map tab first. It needs mFragmentManager, which is assigned above.
        setCurrentTab(1);
    }

    @Override
    public void onClick(View v) {
        if (v == mLlCarport) {
            if (tabIndex != 1) {
                setCurrentTab(1);
                tabIndex = 1;
                // The tag must match the "fragment" + view id form that switchModule builds.
                // commit() only schedules the transaction, so a fragment added by this same click
                // may not be found yet. Only a map fragment that already existed gets refreshed
                // here.
                if (mFragmentManager.findFragmentByTag("fragment" + R.id.ll_carport) != null) {
                    ((RentMapFragment) mFragmentManager.findFragmentByTag("fragment" + R.id.ll_carport)).setRefresh();
                }
            }
        } else if (v == mLlService) {
            if (tabIndex != 2) {
                // Without an account the login screen opens and tabIndex stays unchanged, so the
                // previous tab remains highlighted and shown.
                if (Utility.getAccount(getApplication()) != null) {
                    setCurrentTab(2);
                    tabIndex = 2;
                } else {
                    startMyActivity(MainLoginActivity.class);
                }
            }
        } else if (v == mLlMine) {
            if (tabIndex != 3) {
                if (Utility.getAccount(getApplication()) != null) {
                    setCurrentTab(3);
                    tabIndex = 3;
                    if (mFragmentManager.findFragmentByTag("fragment" + R.id.ll_mine) != null) {
                        ((PersonalFragment) mFragmentManager.findFragmentByTag("fragment" + R.id.ll_mine)).setRefresh();
                    }
                } else {
                    startMyActivity(MainLoginActivity.class);
                }
            }
        } else if (v == mLlMessage) {
            if (tabIndex != 4) {
                if (Utility.getAccount(getApplication()) != null) {
                    setCurrentTab(4);
                    tabIndex = 4;
                    if (mFragmentManager.findFragmentByTag("fragment" + R.id.ll_message) != null) {
                        ((MessageFragment) mFragmentManager.findFragmentByTag("fragment" + R.id.ll_message)).setRefresh();
                    }
                } else {
                    startMyActivity(MainLoginActivity.class);
                }

            }
        } else if (v == mIvPublish) {
            // The dialog and its two listeners are built once, then the same dialog is shown on
            // every later tap.
            if (publishDialog == null) {
                publishDialog = new PublishDialog(RentMainActivity.this);
                publishDialog.setTotalRentBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utility.getAccount(lwAc) != null) {
                            // mNowLatLng may be null until a location is known. The publish screen
                            // gets its starting coordinates and address from it, so it is not
                            // opened without one.
                            if (LieWeiApplication.mNowLatLng != null) {
                                Intent intent = new Intent(RentMainActivity.this, PublishRentCarport.class);
                                intent.putExtra("lat", LieWeiApplication.mNowLatLng.latitude);
                                intent.putExtra("lng", LieWeiApplication.mNowLatLng.longitude);
                                intent.putExtra("SearchAddress",LieWeiApplication.mNowAddress);
                                startActivity(intent);
                            } else {
                                ToastUtils.show(lwAc, "无法获取定位");
                            }
                        } else {
                            Intent intent = new Intent(RentMainActivity.this,
                                    MainLoginActivity.class);
                            startActivity(intent);
                        }
                        // Runs in every branch (publish screen, location toast or login), so the
                        // dialog always closes after a tap.
                        publishDialog.dismiss();
                    }
                });
                publishDialog.setLetterBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utility.getAccount(lwAc) != null) {
                            if (LieWeiApplication.mNowLatLng != null) {
                                Intent intent = new Intent(RentMainActivity.this, PublishPeakAlternation.class);
                                intent.putExtra("lat", LieWeiApplication.mNowLatLng.latitude);
                                intent.putExtra("lng", LieWeiApplication.mNowLatLng.longitude);
                                intent.putExtra("SearchAddress",LieWeiApplication.mNowAddress);
                                startActivity(intent);
                            } else {
                                ToastUtils.show(lwAc, "无法获取定位");
                            }
                        } else {
                            Intent intent = new Intent(RentMainActivity.this,
                                    MainLoginActivity.class);
                            startActivity(intent);
                        }
                        publishDialog.dismiss();
                    }
                });
            }
            publishDialog.show();
        }
    }


    @Override
    public void onDataChanged(ResponseBean responseBean, String urls) throws JSONException {
        // Responses are routed by their exact request URL. Any other URL falls through both
        // branches untouched.
        if (urls.equals("https://api.parkapp.example/parking-api/api/message/get_unread_message_count.json")) {
            JSONObject jsonObject = new JSONObject(responseBean.getData());
            String unreadCnt = jsonObject.getString("unread_msg_count");
            if (Integer.parseInt(unreadCnt) > 0) {
                showMessageCorner();
            } else {
                hideMessageCorner();
            }
        }
        if (urls.equals("https://api.parkapp.example/parking-api/api/sys/find_sys_datas.json")) {
            try {
                JSONObject jsonObject = new JSONObject(responseBean.getData());
                String sys_datas = jsonObject.getString("sys_datas");
                SystemInit sys_init = JSON.parseObject(sys_datas,
                        SystemInit.class);
                // When the server's latest version differs from the stored one, the update flag is
                // saved and the new version is recorded. The next response with the same version
                // then skips this block.
                if (!Utility.getNewVersion(lwAc).equals(
                        sys_init.getA_latest_ver())) {
                    Utility.saveOpenUpdate(lwAc);
                    Utility.saveNewUVersion(lwAc, sys_init.getA_latest_ver());

                }
                // Must be assigned before updateVer below, which reads
                // LieWeiApplication.mSystemInit rather than sys_init.
                LieWeiApplication.mSystemInit = sys_init;

                lwAc.setA_download(sys_init.getA_download());
                lwAc.setA_min_ver(sys_init.getA_min_ver());
                lwAc.setA_latest_ver(sys_init.getA_latest_ver());
                lwAc.setA_has_new_ver_alert(sys_init
                        .getA_has_new_ver_alert());
                lwAc.setA_has_new_ver_alert_every_time(sys_init
                        .getA_has_new_ver_alert_every_time());
                lwAc.setA_download_beta(sys_init
                        .getA_download_beta());
                lwAc.setA_min_ver_beta(sys_init
                        .getA_min_ver_beta());
                lwAc.setA_latest_ver_beta(sys_init
                        .getA_latest_ver_beta());
                lwAc.setA_has_new_ver_alert_beta(sys_init
                        .getA_has_new_ver_alert_beta());
                lwAc.setA_has_new_ver_alert_every_time_beta(sys_init
                        .getA_has_new_ver_alert_every_time_beta());
                lwAc.setShare_url(sys_init.getShare_url());
                lwAc.setAds_control(sys_init.getAds_control());
                lwAc.setAds_link_url(sys_init.getAds_link_url());
                lwAc.setAds_pic(sys_init.getAds_pic());
                lwAc.setActivity_url(sys_init.getActivity_url());
                try {
                    // A NameNotFoundException is only printed, so the ad popup below still runs.
                    Utility.updateVer(LieWeiApplication.mSystemInit, lwAc, RentMainActivity.this, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The ad popup appears only when ads_control is exactly 1. It is centred over
                // mRlContain.
                if (sys_init.getAds_control() == 1) {
                    //显示弹窗
                    mAdvertisementPop.setData();
                    mAdvertisementPop.showAtLocation(mRlContain,
                            Gravity.CENTER, 0, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tabs are kept alive by hiding and showing them instead of replacing them, so each fragment
     * keeps its state between switches. Selecting the current module again does nothing.
     */
    public void switchModule(int moduleId, int preModuleId) {
        if (moduleId == preModuleId) {
            return;
        }
        // 得到当前需要切换的Fragment的Tag
        mFrontTag = "fragment" + moduleId;
        mTransaction = mFragmentManager.beginTransaction();
        // 退出上一个Fragment
        mCurrentFragment = mFragmentManager
                .findFragmentByTag(mCurrentFragmentTag);
        if (mCurrentFragment != null) {
            // A null here only happens on the very first switch, when the tag is still empty.
            mTransaction.hide(mCurrentFragment);
        }
        // 登入当前Fragment
        mFrontFragment = mFragmentManager.findFragmentByTag(mFrontTag);
        if (mFrontFragment != null) {
            mTransaction.show(mFrontFragment);
        } else {
            mFrontFragment = makeFragment(moduleId);
            // Each fragment is created once per tag. On later visits the existing one is shown
            // instead.
            mTransaction.add(R.id.frame_content, mFrontFragment, mFrontTag);
        }
        // Holds the visible fragment's tag. onResume's refresh depends on it.
        mCurrentFragmentTag = mFrontTag;
        mTransaction.commit();
        mSelectedModule = moduleId;
    }

    /**
     * Only the four tab container ids are expected here.
     */
    private Fragment makeFragment(int moduleId) {
        switch (moduleId) {
            case R.id.ll_carport:
                mFragment = new RentMapFragment();
                break;
            case R.id.ll_service:
                mFragment = new ServiceFragment();
                break;
            case R.id.ll_message:
                mFragment = new MessageFragment();
                break;
            case R.id.ll_mine:
                mFragment = new PersonalFragment();
                break;
            default:
                break;
        }
        return mFragment;
    }

    /**
     * Stores the index, then sets the icon and text colour of all four tabs so exactly one shows
     * as selected. Any index other than 1 to 4 changes nothing.
     */
    private void setCurrentTab(int tabIndex) {
        this.tabIndex = tabIndex;
        switch (tabIndex) {
            case 1:
                mIvParking.setImageDrawable(getResources().getDrawable(R.drawable.green_tab_carport));
                mIvService.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_service));
                mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.my_black));
                mIvMessage.setImageDrawable(getResources().getDrawable(R.drawable.message_black));
                mTvCarport.setTextColor(getResources().getColor(R.color.bluish_green));
                mTvService.setTextColor(getResources().getColor(R.color.black));
                mTvMine.setTextColor(getResources().getColor(R.color.black));
                mTvMessage.setTextColor(getResources().getColor(R.color.black));
                // Passing mSelectedModule as the previous module makes a repeat selection a no-op.
                switchModule(R.id.ll_carport, mSelectedModule);
                break;
            case 2:
                mIvParking.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_carport));
                mIvService.setImageDrawable(getResources().getDrawable(R.drawable.green_tab_service));
                mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.my_black));
                mIvMessage.setImageDrawable(getResources().getDrawable(R.drawable.message_black));
                mTvCarport.setTextColor(getResources().getColor(R.color.black));
                mTvService.setTextColor(getResources().getColor(R.color.bluish_green));
                mTvMine.setTextColor(getResources().getColor(R.color.black));
                mTvMessage.setTextColor(getResources().getColor(R.color.black));
                switchModule(R.id.ll_service, mSelectedModule);
                break;
            case 3:
                mIvParking.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_carport));
                mIvService.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_service));
                mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.my_press));
                mIvMessage.setImageDrawable(getResources().getDrawable(R.drawable.message_black));
                mTvCarport.setTextColor(getResources().getColor(R.color.black));
                mTvService.setTextColor(getResources().getColor(R.color.black));
                mTvMine.setTextColor(getResources().getColor(R.color.bluish_green));
                mTvMessage.setTextColor(getResources().getColor(R.color.black));
                switchModule(R.id.ll_mine, mSelectedModule);
                break;
            case 4:
                mIvParking.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_carport));
                mIvService.setImageDrawable(getResources().getDrawable(R.drawable.black_tab_service));
                mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.my_black));
                mIvMessage.setImageDrawable(getResources().getDrawable(R.drawable.message_green));
                mTvCarport.setTextColor(getResources().getColor(R.color.black));
                mTvService.setTextColor(getResources().getColor(R.color.black));
                mTvMine.setTextColor(getResources().getColor(R.color.black));
                mTvMessage.setTextColor(getResources().getColor(R.color.bluish_green));
                switchModule(R.id.ll_message, mSelectedModule);
                break;

            default:
                break;

        }
    }

    /**
     * Shows an 8dp dot in the top-right corner of the badge's target.
     */
    private void showMessageCorner() {
        messageBadgeView.setVisibility(View.VISIBLE);
        messageBadgeView.setBadgeMargin(0, 0);
        messageBadgeView.setWidth(DensityUtils.dip2px(lwAc, 8));
        messageBadgeView.setHeight(DensityUtils.dip2px(lwAc, 8));
        messageBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        messageBadgeView.show();
    }

    public void hideMessageCorner() {
        // The badge may not exist, so hiding is skipped when it is null.
        if (messageBadgeView != null)
            messageBadgeView.setVisibility(View.GONE);
    }

    private void setRefreshFragment() {
        // On resume, only the map and mine tabs are told to refresh. The service and message tabs
        // are left as they are.
        if (mCurrentFragmentTag.equals("fragment" + R.id.ll_carport)) {
            if (mFragmentManager.findFragmentByTag("fragment" + R.id.ll_carport) != null) {
                ((RentMapFragment) mFragmentManager.findFragmentByTag("fragment" + R.id.ll_carport)).setRefresh();
            }
        } else if (mCurrentFragmentTag.equals("fragment" + R.id.ll_mine)) {
            if (mFragmentManager.findFragmentByTag("fragment" + R.id.ll_mine) != null) {
                ((PersonalFragment) mFragmentManager.findFragmentByTag("fragment" + R.id.ll_mine)).setRefresh();
            }
        }
    }
}
