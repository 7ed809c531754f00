/*
 * Shows shared parking spaces for rent on a Baidu map around the user's position and, on demand,
 * as a paged pull-to-refresh list. After the map loads, a location client starts sending fixes;
 * the first fix centres the map, asks for the centre's street address and requests markers within
 * the distance to the screen's top-left corner. Each finished drag starts a 1.5-second countdown
 * on a Timer whose ticks go through a Handler; when it runs out, markers are requested again for
 * the new centre. Responses return through onDataChanged, which redraws markers or fills the list
 * adapter. The centre, current position and addresses are kept in static fields and copied into
 * LieWeiApplication's static fields for other screens to read.
 */
package com.bratanor.liewei.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bratanor.library.cqx.pulltorefresh.ILoadingLayout;
import com.bratanor.library.cqx.pulltorefresh.PullToRefreshBase;
import com.bratanor.library.cqx.pulltorefresh.PullToRefreshListView;
import com.bratanor.library.cqx.shapeStyle.Wave;
import com.bratanor.library.cqx.utils.TimeUitlYY;
import com.bratanor.liewei.LieWeiApplication;
import com.bratanor.liewei.R;
import com.bratanor.liewei.activity.RentCarportActivity.RentCarportDetail;
import com.bratanor.liewei.activity.login.MainLoginActivity;
import com.bratanor.liewei.activity.ui.PublishNeedCarport;
import com.bratanor.liewei.activity.ui.SearchActivity;
import com.bratanor.liewei.http.NetworkHelper;
import com.bratanor.liewei.http.ReverseRegisterNetworkHelper;
import com.bratanor.liewei.http.UIDataListener;
import com.bratanor.liewei.net.response.RentCarportList;
import com.bratanor.liewei.net.response.RentMapResponse;
import com.bratanor.liewei.net.response.ResponseBean;
import com.bratanor.liewei.utils.LocationUtils;
import com.bratanor.liewei.utils.UIUtils;
import com.bratanor.liewei.utils.Utility;
import com.bratanor.liewei.view.AdvertisementPop;
import com.bratanor.liewei.view.RentCarportDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network results through UIDataListener and reverse-geocode results through
 * OnGetGeoCoderResultListener, so both callbacks arrive on this instance.
 */
public class RentMapFragment extends Fragment implements UIDataListener<ResponseBean>, OnGetGeoCoderResultListener {
    private View view;
    private MapView mRentMapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    /**
     * Zoom level used on the first fix, by the reset button and when a search result recentres the
     * map.
     */
    private float mZoom = 15f;
    private boolean isFirstLoc = true;
    private RelativeLayout mRlList, mRlNoData;
    private ImageView mIvRentList, mIvReset, mIvLoading, mIvFlag, mIvSearch;
    private PullToRefreshListView mPullRefreshListView;
    private BitmapDescriptor icMapRentNormal, icMapRentPress;
    private TextView seekHelpCarport, mNoDataContent;
    /**
     * mCenterLatLng stays null until the first location fix, so handlers that build requests from
     * it are only usable after that fix.
     */
    public static LatLng mNowLatLng, mCenterLatLng;
    public static String address;
    public static String mCentAddress;
    /**
     * Radius sent with marker requests: the distance from the map centre (or the current position,
     * on the first fix) to the map point under screen pixel (0,0).
     */
    private double mDistance;
    /**
     * Screen pixel (0,0), turned into a map point by the projection to measure the visible radius.
     */
    private Point mTopLeftPoint = new Point(0, 0);
    private NetworkHelper<ResponseBean> networkHelper;
    private Context context;
    /**
     * Timer ticks left before a reload after a drag; at one tick per 100 ms, 15 ticks is about 1.5
     * seconds.
     */
    private int mCountDown = 15;
    private Wave mWaveDrawable;
    private Timer timer;
    private TimerTask mLoadingTask;
    public LieWeiApplication lwAc;
    /**
     * Marker data; each marker stores its index here plus one as its period, so this list must
     * only change together with a redraw through setData.
     */
    private ArrayList<RentMapResponse> mRentMap = new ArrayList<>();
    /**
     * List rows in server order; the last row's distance is the paging cursor for the next page.
     */
    private ArrayList<RentCarportList> mRentList = new ArrayList<>();
    private RentCarportDialog mRentCarportDialog;
    /**
     * Marker currently drawn as pressed, or null; cleared when the detail dialog closes.
     */
    private Marker mark;
    private GeoCoder mGeoSearch = null;
    private LocationClient mLocClient;
    private MyAdapter mRentCarportAdapter;
    public static double mLatitude, mLongitude;
    /**
     * True when the next list response should replace the rows, false when it should be appended
     * as a further page.
     */
    private boolean IsRefresh = true;
    private int PageSize = 15;
    private int share_type = 2;//1为峰值，2为全部
    /**
     * Ordering value sent with every list request; nothing shown here changes it from 0.
     */
    private int order_type = 0;
    private LinearLayout mLlContain, mLlAllRent, mLlPeakAlternation;
    private View mLineLeft, mLineRight;
    private AdvertisementPop mAdvertisementPop;

