/*
 * Robolectric tests of the unlocked home screen and the screens it leads to: the lock switch, the
 * promo carousel and exit screen filled from a local stub feed, the apps list whose taps store
 * locks, and the tabs. Each test reaches home through TestSupport.unlockedHome, then drives views
 * with clicks while shadows record the activities and services the app starts. The app's static
 * feed cache and flags are reset before every test, so each one starts with no cached feed. The
 * feed and Glide answer off the main thread, so most checks poll with waitFor while idling the
 * main looper.
 */
package com.personal.reliable.apps.applock.pstr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.personal.reliable.apps.applock.pstr.files.FileItem;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.*;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.stubs.PromoFeedServer;
import com.sun.net.httpserver.HttpServer;
import com.threestar.applockadvance.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the feed's logos apart
public class HomeTest {
    /**
     * Prefix of every link the tests expect; an opened item's data string is this prefix plus an
     * app name, such as "gallery" for carousel child 2.
     */
    static final String LINK = "https://play.google.com/store/apps/details?id=com.example.";
    /**
     * Ids of the five carousel logo views in carousel order; LOGOS[i] is expected to show the
     * feed's logo file number i + 1.
     */
    static final int[] LOGOS = {R.id.loopView0_iv0, R.id.loopView0_iv1, R.id.loopView0_iv2, R.id.loopView0_iv3, R.id.loopView0_iv4};
    /**
     * Stub feed server, started anew in setUp and stopped in tearDown.
     */
    HttpServer server;
    AppLockApp app = AppLockApp.getInstance();
    /**
     * Component of AppLockService, compared against the services the shadow application records as
     * started or stopped.
     */
    ComponentName watcherName = new ComponentName(app, AppLockService.class);

    @Before
    public void setUp() throws Exception {
        // Every MediaPlayer gets a short playable sound, and the list of created players starts
        // empty.
        TestSupport.soundsPlayable();
        // The feed cache is cleared and moreAppsLoadPending set back to true, so home asks the
        // stub feed again; menuRefreshNeeded starts false so the apps-tab check sees only the flag
        // the test sets.
        PreferenceKeys.cachedApps = null;
        PreferenceKeys.moreAppsLoadPending = true;
        SessionState.menuRefreshNeeded = false;
        // Started before any activity is built, so home's first feed request finds the server
        // running.
        server = PromoFeedServer.start(80);
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges, which frees the port for the next
        // test's start.
        server.stop(0);
    }

    /**
     * shown() runs pending fragment transactions first, so a click that swaps the fragment is
     * visible in the returned value right away.
     */
    private static Fragment tap(AppCompatActivity a, int id) {
        a.findViewById(id).performClick();
        return TestSupport.shown(a);
    }

    // Back opens the exit screen, whose "no" returns home
    private static void backHome(AppCompatActivity a) {
        a.onBackPressed();
        assertTrue(TestSupport.shown(a) instanceof MoreAppsFragment);
        assertTrue(tap(a, R.id.iv_no) instanceof HomeFragment);
    }

