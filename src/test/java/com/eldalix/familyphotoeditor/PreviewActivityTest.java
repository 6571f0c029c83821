/*
 * Tests PreviewActivity over three saved JPEGs in Pictures/FamilyPhotoEditor on a temporary
 * external storage. The activity is opened with "filePath" and "currentImage", as the editors and
 * MainActivity send them. The tests cover paging order, deleting down to an empty folder, set-as,
 * single and bulk share, back and home, and the WhatsApp and other app buttons before and after a
 * fake package is installed. They also cover an empty folder and the network-dependent banner. A
 * stub content provider under authority "media" records what the activity writes to the media
 * store.
 */
package com.eldalix.familyphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

/**
 * Native graphics makes Fixtures write real JPEG data, which the activity can decode and copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    // FileProvider keeps the root it first finds for the whole run, so all tests share one storage.
    private static File storage, media;
    /**
     * Installed fake apps go into this shadow package manager; they persist only within one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    private File dir, newest;

    /** The media store: each inserted picture is written to one file. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "1"); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(media, ParcelFileDescriptor.parseMode(mode));
        }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * storage is created once and reused; each test points external storage at it again and
     * rewrites the three pictures.
     */
    @Before
    public void savePictures() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("external").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/FamilyPhotoEditor");
        dir.mkdirs();
        // Saved oldest first as b, c, a: the newest is not last by name.
        save("b", 1000);
        save("c", 2000);
        newest = save("a", 3000);
        media = new File(storage, "media.jpg");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private File save(String name, long time) throws Exception {
        File file = Fixtures.jpeg(new File(dir, name + ".jpg"), Color.GRAY);
        // Set after writing, since writing the file gives it the current time.
        file.setLastModified(time);
        return file;
    }

    private PreviewActivity open(File folder, int index) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra("filePath", folder.getPath()).putExtra("currentImage", index)).setup().get();
    }

    /** Installs pkg with one activity that answers filter. */
    private void install(String pkg, IntentFilter filter) {
        // A package plus one activity named pkg.Main with the filter, so intents resolve to that
        // package as they would to an installed app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The name of the picture the pager shows, as Share sends it. */
    private String shown(Activity activity) {
        // Share puts the shown file's uri under EXTRA_STREAM, and its last segment is the file
        // name; this needs a picture to be shown.
        return stream(click(activity, R.id.imgShare)).getLastPathSegment();
    }

    /**
     * Index 2 opens on a.jpg, index 0 is b.jpg and index 1 is c.jpg. The pager follows
     * modification time, oldest first, not the names.
     */
    @Test
    public void opensOnTheNewestPictureAndPages() {
        PreviewActivity activity = open(dir, 2);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.galleryPicsPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("a.jpg", shown(activity));
        pager.setCurrentItem(0);
        assertEquals("b.jpg", shown(activity));
        pager.setCurrentItem(1);
        assertEquals("c.jpg", shown(activity));
    }

    private void confirmDelete(Activity activity) {
        activity.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deleting a.jpg leaves two files. The result is OK with isDelete so the caller can refresh,
     * and the preview stays open. Two more deletes empty the folder, and the last one closes it.
     */
    @Test
    public void deleteRemovesTheFileAndTheLastDeleteCloses() {
        PreviewActivity activity = open(dir, 2);
        confirmDelete(activity);
        assertFalse(newest.exists());
        assertEquals(2, dir.list().length);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDelete", false));
        assertEquals("Image deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        confirmDelete(activity);
        confirmDelete(activity);
        assertEquals(0, dir.list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setAsShareBackHomeAndShareAll() {
        PreviewActivity activity = open(dir, 2);
        activity.findViewById(R.id.imgSetAs).performClick();
        // Set-as starts a chooser for a result with request code 200. The chooser wraps
        // ATTACH_DATA on a FileProvider uri: the "pictures" root followed by the path under
        // external storage, with read permission granted.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://" + app.getPackageName() + ".fileprovider/pictures/Pictures/FamilyPhotoEditor/a.jpg",
                attach.getDataString());
        assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An OK result, even with no data, is enough for the success toast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Profile pic set successfully.", ShadowToast.getTextOfLatestToast());

        Intent send = click(activity, R.id.imgShare);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the same uri that set-as attached, while share-all wraps a SEND of type
        // image/jpeg in a chooser.
        assertEquals(attach.getData(), stream(send));
        Intent shareAll = click(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shareAll.getAction());
        shareAll = shareAll.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shareAll.getAction());
        assertEquals("image/jpeg", shareAll.getType());

        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
        PreviewActivity other = open(dir, 0);
        shadowOf(other).clickMenuItem(R.id.action_home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void whatsappSendsTheStreamOrSaysItIsMissing() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves fails in the
        // activity. Before installation the WhatsApp button therefore starts nothing and shows a
        // toast.
        shadowOf(app).checkActivities(true);
        PreviewActivity activity = open(dir, 2);
        assertNull(click(activity, R.id.whatsapp));
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter must match SEND of an image in the default category to receive the send; the
        // stream is the shown newest picture.
        install("com.whatsapp", filter);
        Intent sent = click(activity, R.id.whatsapp);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(newest.getName(), stream(sent).getLastPathSegment());
    }

    /**
     * Each button first opens the store page for its package with a market uri. Once a launcher
     * activity is installed, it sends to that package instead.
     */
    @Test
    public void appButtonsShareWhenInstalledElseOpenTheStore() {
        int[] buttons = {R.id.instagram, R.id.facebook, R.id.hike, R.id.messenger};
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.bsb.hike", "com.facebook.orca"};
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PreviewActivity activity = open(dir, 2);
        for (int i = 0; i < buttons.length; i++) {
            Intent store = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + packages[i], store.getDataString());

            install(packages[i], launcher);
            // Deleting media.jpg before each send means a non-empty file proves this click wrote
            // the picture.
            media.delete();
            Intent sent = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Instagram, Facebook and Hike get the media-store uri that the stub's insert
            // returned. Messenger, at i = 3, gets a file uri of the newest picture.
            if (i < 3) {
                // The picture went through the media store.
                assertEquals("content://media/external/images/media/1", stream(sent).toString());
                assertTrue(media.length() > 0);
            } else {
                assertEquals(Uri.fromFile(newest), stream(sent));
            }
        }
    }

    @Test
    public void anEmptyFolderClosesOnTheFirstTap() {
        // A folder with no pictures: the first Share tap starts nothing and closes the preview.
        File empty = new File(storage, "empty");
        empty.mkdir();
        PreviewActivity activity = open(empty, 0);
        assertNull(click(activity, R.id.imgShare));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWithANetwork() {
        // The default shadow network shows the banner. After the active network is set to null, a
        // second preview hides it, because the shadow state lasts for the rest of this test.
        assertEquals(View.VISIBLE, open(dir, 0).findViewById(R.id.bannerAdView).getVisibility());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open(dir, 0).findViewById(R.id.bannerAdView).getVisibility());
    }
}