    /**
     * The network helper and geocoder are built before initView because initView registers map
     * callbacks that later use both; addListeners runs last because it needs the dialog and views
     * created in initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rent_map_activity, null);
        lwAc = (LieWeiApplication)getActivity().getApplication();
        // Registering this fragment as listener routes every response from this helper to
        // onDataChanged.
        networkHelper = new ReverseRegisterNetworkHelper(getActivity());
        networkHelper.setUiDataListener(this);
        context = getActivity();
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);
        initView();
        initData();
        addListeners();

        return view;
    }

    /**
     * Binds views, sets up the loading wave, the list labels and adapter, and the marker dialog,
     * then configures the map and its callbacks.
     */
    public void initView(){
        mIvSearch = view.findViewById(R.id.iv_search);
        mIvRentList = view.findViewById(R.id.iv_rent_list);
        mRentMapView = view.findViewById(R.id.rent_map_view);
        mIvReset = view.findViewById(R.id.iv_reset);
        mIvLoading = view.findViewById(R.id.iv_loading);
        mIvFlag = view.findViewById(R.id.iv_flag);
        mRlList = view.findViewById(R.id.rl_list);
        mPullRefreshListView = view.findViewById(R.id.rent_list);
        mRlNoData = view.findViewById(R.id.rl_no_data);
        mNoDataContent = view.findViewById(R.id.tv_content);
        mLlContain = view.findViewById(R.id.ll_contain);
        mLlAllRent = view.findViewById(R.id.ll_all_rent);
        mLlPeakAlternation = view.findViewById(R.id.ll_peak_alternation);
        mLineLeft = view.findViewById(R.id.view_line_left);
        mLineRight = view.findViewById(R.id.view_line_right);
        seekHelpCarport = view.findViewById(R.id.iv_seek_help);
        // The wave drawable is 70 by 70 pixels and starts hidden; loadingAnimation shows and
        // starts it.
        mWaveDrawable = new Wave();
        mWaveDrawable.setBounds(0, 0, 70, 70);
        mWaveDrawable.setColor(getResources().getColor(R.color.bluish_green));
        mIvLoading.setImageDrawable(mWaveDrawable);
        mIvLoading.setVisibility(View.GONE);

        // BOTH enables pull-down (reload first page) and pull-up (next page), handled in
        // addListeners.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");

        // Separate labels for the bottom edge, which loads more rows instead of refreshing.
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("加载数据中...");
        endLabels.setReleaseLabel("放开加载");

        mRentCarportAdapter = new MyAdapter(getActivity());
        mPullRefreshListView.setAdapter(mRentCarportAdapter);
        mRentCarportDialog = new RentCarportDialog(getActivity());
        mRentCarportDialog.setCanceledOnTouchOutside(true);

        initFirstLocation();
    }

    /**
     * Points several buttons at the host activity, which must implement View.OnClickListener or
     * these casts throw; addListeners runs afterwards and replaces the listeners on all five
     * views, since a view holds one click listener.
     */
    public void initData(){
        mAdvertisementPop = new AdvertisementPop(getActivity());
        mIvReset.setOnClickListener((View.OnClickListener) getActivity());
        mIvSearch.setOnClickListener((View.OnClickListener) getActivity());
        mIvRentList.setOnClickListener((View.OnClickListener) getActivity());
        mLlAllRent.setOnClickListener((View.OnClickListener) getActivity());
        mLlPeakAlternation.setOnClickListener((View.OnClickListener) getActivity());
    }

