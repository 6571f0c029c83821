/*
 * Checks two utilities under Robolectric. ImageSaver must write a captured view as a JPEG of the
 * view's own size into its save directory. AdManager must show its interstitial only while a
 * network is active, and then get the next one ready. Native graphics mode is on so that the
 * captured bitmap is really encoded and can be decoded again.
 */
package com.eldalix.familyphotoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndAdsTest {
    @Test
    public void savedPictureIsAJpegOfTheCapturedViewInSaveDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View view = new View(app);
        view.setBackgroundColor(Color.RED);
        // Layout gives the view its 120x80 size; an unlaid view has zero size and would capture
        // nothing.
        view.layout(0, 0, 120, 80);

        ImageSaver.saveImage(app, FontManager.getInstance().captureView(view), "picture");

        File file = new File(ImageSaver.saveDirectory, "picture.jpg");
        FileInputStream in = new FileInputStream(file);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG whatever its name
        // says.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills the size and MIME fields without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        assertEquals(80, options.outHeight);
    }

    @Test
    public void interstitialIsShownOnlyWhenAdGateAllows() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the singleton so getInstance builds a fresh manager for this test's application.
        AdManager.instance = null;
        AdManager adManager = AdManager.getInstance(app);
        // InterstitialAd.loadAd posts its result to the main looper, so the ad reads as loaded
        // only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adManager.interstitialAd.isLoaded());

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network, showInterstitial must leave the ad unused, so it stays loaded.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        adManager.showInterstitial();
        assertTrue(adManager.interstitialAd.isLoaded());

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        adManager.showInterstitial();
        // InterstitialAd.show clears the loaded flag, so false here means the ad was really shown.
        assertFalse(adManager.interstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the next one loads", adManager.interstitialAd.isLoaded());
    }
}