    // Runs the main looper until the check holds, for up to 10 s (the feed and Glide answer on other threads)
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        // 200 turns of 50 ms give the 10 s; the loop ends as soon as the check holds, and the
        // final call returns the answer, so a check that turns true on the last idle still passes.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.call();
    }

    // True when the view shows, through Glide, the feed's logo file number n (its centre colour, decoded as RGB_565)
    private static boolean showsLogo(ImageView view, int n) throws Exception {
        Drawable d = view.getDrawable();
        // Glide may hand a TransitionDrawable whose layer 1 is the incoming image; getCurrent then
        // unwraps a state-based drawable to the one actually drawn.
        d = (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d).getCurrent();
        // A placeholder or empty view gives false, so waitFor keeps polling.
        if (!(d instanceof GlideBitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((GlideBitmapDrawable) d).getBitmap();
        // The shown bitmap's centre pixel is compared with the file's pixel at (24, 24).
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        byte[] png = Files.readAllBytes(Paths.get("stubs/promo/app" + n + ".png"));
        int b = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(24, 24);
        // Only red and green are compared, with a summed difference under 16, because RGB_565
        // keeps 5 bits of red and 6 of green; for example red 200 against 195 and green 10 against
        // 14 gives 5 + 4 = 9, a match.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) < 16;
    }

    @Test
    public void homeSwitchCarouselAndTabs() throws Exception {
        // The lock starts off, so the first click turns it on.
        PreferenceHelper.putBoolean(PreferenceKeys.passwordOnOffKey, false);
        AppCompatActivity a = TestSupport.unlockedHome();
        CompoundButton lock = (CompoundButton) a.findViewById(R.id.switch_compat);
        assertFalse(lock.isChecked());
        lock.performClick();
        assertTrue(PreferenceHelper.getBoolean(PreferenceKeys.passwordOnOffKey, false));
        // getNextStartedService consumes the record, so the later stop check is not confused by
        // this start.
        assertEquals(watcherName, shadowOf(app).getNextStartedService().getComponent());
        lock.performClick();
        assertFalse(PreferenceHelper.getBoolean(PreferenceKeys.passwordOnOffKey, true));
        assertEquals(watcherName, shadowOf(app).getNextStoppedService().getComponent());

        // the carousel: five items, filled from the feed, a tap opens that app's link
        assertTrue(waitFor(() -> PreferenceKeys.cachedApps != null));
        // The stub feed answers with five entries.
        assertEquals(5, PreferenceKeys.cachedApps.size());
        for (int i = 0; i < 5; i++) {
            ImageView logo = (ImageView) a.findViewById(LOGOS[i]);
            // n is copied into an effectively final local for the lambda; view i must show file i
            // + 1.
            int n = i + 1;
            assertTrue(waitFor(() -> showsLogo(logo, n)));
        }
        ((ViewGroup) a.findViewById(R.id.mLoopRotarySwitchView_ad)).getChildAt(2).performClick();
        // Carousel child 2 opens its entry's link as an ACTION_VIEW intent.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LINK + "gallery", open.getDataString());

        // The flag is raised before opening the apps tab, and opening the tab must clear it.
        SessionState.menuRefreshNeeded = true;
        assertTrue(tap(a, R.id.tv_apps) instanceof AppsFragment);
        assertFalse(SessionState.menuRefreshNeeded);
        backHome(a);
        assertTrue(tap(a, R.id.tv_vault) instanceof VaultFragment);
        backHome(a);
        assertTrue(tap(a, R.id.tv_theme) instanceof ThemeFragment);
        backHome(a);
        // The last tab is not followed by backHome, since the test ends here.
        assertTrue(tap(a, R.id.tv_setting) instanceof SettingFragment);
    }

    /**
     * Registers a package with a label; when launchable, it also adds an activity pkg + ".Main"
     * with a MAIN/LAUNCHER filter, which is what makes an app appear in the home apps list.
     */
    private void install(String pkg, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void appsListShowsAndTogglesLocks() throws Exception {
        install("com.example.zulu", "Zulu", true);
        install("com.example.browser", "Browser", true);
        install("com.example.hidden", "Hidden", false);
        // A stored true under the package name marks Browser as already locked.
        PreferenceHelper.putBoolean("com.example.browser", true);
        AppCompatActivity a = TestSupport.unlockedHome();
        tap(a, R.id.tv_apps);
        // Idling lets the list lay out its rows after the fragment appears.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.apps_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row contributes its label followed by "+ " when its box is checked or "- " when
            // not.
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.listName)).getText()).append(box(list, i).isChecked() ? "+ " : "- ");
        }
        // Hidden has no launcher activity and does not appear; Browser is the only row that starts
        // checked.
        assertEquals("App Lock- Browser+ Zulu- ", rows.toString());

        // the watcher is not running: the lock is stored, nothing is restarted
        shadowOf(app).clearStartedServices();
        // Row 2 is Zulu.
        list.getChildAt(2).performClick();
        assertTrue(PreferenceHelper.contains("com.example.zulu") && box(list, 2).isChecked());
        // No running watcher is listed, so no restart is requested.
        assertNull(shadowOf(app).getNextStartedService());

        // the watcher runs (Android created it and lists it): a tap restarts it and its locked set follows
        ServiceController<AppLockService> watcher = Robolectric.buildService(AppLockService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = watcherName;
        // The shadow ActivityManager now lists the watcher as running, which is what makes the
        // next tap restart it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        list.getChildAt(1).performClick();
        // Unlocking removes the stored key rather than storing false.
        assertFalse(PreferenceHelper.contains("com.example.browser") || box(list, 1).isChecked());
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(watcherName, restart.getComponent());
        // The restart intent is delivered to the created service so it rebuilds its locked set
        // from the stored keys.
        watcher.withIntent(restart).startCommand(0, 2);
        // lockStates is private, so it is read by reflection; its keys are package names.
        Field locked = AppLockService.class.getDeclaredField("lockStates");
        locked.setAccessible(true);
        Map<?, ?> lockStates = (Map<?, ?>) locked.get(watcher.get());
        assertTrue(lockStates.containsKey("com.example.zulu") && !lockStates.containsKey("com.example.browser"));

        // The back arrow on the apps screen returns straight home, without the exit screen.
        assertTrue(tap(a, R.id.img_back) instanceof HomeFragment);
    }

    @Test
    public void exitScreenFromFeedYesAndNo() throws Exception {
        AppCompatActivity a = TestSupport.unlockedHome();
        a.onBackPressed(); // before home's own request is answered: the exit screen asks the feed itself
        assertTrue(TestSupport.shown(a) instanceof MoreAppsFragment);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.recycler_more);
        // The grid has no adapter until the feed answers, then one cell per entry.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 5));
        // The exit screen lays its five entries out in three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(waitFor(() -> showsLogo((ImageView) grid.getChildAt(4).findViewById(R.id.more_app_thumbnail), 5)));
        // Cell 1 is the "weather" entry.
        grid.getChildAt(1).findViewById(R.id.more_app_thumbnail).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LINK + "weather", open.getDataString());

        assertTrue(tap(a, R.id.iv_no) instanceof HomeFragment);
        a.onBackPressed(); // the cached list now
        assertTrue(TestSupport.shown(a) instanceof MoreAppsFragment);
        // The second opening gets all five cached entries at once, without waiting for the feed.
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.recycler_more)).getAdapter().getItemCount());
        a.findViewById(R.id.iv_yes).performClick();
        // Choosing "yes" empties the feed cache before the activity finishes.
        assertNull(PreferenceKeys.cachedApps);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noNetworkAsksNothing() throws Exception {
        // No active network is reported, so no feed request is expected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppCompatActivity a = TestSupport.unlockedHome();
        // The first logo's drawable is captured before idling, so the same object can be expected
        // afterwards.
        Drawable logo = ((ImageView) a.findViewById(LOGOS[0])).getDrawable();
        // A fixed 20 turns of 50 ms, about 1 s, because the test waits for something not to happen
        // and there is no condition to poll.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(PreferenceKeys.cachedApps);
        assertSame(logo, ((ImageView) a.findViewById(LOGOS[0])).getDrawable());
        ((ViewGroup) a.findViewById(R.id.mLoopRotarySwitchView_ad)).getChildAt(0).performClick();
        // Without feed data, a carousel tap opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        assertTrue(TestSupport.shown(a) instanceof MoreAppsFragment);
        // The exit screen gets no adapter at all when there is no feed.
        assertNull(((RecyclerView) a.findViewById(R.id.recycler_more)).getAdapter());
    }

    @Test
    public void shortFeedLeavesLaterCarouselItemsInert() {
        // A cache with one entry, set before home is built: its path is the link that item 0
        // opens.
        FileItem notes = new FileItem();
        notes.setName("app1.png");
        notes.setPath(LINK + "notes");
        // The singleton is copied into an ArrayList so the cache is a modifiable list.
        PreferenceKeys.cachedApps = new ArrayList<>(Collections.singletonList(notes));
        AppCompatActivity a = TestSupport.unlockedHome();
        ViewGroup carousel = (ViewGroup) a.findViewById(R.id.mLoopRotarySwitchView_ad);
        // Item 3 has no entry behind it, so nothing is started.
        carousel.getChildAt(3).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        carousel.getChildAt(0).performClick();
        assertEquals(LINK + "notes", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * The row's CheckBox, found by the id applist_item_image.
     */
    private static CheckBox box(ListView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.applist_item_image);
    }
}
