/*
 * Runs the main map screen of a location-sharing app. It shows the user and their friends as a
 * horizontal avatar list and as map markers, and keeps the address, distance and last-update
 * panels in step with whoever is selected. The user's own position comes from an AMap location
 * client, which this activity starts through the LocationSource activate and deactivate callbacks
 * and copies into GlobalUserInfo and entry 0 of userEntities. Friend positions come from a POST
 * request sent on resume and on presenter message 1, or from an EventBus UserLocationBean event;
 * either way updateFriendList rebuilds userEntities and the markers. selectUser is the one place
 * that updates the panels and camera for the entry at selectedIndex, and the presenter's isVip
 * result decides whether friend coordinates are used and which panels show.
 */
package com.fensarel.lbsguard.mvp.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.a.a.e;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.app.lib.base.BaseActivity;
import com.app.lib.utils.AppUtils;
import com.app.lib.utils.LogUtils;
import com.app.lib.mvp.BasePresenter;
import com.app.lib.mvp.Message;
import com.app.lib.mvp.MvpView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fensarel.lbsguard.app.LbsApp;
import com.fensarel.lbsguard.app.net.ResponseCallback;
import com.fensarel.lbsguard.app.net.ServiceUtils;
import com.fensarel.lbsguard.app.net.NetworkRequest;
import com.fensarel.lbsguard.app.net.UrlBuilder;
import com.fensarel.lbsguard.app.net.bean.BaseBean;
import com.fensarel.lbsguard.app.net.bean.FriendBean;
import com.fensarel.lbsguard.app.net.bean.LocationBean;
import com.fensarel.lbsguard.app.net.bean.UpdateBean;
import com.fensarel.lbsguard.app.net.bean.UserLocationBean;
import com.fensarel.lbsguard.app.service.LocationService;
import com.fensarel.lbsguard.app.service.SilentMusicService;
import com.fensarel.lbsguard.mvp.model.entity.GlobalUserInfo;
import com.fensarel.lbsguard.mvp.model.entity.UserEntity;
import com.fensarel.lbsguard.mvp.presenter.MainPresenter;
import com.fensarel.lbsguard.mvp.ui.dialog.UpdateDialog;
import com.fensarel.lbsguard.mvp.ui.adapter.UserAdapter;
import com.location.aichacha.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;

public class MainActivity extends BaseActivity<MainPresenter> implements AMapLocationListener, LocationSource, MvpView {

    @BindView(R.id.mapView)
    MapView mMapView;
    /**
     * Set by initMap during initData; selectUser checks it for null before moving the camera.
     */
    private AMap aMap;
    @BindView(R.id.recyclerView)
    RecyclerView userRecyclerView;
    @BindView(R.id.layout_warning)
    RelativeLayout layoutWarning;
    @BindView(R.id.warning_textView)
    TextView warningTextView;
    @BindView(R.id.button_addfriend)
    Button mAddButton;
    @BindView(R.id.layout_distance)
    RelativeLayout layoutDistance;
    @BindView(R.id.location_textView)
    TextView locationTextView;
    @BindView(R.id.time_textView)
    TextView timeTextView;
    @BindView(R.id.layout_function)
    RelativeLayout layoutFunction;
    @BindView(R.id.distance_textView)
    TextView distanceTextView;
    @BindView(R.id.locationButton)
    View mLocationButton;
    @BindView(R.id.topAddButton)
    Button mTopAddButton;

    /**
     * Handed in by the map through activate and cleared in deactivate; onLocationChanged ignores
     * every fix while it is null.
     */
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Assigned only when initData started LocationService itself, so onDestroy stops the service
     * only in that case.
     */
    private Intent locationServiceIntent;

    public UserAdapter userAdapter;
    /**
     * Entry 0 is the signed-in user, created in initData; updateFriendList swaps in a new list
     * that reuses that entry. Positions in this list are the indexes stored on markers and held in
     * selectedIndex.
     */
    public List<UserEntity> userEntities;

    /**
     * Index into userEntities of the highlighted person; it can point past the end after a refresh
     * returns fewer friends, which selectUser and updateFriendList check.
     */
    private int selectedIndex = 0;
    /**
     * Stays true until the first successful fix, which adds the user's own marker exactly once.
     */
    private boolean firstLocation = true;

    private com.e.a.b_2 helper;
    
    /**
     * Markers placed on the map, each tagged with its userEntities index as a string.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Set while the permission dialog is open so showPermissionDialog does not stack a second one;
     * the dismiss listener resets it.
     */
    public boolean dialogShowing = false;
    
