/*
 * Drives the app under Robolectric against a local ApiServer. Each test starts the server and
 * points lbs.api at it, so every address built by UrlBuilder reaches it. Shared state lives in the
 * server, in the phone stored by LbsApp, and in the controller and activity of the current
 * MainActivity, which launch replaces and stopServer tears down. await and idle run the main
 * looper so posted replies and delayed tasks fire.
 */
package com.fensarel.lbsguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fensarel.lbsguard.app.LbsApp;
import com.fensarel.lbsguard.app.net.bean.UserLocationBean;
import com.fensarel.lbsguard.app.service.LocationService;
import com.fensarel.lbsguard.app.service.SilentMusicService;
import com.fensarel.lbsguard.mvp.presenter.MainPresenter;
import com.fensarel.lbsguard.mvp.ui.activity.AddFriendActivity;
import com.fensarel.lbsguard.mvp.ui.activity.MainActivity;
import com.fensarel.lbsguard.mvp.ui.activity.MineActivity;
import com.location.aichacha.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import locator.ApiServer;
import okhttp3.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ApiServer server = new ApiServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Setting lbs.api on every start also undoes a test that pointed it elsewhere, since
        // system properties last for the whole JVM.
        server.start(0);
        System.setProperty("lbs.api", server.url());
    }

    @After
    public void stopServer() {
        if (null != controller)
            controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void showsTheLocalUserAsTheChosenEntry() {
        launch();
        assertTrue(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).isActivated());
        assertEquals(activity.getString(R.string.nickname_me), text(activity, R.id.name_textView));
    }

    @Test
    public void onlyAFixWithoutErrorFillsTheOwnPositionAndMarker() {
        launch();
        activity.onLocationChanged(fix(30, 12));
        assertNull(activity.userEntities.get(0).getLocation_name());
        activity.onLocationChanged(fix(39.9, 0));
        assertEquals("天安门", text(activity, R.id.location_textView));
        assertEquals("0", ownMarker().getObject());
    }

    @Test
    public void anEntryAMarkerOrTheLocationButtonChoosesThatUser() throws Exception {
        launchWithFriends(false);
        activity.onLocationChanged(fix(39.9, 0));
        tapEntry(2);
        assertChosen(2);
        Point point = map().getProjection().toScreenLocation(ownMarker().getPosition());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.x, point.y - 10, 0));
        idle(1000);
        assertChosen(0);
        tapEntry(2);
        activity.updateFriendList(friendFixed(60));
        tapEntry(1);
        click(activity, R.id.locationButton);
        assertChosen(0);
        assertEquals(116.4, map().getCameraPosition().target.longitude, 0.001);
    }

    @Test
    public void membersSeeAFriendsPlaceDistanceAndTheAgeOfItsFix() throws Exception {
        launchMemberAtFix();
        activity.updateFriendList(friendFixed(6 * 3600));
        tapEntry(1);
        assertEquals("西直门", text(activity, R.id.location_textView));
        assertEquals("11.1公里 距离你", text(activity, R.id.distance_textView));
        assertTrue(text(activity, R.id.time_textView).startsWith("自"));
        assertTrue(shown(R.id.layout_notice) && shown(R.id.layout_longtime));
        activity.selectUser(0, false);
        assertEquals("现在", text(activity, R.id.distance_textView));
    }

    @Test
    public void nonMembersSeeOnlyTheirOwnPlace() {
        launch();
        activity.onLocationChanged(fix(39.9, 0));
        activity.updateFriendList(friendFixed(60));
        click(activity, R.id.locationButton);
        assertTrue(shown(R.id.location_textView) && shown(R.id.layout_warning) && shown(R.id.layout_function));
        assertEquals("去了解", text(activity, R.id.button_functionBtn));
        assertEquals(activity.getString(R.string.warning_self), text(activity, R.id.warning_textView));
        tapEntry(1);
        assertFalse(shown(R.id.location_textView) || shown(R.id.layout_distance));
        assertEquals(activity.getString(R.string.warning_friend), text(activity, R.id.warning_textView));
    }

    @Test
    public void theBackKeyPutsTheAppInTheBackground() {
        launch();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInNeedsAPhone() throws Exception {
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        click(mine, R.id.button_login);
        assertFalse(LbsApp.isLoggedIn());
        type(mine, R.id.phone_editText, "100", R.id.button_login);
        await(() -> text(mine, R.id.state_textView).equals("100 非会员"));
    }

    @Test
    public void userInfoSetsPhoneAndMembershipWhichOnlyATestGrants() throws Exception {
        signIn(false);
        launch();
        await(() -> "100".equals(presenter().getUserPhone()));
        assertFalse(presenter().isVip());
        server.setVip("100", true);
        controller.pause().resume();
        await(() -> !shown(R.id.layout_warning));
        activity.updateFriendList(new UserLocationBean());
        assertTrue(ShadowLog.getLogsForTag("LatLngBounds").isEmpty());
    }

    @Test
    public void friendsFollowTheUserAndMembersGetTheirMarkers() throws Exception {
        launchMemberAtFix();
        addFriends();
        activity.requestFriendLocations();
        await(() -> activity.userEntities.size() == 3 && "202路".equals(activity.userEntities.get(2).getLocation_name()));
        assertEquals(R.mipmap.avatar_2, activity.userEntities.get(2).getImageId());
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, 116.4), 8));
        idle(0);
        assertEquals(3, map().getMapScreenMarkers().stream().filter(marker -> null != marker.getObject()).count());
        assertTrue(ask("201", "Friends", "{}").contains("天安门"));
    }

    @Test
    public void aFriendAddedByPhoneJoinsTheList() throws Exception {
        signIn(false);
        launch();
        click(activity, R.id.topAddButton);
        assertEquals(AddFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AddFriendActivity add = Robolectric.setupActivity(AddFriendActivity.class);
        type(add, R.id.phone_editText, "100", R.id.button_add);
        await(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.phone_editText, "201", R.id.button_add);
        await(add::isFinishing);
        controller.pause().resume();
        await(() -> activity.userEntities.size() == 2);
    }

    @Test
    public void aNoticeReachesAFriendAndAFailureIsShown() throws Exception {
        launchWithFriends(true);
        activity.selectUser(1, false);
        click(activity, R.id.layout_notice);
        await(() -> server.notices("201").size() == 1);
        activity.userEntities.get(1).setPhone("999");
        idle(3000);
        click(activity, R.id.layout_notice);
        await(() -> "对方不是你的好友".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("lbs.api", "http://127.0.0.1:1");
        idle(3000);
        click(activity, R.id.layout_notice);
        await(() -> activity.getString(R.string.notice_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyANewerVersionShowsTheUpdateDialog() throws Exception {
        server.setUpdate(1, "1.0", "");
        launch();
        Thread.sleep(500);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        server.setUpdate(2, "1.1", server.url() + "/app.apk");
        launch();
        await(() -> null != ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(server.url() + "/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLocationServiceReportsInTheForegroundWhileTheScreenRuns() throws Exception {
        launch();
        shadowOf(activity.getApplication()).getNextStartedService();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        signIn(false);
        ask("201", "AddFriend", "{phone:'100'}");
        idle(60 * 1000);
        await(() -> activity.userEntities.size() == 2);
        controller.destroy();
        controller = null;
        assertEquals(intent, shadowOf(activity.getApplication()).getNextStoppedService());
    }

    @Test
    public void silenceLoopsWhileTheMusicServiceRuns() {
        // The media info gives the silence resource a 1000 ms duration so MediaPlayer.create
        // returns a player; after destroy it must be in END, the state after release.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<SilentMusicService> service = Robolectric.buildService(SilentMusicService.class, intent).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isLooping() && player.isPlaying());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void missingPermissionsAreAskedForInOneDialog() {
        signIn(false);
        launch();
        activity.requestFriendLocations();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        click(activity, R.id.button_setting);
        assertEquals("package:com.location.aichacha", shadowOf(activity).getNextStartedActivity().getDataString());
        idle(1000);
        assertFalse(activity.dialogShowing || content.getChildCount() > 1);
        shadowOf(activity.getApplication()).grantPermissions(presenter().getDeniedPermissions().toArray(new String[0]));
        activity.requestFriendLocations();
        assertEquals(1, content.getChildCount());
    }

    /**
     * Any previous activity is torn down first, so only one MainActivity is live.
     */
    private void launch() {
        if (null != controller)
            controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void signIn(boolean member) {
        LbsApp.setPhone("100");
        server.setVip("100", member);
    }

    private void launchMemberAtFix() throws Exception {
        signIn(true);
        launch();
        await(() -> presenter().isVip());
        activity.onLocationChanged(fix(39.9, 0));
    }

    /**
     * Friends are added before launch, so the first load brings three entries: the user, 201 and
     * 202.
     */
    private void launchWithFriends(boolean member) throws Exception {
        signIn(member);
        addFriends();
        launch();
        await(() -> presenter().isVip() == member && activity.userEntities.size() == 3);
    }

    /**
     * Each friend adds 100 and reports its place as nested text: 201 at 39.95, 202 at 40, both at
     * 116.4.
     */
    private void addFriends() throws Exception {
        for (String phone : new String[] {"201", "202"}) {
            ask(phone, "AddFriend", "{phone:'100'}");
            ask(phone, "Friends", "{IsSendData:true,Location:\"{latitude:" + (phone.equals("201") ? 39.95 : 40) + ",longitude:116.4,address:'" + phone + "路'}\"}");
        }
    }

    /**
     * Calls the server directly as another phone, bypassing UrlBuilder, and blocks for the answer
     * text.
     */
    private String ask(String phone, String call, String body) throws Exception {
        Request request = new Request.Builder().url(server.url() + "/locating/user/" + call + "?phone=" + phone)
                .post(RequestBody.create(null, body)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static AMapLocation fix(double latitude, int errorCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setAddress("天安门");
        location.setErrorCode(errorCode);
        return location;
    }

    /**
     * createTime is in seconds: age 60 gives now/1000 - 60, a fix one minute old.
     */
    private static UserLocationBean friendFixed(long age) {
        return com.a.a.a_2.a("{friendList:[{friendPhone:'201',createTime:" + (System.currentTimeMillis() / 1000 - age)
                + ",location:'{latitude:40,longitude:116.4,address:\"西直门\"}'}]}", UserLocationBean.class);
    }

    /**
     * Tries up to 250 times with 20 ms sleeps, about five seconds, then asserts once more so a
     * timeout fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++, Thread.sleep(20))
            idle(0);
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    private static void type(Activity screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        click(screen, button);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private MainPresenter presenter() {
        return ReflectionHelpers.getField(activity, "mPresenter");
    }

    private AMap map() {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    private void tapEntry(int index) {
        idle(100);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(index).performClick();
    }

    /**
     * Centres the camera on the own fix and takes the first marker carrying an object as the own
     * one.
     */
    private Marker ownMarker() {
        map().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9, 116.4)));
        idle(0);
        return map().getMapScreenMarkers().stream().filter(marker -> null != marker.getObject()).findFirst().get();
    }

    private void assertChosen(int index) {
        for (int i = 0; i < activity.userEntities.size(); i++)
            assertEquals(i == index, activity.userEntities.get(i).isChoosed());
    }
}
