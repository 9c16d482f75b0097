/*
 * Robolectric tests of the vault, reached from home after unlocking with 1234. They cover hiding
 * files through each tab's picker, listing them with names and icons, the full image viewer with
 * its paging and touch zoom, and selecting and unhiding items. Files are written straight into
 * AppLockApp's vault folders or into external storage, and picker results are fed back through the
 * activity shadow. AsyncTask work runs inline and the main looper is idled after each step, so
 * file moves and list updates have finished before the asserts.
 */
package com.personal.reliable.apps.applock.pstr;

import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.threestar.applockadvance.R.drawable.*;
import static com.threestar.applockadvance.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.personal.reliable.apps.applock.pstr.fragments.HomeFragment;
import com.personal.reliable.apps.applock.pstr.media.ImageAdapter;
import com.personal.reliable.apps.applock.pstr.media.MediaItem;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * Kept so tests can pause and resume the activity, both to deliver picker results and to check
     * what a return to the screen resets.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.soundsPlayable();
        // The permission grant and a password setup of type 1 with code 1234 are in place before
        // openVault types that code.
        TestSupport.grantPermissions();
        TestSupport.finishedSetup(1, "1234");
        PreferenceKeys.cachedApps = new ArrayList<>(); // no promo feed
        // Every AsyncTask runs synchronously on the calling thread, so a copy or move has finished
        // by the time the click or result that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void hideThenUnhideAnImageThroughTheVault() throws Exception {
        openVault();
        // Four tabs: images at 0, videos at 1, audio at 2 and other files at 3, matching picker
        // request codes 1 to 4 in these tests.
        assertEquals(4, ((TabLayout) v(vault_tab_layout)).getTabCount());
        // Picking an image stores a file of the same name in the image folder, which becomes the
        // list's single item.
        pick(1, Intent.ACTION_PICK, "image/*", Uri.fromFile(file(sd(), "DCIM/pic.jpg")));
        File hidden = new File(AppLockApp.imageDir, "pic.jpg");
        assertTrue(hidden.exists());
        assertEquals(1, count(images_recycler));

        View unhide = v(image_unhide_button);
        assertEquals(GONE, unhide.getVisibility());
        // A long click selects the item and shows the unhide button; unhiding moves the file to
        // the "AppLock Unhidden" folder of external storage, hides the button again and empties
        // the list.
        item(images_recycler, 0).performLongClick();
        assertEquals(VISIBLE, unhide.getVisibility());
        unhide.performClick();
        idle();
        assertFalse(hidden.exists());
        assertTrue(new File(sd(), "AppLock Unhidden/pic.jpg").exists());
        assertEquals(GONE, unhide.getVisibility());
        assertEquals(0, count(images_recycler));

        // The help button shows the hint text as a plain dialog message.
        v(img_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hint_description),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.dismiss();
        v(img_back).performClick();
        assertTrue(TestSupport.shown(activity) instanceof HomeFragment);
    }

    @Test
    public void pickerPerTabCopiesIntoItsFolderAndTabsFollowPages() throws Exception {
        openVault();
        TabLayout tabs = v(vault_tab_layout);
        ViewPager pager = v(vault_view_pager);
        // Selecting a tab moves the pager, and further down moving the pager selects the tab, so
        // the floating button opens the picker of the page shown.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pick(2, Intent.ACTION_PICK, "video/*", Uri.fromFile(file(sd(), "Movies/clip.mp4")));
        assertTrue(new File(AppLockApp.videoDir, "clip.mp4").exists());
        // Video and audio names drop the extension, so clip.mp4 shows as "clip" with the
        // no-thumbnail icon.
        assertItem(videos_recycler, "clip", no_thumbnail);

        tabs.getTabAt(2).select();
        Uri song = Uri.parse("content://media/external/audio/song.mp3");
        // The audio comes back as a content URI, so its bytes are registered with the resolver;
        // the test expects the copy under the name the URI ends with.
        shadowOf(activity.getContentResolver()).registerInputStream(song, new ByteArrayInputStream("la".getBytes()));
        pick(3, Intent.ACTION_GET_CONTENT, "audio/*", song);
        assertTrue(new File(AppLockApp.audioDir, "song.mp3").exists());
        assertItem(audios_recycler, "song", no_thumbnail);

        pager.setCurrentItem(3);
        idle();
        assertEquals(3, tabs.getSelectedTabPosition());
        pick(4, Intent.ACTION_GET_CONTENT, "*/*", Uri.fromFile(file(sd(), "Download/notes.txt")));
        assertTrue(new File(AppLockApp.otherDir, "notes.txt").exists());
        // Other files keep their full name with the extension and get an icon by type.
        assertItem(other_file_recycler, "notes.txt", text_file_icon);
    }

    @Test
    public void otherFilesShowTheIconOfTheirExtension() throws Exception {
        // Matching uses the last extension and ignores case, so .GZ and .zip share the zip icon
        // and .DOCX gets the document icon; mp3 has no icon of its own here, and a name without a
        // dot gets the default.
        List<String> names = Arrays.asList("a.zip", "b.tar.GZ", "c.DOCX", "d.apk", "e.pdf", "f.txt", "g.mp3", "README");
        int[] icons = {zip_file_icon, zip_file_icon, doc_file_icon, apk_file_icon,
                pdf_file_icon, text_file_icon, default_file_icon, default_file_icon};
        for (String name : names) {
            file(AppLockApp.otherDir, name);
        }
        openVault();
        tab(3);
        // Laying the list out tall enough binds all eight rows, since
        // findViewHolderForAdapterPosition finds only bound rows.
        list(other_file_recycler).layout(0, 0, 1000, 10000);
        assertEquals(names.size(), count(other_file_recycler));
        // Icons are looked up by the shown name, so the test does not depend on the order in which
        // the folder is listed.
        for (int i = 0; i < names.size(); i++) {
            View item = item(other_file_recycler, i);
            assertEquals(name(item), icons[names.indexOf(name(item))], iconOf(item));
        }
    }

    @Test
    public void videoAndAudioNamesWithoutExtensionShowWhole() throws Exception {
        // Files without an extension must show their whole name.
        file(AppLockApp.videoDir, "clip");
        file(AppLockApp.audioDir, "tune");
        openVault();
        tab(1);
        assertItem(videos_recycler, "clip", no_thumbnail);
        tab(2);
        assertItem(audios_recycler, "tune", no_thumbnail);
    }

    @Test
    public void fullImageStepsThroughImagesStopsAtEndsAndZooms() throws Exception {
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            file(AppLockApp.imageDir, name);
        }
        openVault();
        // The expected URLs follow the adapter's own item order, which is the order the viewer
        // pages through.
        List<String> urls = new ArrayList<>();
        for (MediaItem item : ((ImageAdapter) list(images_recycler).getAdapter()).getItems()) {
            urls.add("file://" + item.getPath());
        }
        item(images_recycler, 0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView full = dialog.findViewById(full_img);
        View next = dialog.findViewById(btnNext);
        View prev = dialog.findViewById(btnPrev);
        assertEquals(urls.get(0), loaded(full));
        // Prev on the first image and next on the last leave it in place, so the taps give indexes
        // 0, 1, 2, 2, 1.
        View[] taps = {prev, next, next, next, prev};
        int[] shown = {0, 1, 2, 2, 1};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            assertEquals(urls.get(shown[i]), loaded(full));
        }

        // one finger pans, two fingers pinch
        float[] m = new float[9];
        // One finger moved from (10,10) to (30,50) must translate the image by (20,40).
        touch(full, ACTION_DOWN, 10, 10);
        touch(full, ACTION_MOVE, 30, 50);
        full.getImageMatrix().getValues(m);
        assertEquals(20f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, m[Matrix.MTRANS_Y], 0.01f);
        // Two pointers 10 apart that move to 20 apart must double the scale; the pointer-down
        // action carries index 1 in its pointer-index bits.
        touch(full, ACTION_DOWN, 0, 0);
        touch(full, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0);
        touch(full, ACTION_MOVE, 0, 0, 20, 0);
        full.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void videoTapTogglesSelectionElsePlaysAndUnhideTakesOnlySelected() throws Exception {
        file(AppLockApp.videoDir, "a.mp4");
        file(AppLockApp.videoDir, "b.mp4");
        openVault();
        tab(1);
        View unhide = v(video_unhide_button);
        String first = name(item(videos_recycler, 0));
        // A long click selects the item; a plain click on a selected item deselects it, hides the
        // button and starts nothing.
        item(videos_recycler, 0).performLongClick();
        assertEquals(VISIBLE, unhide.getVisibility());
        item(videos_recycler, 0).performClick();
        assertEquals(GONE, unhide.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        item(videos_recycler, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme()); // a player reads it through the app's provider
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor video = activity.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(video.moveToFirst());
            assertEquals(first + ".mp4", video.getString(video.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(AppLockApp.videoDir, first + ".mp4").length(), video.getLong(video.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("video/*", play.getType());

        // leaving and coming back drops the selection; unhide moves only what is selected then
        item(videos_recycler, 0).performLongClick();
        controller.pause().resume();
        idle();
        String second = name(item(videos_recycler, 1));
        item(videos_recycler, 1).performLongClick();
        unhide.performClick();
        idle();
        // Only the item selected after the resume moves out; the first item stays because the
        // pause and resume dropped its earlier selection.
        assertTrue(new File(AppLockApp.videoDir, first + ".mp4").exists());
        assertFalse(new File(AppLockApp.videoDir, second + ".mp4").exists());
        assertEquals(1, count(videos_recycler));
    }

    private void openVault() {
        // Runs the full create-start-resume lifecycle, enters the stored password, then opens the
        // vault from home, idling after each step so the fragments are in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.type(v(password_view), "1234");
        idle();
        v(tv_vault).performClick();
        idle();
    }

    // the button's picker; its result comes back as Android delivers it
    private void pick(int code, String action, String type, Uri uri) {
        v(fab).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Requests started from a fragment carry extra bits above the low 16, so only those low
        // bits are compared with the tab's request code.
        assertEquals(code, started.requestCode & 0xffff);
        assertEquals(action, started.intent.getAction());
        assertEquals(type, started.intent.getType());
        // Pausing first and resuming after follows the order in which a result arrives while the
        // picker covers the activity.
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        idle();
    }

    private void tab(int position) {
        ((TabLayout) v(vault_tab_layout)).getTabAt(position).select();
        idle();
    }

    /**
     * Generic so callers can assign the view to its own type without a cast.
     */
    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list(int id) {
        return v(id);
    }

    private int count(int list) {
        return list(list).getAdapter().getItemCount();
    }

    private View item(int list, int position) {
        // Works only for rows the RecyclerView has bound, which is why a test with many items lays
        // the list out first.
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every list row uses the same name view id, whatever the tab.
     */
    private static String name(View item) {
        return ((TextView) item.findViewById(audionameLBL)).getText().toString();
    }

    private void assertItem(int list, String name, int icon) {
        assertEquals(name, name(item(list, 0)));
        assertEquals(icon, iconOf(item(list, 0)));
    }

    private static int iconOf(View item) {
        return shadowOf(((ImageView) item.findViewById(img_album)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Glide keeps its request as the ImageView's tag; the request's private model field holds what
     * was loaded, here the file URL.
     */
    private static Object loaded(ImageView view) throws Exception {
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    /**
     * Builds one MotionEvent from x, y pairs, with one pointer per pair and ids counting up from 0
     * at time 0, and sends it through dispatchTouchEvent.
     */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String sd() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Creates any missing parent folders and writes the file name as the content, so every test
     * file is non-empty and has a known size.
     */
    private static File file(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