    @BindView(R.id.button_mine)
    Button mMineButton;
    @BindView(R.id.button_functionBtn)
    Button functionButton;

    @BindView(R.id.layout_notice)
    RelativeLayout layoutNotice;
    @BindView(R.id.longtime_textView)
    TextView mLongtimeTextView;
    @BindView(R.id.layout_longtime)
    RelativeLayout layoutLongtime;

    /**
     * Created with the activity on the main thread, so runnables posted from the OkHttp callback
     * in checkUpdate run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    /**
     * Indexed by friend position modulo four in updateFriendList; the user's own avatar is not in
     * this array.
     */
    public int[] imageIds = new int[] {
            R.mipmap.avatar_1,
            R.mipmap.avatar_2,
            R.mipmap.avatar_3,
            R.mipmap.avatar_4
    };

    /**
     * index must be a valid position in userEntities, or get throws. The old entry is unflagged,
     * the new one flagged, and the list is resubmitted so the adapter redraws the highlight.
     */
    public void selectUser(int index, boolean moveCamera) {
        // After updateFriendList shrinks the list, the old index may be out of range; the old
        // entry is then simply not unflagged.
        if (selectedIndex < userEntities.size())
            userEntities.get(selectedIndex).setChoosed(false);

        userEntities.get(index).setChoosed(true);
        userAdapter.setNewData(userEntities);

        selectedIndex = index;

        // VIP users see address, distance and update time for anyone; non-VIP users see only their
        // own address, and selecting a friend shows a prompt instead.
        if (mPresenter.isVip()) {
            locationTextView.setText(userEntities.get(selectedIndex).getLocation_name());

            // Entry 0 is the user, so the distance reads as now and the notice, time and
            // stale-location panels are hidden.
            if (selectedIndex == 0) {
                layoutNotice.setVisibility(View.GONE);
                distanceTextView.setText("现在");
                timeTextView.setVisibility(View.GONE);
                layoutLongtime.setVisibility(View.GONE);
            }
            else {
                layoutNotice.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                // getDistance takes longitude before latitude for each point. The result is
                // divided by 1000 and shown with one decimal as kilometres, so 12,340 becomes
                // "12.3".
                double distance = GlobalUserInfo.getDistance(GlobalUserInfo.MyLongtitude, GlobalUserInfo.MyLatitude, userEntities.get(selectedIndex).getLongitude(), userEntities.get(selectedIndex).getLatitude());
                distanceTextView.setText(new DecimalFormat("0.0").format(distance / 1000) + "公里" + " 距离你");

                // If formatting fails, the time label keeps its previous text.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The stored update time is in seconds; multiplying by 1000L gives
                    // milliseconds in long arithmetic.
                    Date lastDate = new Date(userEntities.get(selectedIndex).getLocation_update_time() * 1000L);
                    timeTextView.setText("自" + sdf.format(lastDate));
                } catch (Exception e) {
                }

                Date now = new Date();
                long delta = now.getTime() - userEntities.get(selectedIndex).getLocation_update_time() * 1000L;
                // Six hours is 21,600,000 ms; a friend last updated seven hours ago shows the
                // long-time panel, one updated five hours ago hides it.
                if (delta >= 6 * 60 * 60 * 1000L)
                    layoutLongtime.setVisibility(View.VISIBLE);
                else
                    layoutLongtime.setVisibility(View.GONE);
            }
        }
        else {
            // The non-VIP branch only switches between the user's own address and a prompt, with a
            // matching label on the function button.
            if (selectedIndex == 0) {
                locationTextView.setText(userEntities.get(selectedIndex).getLocation_name());
                distanceTextView.setText("现在");
                locationTextView.setVisibility(View.VISIBLE);
                layoutDistance.setVisibility(View.VISIBLE);

                warningTextView.setText(R.string.warning_self);
                functionButton.setText("去了解");
            }
            else {
                locationTextView.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);

                warningTextView.setText(R.string.warning_friend);
                functionButton.setText("去获取");
            }
        }

        // Camera moves only when the caller asks and the map exists; marker clicks pass false so
        // the map does not jump under the finger.
        if (moveCamera && null != aMap){
            // Centres on the selected person at zoom 16, with tilt 30 and bearing 30.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(    //新建一个CameraPosition
                    new LatLng(userEntities.get(selectedIndex).getLatitude(), userEntities.get(selectedIndex).getLongitude()), //第一个参数为经纬度
                    16,  //第二个为缩放级别
                    30,  //第三个为俯视角度
                    30   //第四个为偏移角度
            )));

            // Scrolls the view 300 pixels along y after centring, so the person is drawn away from
            // the exact screen centre.
            aMap.moveCamera(CameraUpdateFactory.scrollBy(0, -300));
        }
    }

    /**
     * Handles messages posted back through Message.obtain(this): what 1 refetches friend
     * locations, what 2 reapplies the VIP-dependent layout, and other codes are only logged.
     */
    @Override
    public void handleMessage(Message message) {
        LogUtils.log(message);
        switch (message.what) {
            case 1:
            {
                requestFriendLocations();
            }
            break;
            case 2:
                refreshViewState();
                break;
        }
    }

    /**
     * Builds a fresh list of the user plus one entry per friend, replaces userEntities and the
     * adapter data, redraws markers for VIP users, then reselects. Null data leaves everything
     * unchanged.
     */
    public void updateFriendList(UserLocationBean data) {
        if (null == data)
            return;

        List<UserEntity> newUserEntities = new ArrayList<>();

        // Refreshes the user's battery level before entry 0 is carried into the new list.
        userEntities.get(0).setBattery(getBatteryLevel());
        newUserEntities.add(userEntities.get(0));

        List<FriendBean> friendList = data.getFriendList();
        if (null != friendList) {
            for (int i = 0; i < friendList.size(); i++) {
                // The phone number serves as both nickname and phone, and the friend's create time
                // becomes the location update time that selectUser reads as seconds.
                FriendBean friend = friendList.get(i);

                UserEntity user = new UserEntity();
                user.setNick_name(friend.getFriendPhone());
                user.setPhone(friend.getFriendPhone());
                user.setStatus(friend.getStatus());
                user.setLocation_update_time(friend.getCreateTime());
                // Avatars and marker icons repeat every four friends, e.g. the fifth friend (i =
                // 4) gets index 0 again; imageIds and markerIds must both hold exactly four
                // entries.
                user.setImageIndex(i % 4);
                user.setImageId(imageIds[i % 4]);

                // Address, coordinates and battery are filled only for VIP users and a non-empty
                // location; otherwise the entry keeps UserEntity's defaults.
                if (!TextUtils.isEmpty(friend.getLocation())) {
                    if (mPresenter.isVip()) {
                        LocationBean location = com.a.a.a_2.a(friend.getLocation(), LocationBean.class);
                        if (null != location) {
                            user.setLocation_name(location.getAddress());
                            user.setLatitude(location.getLatitude());
                            user.setLongitude(location.getLongitude());
                            user.setBattery(location.getBattery());
                        }
                    }
                }

                newUserEntities.add(user);
            }
        }

        userEntities = newUserEntities; // must updata entitys list, else on item click wont work!!
        userAdapter.setNewData(userEntities);

        int[] markerIds = new int[] {
                R.mipmap.marker_1,
                R.mipmap.marker_2,
                R.mipmap.marker_3,
                R.mipmap.marker_4
        };

        // For non-VIP users the map is left untouched and only the list changes.
        if (mPresenter.isVip()) {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            // Clearing also removes the own-position marker added in onLocationChanged; entry 0 is
            // drawn again below if it has a latitude above 0.
            aMap.clear();

            boolean placed = false;
            for (int i = 0; i < userEntities.size(); i++) {
                // Entries with a latitude at or below 0 get no marker and do not widen the bounds.
                if (userEntities.get(i).getLatitude() <= 0.0f)
                    continue;

                View view = View.inflate(this, R.layout.layout_marker, null);
                ImageView imageView = view.findViewById(R.id.image_imageView);

                // Entry 0 uses the user's own marker icon; friends use the icon matching their
                // avatar's imageIndex.
                imageView.setImageResource(i == 0 ? R.mipmap.marker_me : markerIds[userEntities.get(i).getImageIndex()]);

                Marker marker = aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .position(new LatLng(userEntities.get(i).getLatitude(), userEntities.get(i).getLongitude()))
                        .draggable(false));
                // The tag is the list index as text, which onMarkerClick compares against each
                // position.
                marker.setObject("" + i);
                markers.add(marker);

                builder.include(new LatLng(userEntities.get(i).getLatitude(), userEntities.get(i).getLongitude()));
                placed = true;
            }

            // Fits every placed marker with 50 pixels of padding; when nothing was placed,
            // builder.build() is not called.
            if (placed)
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }

        // Called after the swap, so selectedIndex (0 past its end) is applied to the new list and
        // the panels and camera follow the refreshed data.
        selectUser(selectedIndex < userEntities.size() ? selectedIndex : 0, true);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {
        LogUtils.log(message);
        AppUtils.makeText(message);
    }

    /**
     * Called by the map once setMyLocationEnabled(true) is set. It creates a single client with a
     * 10-second interval in high-accuracy mode. While a client exists, a repeated call only
     * replaces the listener.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationOption.setInterval(10000);
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * EventBus registration here is balanced by unregister in onDestroy. The MapView must receive
     * onCreate before initMap reads its map.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        startService(new Intent(this, SilentMusicService.class));

        // LocationService starts only if not already running; from Android O it must be started as
        // a foreground service.
        if (!ServiceUtils.isServiceRunning(this, LocationService.class.getName())) {
            locationServiceIntent = new Intent(this, LocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(locationServiceIntent);
            else
                startService(locationServiceIntent);
        }

        //初始化地图控制器对象
        mMapView.onCreate(savedInstanceState);
        initMap();

        bindClicks();

        // Seeds the list with the user as the chosen entry 0 with status 1, before any friend data
        // arrives.
        userEntities = new ArrayList<>();
        UserEntity user = new UserEntity();
        user.setUser_id(mPresenter.getUserPhone());
        user.setChoosed(true);
        user.setPhone(mPresenter.getUserPhone());
        user.setNick_name(getString(R.string.nickname_me));
        user.setImageId(R.mipmap.avatar_me);
        user.setBattery(getBatteryLevel());
        user.setStatus(1);
        userEntities.add(user);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);
        userAdapter = new UserAdapter();
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.setNewData(userEntities);
        // Adapter positions map directly to userEntities indexes, because the adapter always
        // receives that same list.
        userAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onItemClick(baseQuickAdapter, view, i));

        checkUpdate();
    }

    @Override
    public BasePresenter buildPresenter() {
        return buildPresent();
    }

    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        selectUser(i, true);
    }

    /**
     * Hides AMap's built-in zoom and my-location buttons and registers this activity as the
     * location source, which makes the map call activate.
     */
    private void initMap() {
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // onMarkerClick returns false, so the map's default marker handling still runs after the
        // selection change.
        aMap.setOnMarkerClickListener((marker) -> onMarkerClick(marker));
    }

    /**
     * Runs on every resume and on message 2. It resets the selection to the user, then shows
     * either the location panels (VIP) or the warning and function panels (non-VIP).
     */
    private void refreshViewState() {
        selectUser(0, true);

        if (mPresenter.isVip()) {
            locationTextView.setVisibility(View.VISIBLE);
            layoutDistance.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            layoutWarning.setVisibility(View.GONE);
            layoutFunction.setVisibility(View.GONE);
        }
        else {
            locationTextView.setVisibility(View.GONE);
            layoutDistance.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.VISIBLE);
            layoutFunction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Five views get their handlers through the same call chain, each given a two-second interval;
     * both add buttons lead to AddFriendActivity.
     */
    private void bindClicks() {
        com.b.a.b.a_2.a(mAddButton).a(2L, TimeUnit.SECONDS).a(click -> onAddClick(click));
        com.b.a.b.a_2.a(mTopAddButton).a(2L, TimeUnit.SECONDS).a(click -> onTopAddClick(click));
        com.b.a.b.a_2.a(mLocationButton).a(2L, TimeUnit.SECONDS).a(click -> onLocationClick(click));
        com.b.a.b.a_2.a(mMineButton).a(2L, TimeUnit.SECONDS).a(click -> onMineClick(click));
        com.b.a.b.a_2.a(layoutNotice).a(2L, TimeUnit.SECONDS).a(click -> onNoticeClick(click));
    }

    private void onAddClick(c.b_2 click) {
        AddFriendActivity.start(this);
    }

    private void onTopAddClick(c.b_2 click) {
        AddFriendActivity.start(this);
    }

    /**
     * Jumps back to the user's own entry and centres the camera there.
     */
    private void onLocationClick(c.b_2 click) {
        selectUser(0, true);
    }

    private void onMineClick(c.b_2 click) {
        MineActivity.start(this, 400);
    }

    /**
     * Finds the list index whose text matches the marker tag; a tag beyond the current list size
     * matches nothing and the selection stays.
     */
    private boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < userEntities.size(); i++) {
            if (marker.getObject().toString().equals("" + i)) {
                selectUser(i, false);
                break;
            }
        }

        return false;
    }

    /**
     * Delivered on the main thread. A posted UserLocationBean follows the same path as the network
     * result, followed by the permission check.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void resultData(UserLocationBean bean) {
        updateFriendList(bean);

        showPermissionDialog();
    }

    /**
     * Stops and destroys the client and nulls it so the next activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //无论何时后退，都把app放置后台运行，而非结束。

        switch (keyCode) {
            // Returning true skips the default back handling, which would finish this activity;
            // the home intent sends the app to the background instead.
            case KeyEvent.KEYCODE_BACK:
                Intent myIntent = new Intent(Intent.ACTION_MAIN);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addCategory(Intent.CATEGORY_HOME);
                this.startActivity(myIntent);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops LocationService only if this instance started it, then destroys the map view and drops
     * the helper. Unregistering here matches the registration in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != locationServiceIntent) {
            stopService(locationServiceIntent);
        }

        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        if (null != mMapView)
            mMapView.onDestroy();

        helper = null;

        EventBus.getDefault().unregister(this);
    }

    /**
     * On each resume, user info and friend locations are requested again, and the selection is
     * reset to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mMapView.onResume();

        mPresenter.requestUserInfo(Message.obtain(this));
        requestFriendLocations();

        refreshViewState();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Acts only on fixes with error code 0 while a listener is attached. Such a fix moves the blue
     * dot and updates GlobalUserInfo and entry 0, which requestFriendLocations later sends to the
     * server.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationChangedListener != null) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    locationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                    GlobalUserInfo.MyLatitude = amapLocation.getLatitude();
                    GlobalUserInfo.MyLongtitude = amapLocation.getLongitude();
                    GlobalUserInfo.MyLocation = amapLocation.getAddress();

                    userEntities.get(0).setLatitude(GlobalUserInfo.MyLatitude);
                    userEntities.get(0).setLongitude(GlobalUserInfo.MyLongtitude);
                    userEntities.get(0).setLocation_name(GlobalUserInfo.MyLocation);

                    // The address label changes only while the user's own entry is selected, so a
                    // friend's address is not overwritten.
                    if (selectedIndex == 0)
                        locationTextView.setText(GlobalUserInfo.MyLocation);

                    // The first fix places the user's marker; later fixes move only the
                    // location-layer dot, not this marker.
                    if (firstLocation) {
                        firstLocation = false;

                        View view = View.inflate(this, R.layout.layout_marker, null);
                        ImageView imageView = view.findViewById(R.id.image_imageView);

                        imageView.setImageResource(R.mipmap.marker_me);

                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromView(view))
                                .position(new LatLng(GlobalUserInfo.MyLatitude, GlobalUserInfo.MyLongtitude))
                                .draggable(false));
                        marker.setObject("0");
                        markers.add(marker);
                    }
                }
            }
        }
    }

    /**
     * Passes the selected person's phone and coordinates to the presenter; any throwable during
     * the call shows the failure toast instead.
     */
    public void sendLocation() {
        try {
            mPresenter.sendNotice(Message.obtain(this),
                    userEntities.get(selectedIndex).getPhone(),
                    userEntities.get(selectedIndex).getLatitude(),
                    userEntities.get(selectedIndex).getLongitude());
        } catch (Throwable e) {
            showToast(getString(R.string.notice_failed));
        }
    }

    private void onNoticeClick(c.b_2 click) {
        sendLocation();
    }

    /**
     * Does nothing unless logged in. The request body carries IsSendData plus the user's own
     * location, address and battery when an address is known, otherwise an empty Location string.
     */
    public void requestFriendLocations() {
        if (!LbsApp.isLoggedIn())
            return;

        Map<String, Object> map = new HashMap<>();
        map.put("IsSendData", true);
        if (!TextUtils.isEmpty(GlobalUserInfo.MyLocation)) {
            Map<String, Object> myLoc = new HashMap<>();
            myLoc.put("latitude", GlobalUserInfo.MyLatitude);
            myLoc.put("longitude", GlobalUserInfo.MyLongtitude);
            myLoc.put("address", GlobalUserInfo.MyLocation);
            myLoc.put("battery", getBatteryLevel());

            map.put("Location", com.a.a.a_2.a(myLoc));
        }
        else {
            map.put("Location", "");
        }

        // Failures are ignored; a successful response's data is converted to UserLocationBean and
        // handed to updateFriendList.
        NetworkRequest.post("https://api.locator.example/locating/user/Friends", com.a.a.a_2.a(map), new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                UserLocationBean data = com.a.a.a_2.a(baseBean.getData(), UserLocationBean.class);
                updateFriendList(data);
            }
        }));

        // The permission check runs as soon as the request is queued, without waiting for the
        // response.
        showPermissionDialog();
    }

    /**
     * On API 21 and later, reads the battery capacity percentage from BatteryManager; on older
     * devices or on any error it reports 100.
     */
    private int getBatteryLevel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }

            //返回当前电量百分比
        }
        catch (Throwable e) {
        }

        return 100;
    }

    /**
     * Only on Android M and later, with a target SDK of M or later, and when no dialog is already
     * showing. If the presenter reports denied permissions, it shows a dialog pointing to app
     * settings and also asks the system for them with request code 0. Any throwable is swallowed.
     */
    private void showPermissionDialog() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
                    if (!dialogShowing) {
                        List<String> list = mPresenter.getDeniedPermissions();
                        if(null != list && !list.isEmpty()){
                            dialogShowing = true;

                            AnyLayer.dialog(this)
                                    .contentView(R.layout.dialog_permission)
                                    .backgroundColorRes(R.color.dialog_background)
                                    .gravity(Gravity.CENTER)
                                    .contentAnimator(new Layer.AnimatorCreator() {
                                        @Override
                                        public Animator createInAnimator(View target) {
                                            return AnimatorHelper.createBottomInAnim(target);
                                        }

                                        @Override
                                        public Animator createOutAnimator(View target) {
                                            return AnimatorHelper.createBottomOutAnim(target);
                                        }
                                    })
                                    .cancelableOnTouchOutside(true)
                                    .cancelableOnClickKeyBack(true)
                                    .bindData(layer -> bindDialogView(layer))
                                    .onDismissListener(new Layer.OnDismissListener() {
                                        @Override
                                        public void onDismissing(Layer layer) {
                                        }
                                        @Override
                                        public void onDismissed(Layer layer) {
                                            // Clearing the flag here lets the next check open the
                                            // dialog again.
                                            dialogShowing = false;
                                        }
                                    })
                                    .show();

                            try {
                                // The public requestPermissions(String[], int) exists on Activity
                                // from API 23, which the SDK check above ensures; failures are
                                // printed and the dialog stays up.
                                Method method = getClass().getMethod("requestPermissions", String[].class, int.class);
                                method.invoke(this, list.toArray(new String[list.size()]), 0);
                            }
                            catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Runs when the dialog binds its view; wires the settings button to onPermissionConfirm.
     */
    private void bindDialogView(Layer layer) {
        layer.getView(R.id.button_setting).setOnClickListener(view -> onPermissionConfirm(layer, view));
    }

    /**
     * Dismisses the dialog even if opening settings throws.
     */
    private void onPermissionConfirm(Layer layer, View view) {
        try {
            openAppSettings();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        layer.dismiss(true);
    }

    /**
     * Stores the helper in a field so onDestroy can drop it, and passes the same instance to the
     * presenter.
     */
    public MainPresenter buildPresent() {
        helper = new com.e.a.b_2(this);
        return new MainPresenter(AppUtils.obtainAppComponent(this), helper);
    }

    /**
     * Opens the system app-details screen for this package, where the user can grant the denied
     * permissions.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON body to the update endpoint. On HTTP 200 with a body that contains a
     * data key, it converts that entry to an UpdateBean and shows the update dialog. Network
     * failures and any throwable are ignored.
     */
    private void checkUpdate() {
        try {
            OkHttpClient client = new OkHttpClient();

            String url = UrlBuilder.build("https://api.locator.example/locating/config/Update");

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            Request request = new Request.Builder().url(url).post(body).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                e jsonObj = com.a.a.a_2.b(response.body().string());
                                if (jsonObj.containsKey("data")) {
                                    e entity = jsonObj.c("data");
                                    if (null != entity) {
                                        UpdateBean ver = com.a.a.a_2.a(entity.a(), UpdateBean.class);
                                        if (null != ver) {
                                            // OkHttp delivers this callback on a background
                                            // thread, so the dialog is posted to the main-thread
                                            // handler.
                                            handler.post(() -> showUpdateDialog(ver));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Closing in finally releases the response on every path, including
                        // non-200 codes and exceptions.
                        response.close();
                    }
                }

                private void showUpdateDialog(UpdateBean ver) {
                    new UpdateDialog(MainActivity.this, ver, true).show();
                }
            });
        }
        catch (Throwable e) {

        }
    }
}