    /**
     * Wires the filter tabs, the list paging, item and marker details, search, list toggle, reset
     * and the publish-need button.
     */
    public void addListeners() {

        // Both tabs switch share_type and the underline; the same filter then reloads either the
        // markers (list hidden) or the list's first page (list shown).
        mLlAllRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_type = 2;
                mLineLeft.setVisibility(View.VISIBLE);
                mLineRight.setVisibility(View.INVISIBLE);
                // With the list hidden only the map markers need the new filter, so setRefresh
                // reuses the last radius.
                if(mRlList.getVisibility() == View.GONE){
                    setRefresh();
                }else{
                    IsRefresh = true;
                    lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, "0", PageSize);
                }
            }
        });

        mLlPeakAlternation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_type = 1;
                mLineLeft.setVisibility(View.INVISIBLE);
                mLineRight.setVisibility(View.VISIBLE);
                if(mRlList.getVisibility() == View.GONE){
                    setRefresh();
                }else{
                    IsRefresh = true;
                    lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, "0", PageSize);
                }
            }
        });

        // Closing the marker dialog redraws the selected marker with the normal layout, and
        // defaultPress then sets mark back to null.
        mRentCarportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mark != null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.rent_marker_normal, null);
                    TextView money = view.findViewById(R.id.tv_money);
                    defaultPress(view, money, mark, false);
                }
            }
        });

        // Both directions wait 500 ms before sending, and set IsRefresh inside the delayed task so
        // onDataChanged knows whether to replace or append.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        IsRefresh = true;
                        lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, "0", PageSize);
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages by distance: the last row's distance is sent as the cursor, or "0"
                // when the list is empty, which is the same as a first-page request.
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        IsRefresh = false;
                        if (mRentList.size() > 0) {
                            lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, mRentList.get(mRentList.size() - 1).getDistance(), PageSize);
                        } else {
                            lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, "0", PageSize);
                        }
                    }
                }, 500);
            }
        });

        // Opening details requires a logged-in account; otherwise the login screen is shown.
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (Utility.getAccount(lwAc) != null) {
                    Intent intent = new Intent(getActivity(), RentCarportDetail.class);
                    // Positions are offset by one against mRentList, so clicked position 1 opens
                    // mRentList index 0.
                    intent.putExtra("id", mRentList.get(i - 1).getId());
                    startActivity(intent);
                } else {
                    login();
                }
            }
        });

        // Request code 2001 is matched in onActivityResult, where result codes 2002 and 2003
        // choose how to recentre.
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 2001);
            }
        });

        // Toggles the list panel and swaps its icon.
        mIvRentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current map centre is captured first so both branches, and other screens
                // through LieWeiApplication, use the position the user is looking at.
                mCenterLatLng = mBaiduMap.getMapStatus().target;
                LieWeiApplication.mCentLatLng = mCenterLatLng;
                // Hiding the list refreshes the markers; showing it loads the first list page for
                // the same centre and filter.
                if (mRlList.getVisibility() == View.VISIBLE) {
                    mIvRentList.setImageResource(R.drawable.rent_list_icon);
                    mRlList.setVisibility(View.GONE);
                    setRefresh();

                } else {
                    IsRefresh = true;
                    lwAc.sendMapRentCarportList(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, share_type, order_type, "0", PageSize);
                    mIvRentList.setImageResource(R.drawable.open_list_icon);
                    mRlList.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returns the map to the last location fix; before any fix mNowLatLng is null.
        mIvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.setMapCenter(mBaiduMap, mNowLatLng, mZoom);
            }
        });
        // Starts publishing a parking request at the map centre with the reverse-geocoded address,
        // but only for a logged-in user and after the first fix has set mCenterLatLng.
        seekHelpCarport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.getAccount(lwAc) != null) {
                    if (mCenterLatLng == null)
                        return;
                    Intent intent = new Intent(getActivity(), PublishNeedCarport.class);
                    intent.putExtra("lat", mCenterLatLng.latitude);
                    intent.putExtra("lng", mCenterLatLng.longitude);
                    intent.putExtra("address", mCentAddress);
                    startActivity(intent);
                } else {
                    login();
                }
            }
        });
    }

    /**
     * Configures the map and registers its callbacks; the location client starts only after the
     * map reports it has loaded.
     */
    public void initFirstLocation() {

        mBaiduMap = mRentMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        //获取UI控制器
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        //设置该值为false将不响应地图的旋转操作
        mUiSettings.setRotateGesturesEnabled(false);
        //设置该值为false将不支持地图的俯视操作
        mUiSettings.setOverlookingGesturesEnabled(false);
        // Shows the device position as a normal marker without following it, so panning away is
        // not undone by later fixes.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Index 2 is removed before index 1 so that index 1 still refers to the original second
        // child of the map view.
        mRentMapView.removeViewAt(2);
        mRentMapView.removeViewAt(1);
        mRentMapView.showScaleControl(false);
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
            }

            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });

        // Starting location here ensures the first fix can recentre the map and read its
        // projection.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                initLocationClient();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });

        // Detects drags by raw screen coordinates: a move cancels any pending reload, and a
        // release farther than 5 pixels from the press starts a new countdown.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            int startx = 0;
            int starty = 0;
            int endx;
            int endy;

            public void onTouch(MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = (int) event.getRawX();
                    starty = (int) event.getRawY();
                }
                // Every move event stops the wave and resets the countdown, so only the last
                // release of a drag leads to a request.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mIvLoading.setVisibility(View.GONE);
                    mWaveDrawable.stop();
                    cleanSendTimerTask();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //地图移动监听
                    endx = (int) event.getRawX();
                    endy = (int) event.getRawY();
                    // Squared distance between press and release; for a press at (100,100)
                    // released at (103,104) it is 9+16=25, whose root 5 is not above 5, so no
                    // reload.
                    double num = Math.pow((startx - endx),2)+Math.pow((starty - endy),2);
                    if (Math.sqrt(num)>5){
                        // Flattens the tilt back to 0 after each drag before starting the
                        // countdown.
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .overlook(0)
                                .build();
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newMapStatus(mMapStatus);
                        mBaiduMap.setMapStatus(u);
                        loadingAnimation();
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                                MyLocationConfiguration.LocationMode.NORMAL, true, null));
                    }
                }
            }
        });

        // Redraws the tapped marker as pressed and opens the dialog with its data; the period set
        // in defaultMoney is the 1-based index into mRentMap.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker != null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.rent_marker_press, null);
                    TextView money = view.findViewById(R.id.tv_money);
                    defaultPress(view, money, marker, true);
                    // Marker period 1 maps to mRentMap index 0.
                    mRentCarportDialog.setInitData(mRentMap.get(marker.getPeriod() - 1));
                    mRentCarportDialog.show();
                }


                // Returning false leaves the map's own marker click handling in place as well.
                return false;
            }
        });
    }

    /**
     * Requests a fix every 1000 ms in bd09ll coordinates, with address, direction and location
     * description, until onDestroyView stops the client.
     */
    private void initLocationClient() {
        mLocClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setIsNeedLocationDescribe(true);
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation location) {
                // Fixes stop when the view is destroyed (onDestroyView).
                if (location == null || mRentMapView == null)
                    return;

                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());


                // Accuracy radius and direction feed the blue location dot drawn by the map.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // Each fix updates the current position, city-plus-street address and the map
                // centre, even after the first fix.
                mNowLatLng = ll;
                address = location.getCity() + location.getStreet();
                mCenterLatLng = mBaiduMap.getMapStatus().target;
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                // Only the first fix recentres the map, resolves the centre's address and requests
                // markers; later fixes just move the location dot.
                if (isFirstLoc) {

                    isFirstLoc = false;
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(ll)
                            .zoom(mZoom)
                            .build();
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(u);
                    mCenterLatLng = mBaiduMap.getMapStatus().target;
                    // Measured from the fix rather than the centre, which is the same point after
                    // the recentring above if the new status applies at once.
                    mDistance = DistanceUtil.getDistance(mNowLatLng, mBaiduMap.getProjection().fromScreenLocation(mTopLeftPoint));
                    mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(mCenterLatLng));

                    lwAc.sendMapRentCarport(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, mDistance, share_type);
                }
                // Copied into the application's static fields on every fix so other screens read
                // the latest position and centre.
                LieWeiApplication.mNowLatLng = ll;
                LieWeiApplication.mNowAddress = address;
                LieWeiApplication.mCentLatLng = mCenterLatLng;
            }
        });
        mLocClient.start();
    }

    /**
     * Schedules a tick every 100 ms after a 100 ms delay and shows the wave; each tick only posts
     * message 1, because views must be changed on the handler's thread rather than the timer
     * thread.
     */
    private void loadingAnimation() {
        timer = new Timer();
        mLoadingTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(mLoadingTask, 100, 100);
        mIvLoading.setVisibility(View.VISIBLE);
        mWaveDrawable.start();
    }

    /**
     * Resets the countdown to 15 and cancels the task and timer; it is safe to call when nothing
     * is running, which the touch handler and onDestroyView rely on.
     */
    private void cleanSendTimerTask() {
        mCountDown = 15;
        if (mLoadingTask != null) {
            mLoadingTask.cancel();
            mLoadingTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment, which
     * is where the map and views are changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With mCountDown at 15, the fifteenth tick (about 1.5 s after release)
                    // reaches 0 and fires the reload once, since cleanSendTimerTask stops the
                    // timer and restores 15.
                    mCountDown--;
                    if (mCountDown <= 0) {
                        mWaveDrawable.stop();
                        mIvLoading.setVisibility(View.GONE);
                        cleanSendTimerTask();
                        // Recomputes centre and radius from the settled map so the request covers
                        // exactly what is on screen.
                        mCenterLatLng = mBaiduMap.getMapStatus().target;
                        LieWeiApplication.mCentLatLng = mCenterLatLng;
                        mDistance = DistanceUtil.getDistance(mCenterLatLng, mBaiduMap.getProjection().fromScreenLocation(mTopLeftPoint));
                        lwAc.sendMapRentCarport(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, mDistance, share_type);
                        mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(mBaiduMap.getMapStatus().target));
                    }
                    break;
                // Stops the loading wave without sending any request.
                case 2:
                    mWaveDrawable.stop();
                    mIvLoading.setVisibility(View.GONE);
                    break;

            }
        }
    };

    /**
     * Rebuilds every marker from mRentMap; clearing first removes old markers so each period
     * matches the current list positions.
     */
    private void setData() {
        mBaiduMap.clear();
        if (mRentMap.size() > 0) {
            for (int i = 0; i < mRentMap.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.rent_marker_normal, null);
                TextView money = view.findViewById(R.id.tv_money);
                defaultMoney(view, money, i);
            }
        }
    }

    /**
     * Renders the price text into the inflated layout, turns the view into a bitmap icon and adds
     * a marker whose period is i+1 (period 0 is not used, so index 0 is stored as 1).
     */
    private void defaultMoney(View view, TextView money, int i) {
        money.setText(UIUtils.rentType(mRentMap.get(i)));

        icMapRentNormal = BitmapDescriptorFactory.fromView(view);
        MarkerOptions option = new MarkerOptions().position(new LatLng(mRentMap.get(i).getLat(), mRentMap.get(i).getLng()))
                .icon(icMapRentNormal).period(i + 1);

        mBaiduMap.addOverlay(option);
    }

    /**
     * Replaces a marker's icon with the given layout showing its price; IsSelect true remembers it
     * as the pressed marker, false forgets it.
     */
    private void defaultPress(View view, TextView money, Marker marker, boolean IsSelect) {
        money.setText(UIUtils.rentType(mRentMap.get(marker.getPeriod() - 1)));
        icMapRentPress = BitmapDescriptorFactory.fromView(view);
        marker.setIcon(icMapRentPress);
        if (IsSelect) {
            mark = marker;
        } else {
            mark = null;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * A failed or missing result shows a toast and keeps the previous mCentAddress.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //详情地址没有查到结果
            Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
        } else {
            // Only street and street number are kept; this value is sent with the publish-need
            // request.
            mCentAddress = reverseGeoCodeResult.getAddressDetail().street + reverseGeoCodeResult.getAddressDetail().streetNumber;
            LieWeiApplication.mCentAddress = mCentAddress;
        }
    }

    /**
     * Picks the handling by comparing the request URL: the first URL yields marker data, the
     * second yields a page of list rows; other URLs are ignored.
     */
    @Override
    public void onDataChanged(ResponseBean response, String url) throws JSONException, PackageManager.NameNotFoundException {

        if (url.equals("https://api.parking.example/app-api/api/carport/share/find_map_carport_share_new.json")) {
            String data = new JSONObject(response.getData()).getString("share_carports");
            // The payload's data field is a JSON object whose share_carports member is the array
            // parsed here.
            ArrayList<RentMapResponse> mapList = (ArrayList) JSON.parseArray(data, RentMapResponse.class);
            // Replaced wholesale, then setData redraws, keeping marker periods in step with the
            // list.
            mRentMap.clear();
            mRentMap.addAll(mapList);

            setData();
        }else if(url.equals("https://api.parking.example/app-api/api/carport/share/find_carport_share_by_page.json")){
            String data = new JSONObject(response.getData()).getString("share_carports");
            ArrayList<RentCarportList> mListData = (ArrayList) JSON.parseArray(data, RentCarportList.class);
            // On a refresh an empty page keeps the old rows and shows the no-data panel, while a
            // non-empty page hides the panel and replaces the rows.
            if(IsRefresh) {
                if(mListData.size() > 0) {
                    mRlNoData.setVisibility(View.GONE);
                    mRentList.clear();
                    mRentList.addAll(mListData);
                }else {
                    mRlNoData.setVisibility(View.VISIBLE);
                    mNoDataContent.setText("没有数据");
                }
            }else{
                // Paging appends; an empty next page adds nothing and leaves the panel as it was.
                mRentList.addAll(mListData);
            }
            // Updates the rows and ends the pull animation; the animation is ended after every
            // list response, whether empty or not.
            mRentCarportAdapter.setDataChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Adapter over the fragment's mRentList, so it always shows whatever onDataChanged last left
     * in that list.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setDataChanged() {
            notifyDataSetChanged();
        }

        public int getCount() {

            return mRentList.size();
        }

        /**
         * Returns the position itself rather than the row; item clicks read mRentList directly.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses row views through the ViewHolder kept in the view's tag, so findViewById runs
         * once per inflated row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.rent_carport_list_item, null);
                holder.mHead = convertView.findViewById(R.id.iv_head);
                holder.mAddress = convertView.findViewById(R.id.tv_name);
                holder.mAmount = convertView.findViewById(R.id.tv_amount);
                holder.mTimeReadNum = convertView.findViewById(R.id.tv_time_read_num);
                holder.mTvIdentity = convertView.findViewById(R.id.tv_identity);
                holder.mTvCarportType = convertView.findViewById(R.id.tv_carport_type);
                holder.mShareType = convertView.findViewById(R.id.tv_unit_type);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row location used to show the distance from the current map centre.
            LatLng ll = new LatLng(mRentList.get(position).getLat(), mRentList.get(position).getLng());

            ImageLoader.getInstance().displayImage(mRentList.get(position).getHead_pic(), holder.mHead, UIUtils.option_head);
            holder.mAddress.setText(mRentList.get(position).getLocation_name());
            holder.mAmount.setText(Html.fromHtml(UIUtils.rentTypeColor(mRentList.get(position).getUnit_type(), mRentList.get(position).getAmount())));
            // Line combines distance from the centre, time since update_time (parsed as a long, so
            // it must be numeric) and the read count.
            holder.mTimeReadNum.setText(LocationUtils.Mapdistance(mCenterLatLng,ll) + "·" + TimeUitlYY.getOnlineTimeString(Long.valueOf(mRentList.get(position).getUpdate_time())) + "·" + mRentList.get(position).getRead_times() + "次浏览");

            UIUtils.setCarportProperty(holder.mTvIdentity,mRentList.get(position).getIdentity(), holder.mTvCarportType, mRentList.get(position).getCarport_type(), holder.mShareType, mRentList.get(position).getShare_type());
            return convertView;
        }

        class ViewHolder {
            ImageView mHead;
            TextView mAddress;
            TextView mAmount;
            TextView mTimeReadNum;
            TextView mTvIdentity;
            TextView mTvCarportType;
            TextView mShareType;
        }
    }

    /**
     * Stops location updates and the countdown, then releases the geocoder and map view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocClient != null)
            mLocClient.stop();
        // Stopping the timer here keeps a pending tick from sending a request for a destroyed map.
        cleanSendTimerTask();
        mGeoSearch.destroy();
        mRentMapView.onDestroy();
    }

    /**
     * Requests markers for the stored centre and last radius; before the first fix the centre is
     * null and nothing is sent.
     */
    public void setRefresh() {
        if(mCenterLatLng != null)
            lwAc.sendMapRentCarport(lwAc, networkHelper, mCenterLatLng.latitude, mCenterLatLng.longitude, mDistance, share_type);
    }

    /**
     * Handles the search screen's answer to request 2001: 2002 recentres on the returned
     * coordinates, 2003 returns to the current location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == 2002) {
            // Missing coordinates default to 0, so a 2002 result without extras centres at
            // latitude 0, longitude 0.
            LatLng ll = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            Utility.setMapCenter(mBaiduMap, ll, mZoom);
            mCenterLatLng = ll;
        }else if(requestCode == 2001 && resultCode == 2003){

                // Uses the last location fix as the new centre; no marker request is sent here.
                Utility.setMapCenter(mBaiduMap, mNowLatLng, mZoom);
                mCenterLatLng = mNowLatLng;

        }
    }

    /**
     * Opens the login screen; callers return without doing the action, so the user must tap again
     * after logging in.
     */
    public void login() {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        startActivity(intent);
    }
}
