package com.priverel.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.priverel.scancode.ui.MainActivity;
import com.priverel.scancode.ui.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/** Runs the real activities against the server replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected Application app;

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** Saves a verified login of this number, as a first login leaves it. */
    protected void saveLogin(String mobile) {
        app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE).edit()
                .putString("mobile", mobile).putString("imei", "860000000000001").putInt("isValid", 1).commit();
    }

    /** Logs in as a verified guide the way the app does it (Welcome's auto-login), on the main screen. */
    protected MainActivity loginToMain(String mobile) {
        saveLogin(mobile);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return waitForNext(MainActivity.class);
    }

    /** Lets the location SDK reach a GPS fix, which it hands on shifted to GCJ-02. */
    protected void enableLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Simulates the guide's GPS fix (WGS-84) until the screen shows that it has been located. */
    protected void locateUntil(BooleanSupplier located) throws InterruptedException {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        for (int i = 0; !located.getAsBoolean(); i++) {
            assertTrue("not located", i < 1200);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls come back. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String waitForToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app to start an activity, and returns its intent. */
    protected Intent waitForIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start an activity of this type, and returns its intent. */
    protected Intent waitForStarted(Class<? extends Activity> type) {
        Intent next = waitForIntent();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the app to start an activity of this type, and opens it. */
    protected <T extends Activity> T waitForNext(Class<T> type) {
        return Robolectric.buildActivity(type, waitForStarted(type)).setup().get();
    }

    /** The text that the list's footer shows now (bound as the list binds it). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static String footerText(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder footer = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(footer, adapter.getItemCount() - 1);
        return ((TextView) footer.itemView.findViewById(R.id.footer_view)).getText().toString();
    }

    /** A text of the list's row at this position, once the list has laid it out. */
    protected static String rowText(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /** Takes the device off the network. */
    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Gives the server this many more copies of a row of one of its tables. */
    protected static void copyRow(String table, int index, int copies) throws JSONException {
        JSONArray rows = ApiServer.data().getJSONArray(table);
        for (int i = 0; i < copies; i++) {
            rows.put(new JSONObject(rows.getJSONObject(index).toString()));
        }
    }

    /** Scrolls the list up a little and then to its end, as a user does for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** Asks for the next page while the server answers 404 for the table, then once more. */
    protected static void nextPageAfterAFailure(Activity screen, String table) throws JSONException {
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        Object rows = ApiServer.data().remove(table);
        scrollToEnd(screen.findViewById(R.id.recycler_view));
        waitUntil(() -> !refresh.isRefreshing());
        ApiServer.data().put(table, rows);
        scrollToEnd(screen.findViewById(R.id.recycler_view));
    }

    /** Asks for the next page and taps the view (a tab) before it comes; waits for the tab's rows, and a while for the page. */
    protected static void tapWhileNextPageLoads(Activity screen, int id, String title) throws InterruptedException {
        scrollToEnd(screen.findViewById(R.id.recycler_view));
        click(screen, id);
        waitUntil(() -> text(screen, R.id.view_title).equals(title));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the list ends in: the spinner shows and the screen's refresh listener runs. */
    protected static void pullToRefresh(Activity screen) throws ReflectiveOperationException {
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view; the toasts shown before are forgotten. */
    protected static void click(Activity activity, int id) {
        ShadowToast.reset();
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
