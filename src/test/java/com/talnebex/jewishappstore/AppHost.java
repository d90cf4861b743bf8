package com.talnebex.jewishappstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import catalog.CatalogServer;

/**
 * The app's host: runs MainActivity under Robolectric as a device would, against the catalogue
 * stand-in, and saves a screenshot of the loaded HOME tab (mvn test -Dtest=AppHost). Its helpers
 * serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Static and shared by the tests; stopCatalog closes it after each test, so the next one can
     * bind the same port.
     */
    static ServerSocket catalog;

    static void startCatalog() throws Exception {
        // The server listens on the port the JVM's proxy settings name, so the app's requests
        // reach it. Without http.proxyPort, unboxing the null throws.
        catalog = CatalogServer.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopCatalog() throws IOException {
        if (catalog != null) catalog.close();
        catalog = null;
    }

    /** Creates Picasso's provider, as a device does, and shows MainActivity. */
    static MainActivity launch() {
        SampleFragmentPagerAdapter.appSections = null; // an earlier launch's feed stays in this static
        // Registering the provider runs its onCreate, which gives Picasso the context that
        // Picasso.get() needs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talnebex.jewishappstore.com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the location prompt as a user who declines: the feed then loads without a location. */
    static void decline(MainActivity activity) {
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Runs the main looper, its clock going on, until the condition holds, while the background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds, each moving the looper clock 20 ms and sleeping 20 ms of real time: at least
        // 10 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            // The real sleep lets background threads such as the feed's network load move on;
            // idling the looper alone does not wait for them.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static PageFragment page(MainActivity activity, int position) {
        return (PageFragment) activity.adapter.returnRegisteredFragment(position);
    }

    static boolean shown(MainActivity activity) {
        // HOME's progress bar is gone only once its feed has loaded; page 0 must already be
        // registered with the adapter.
        return page(activity, 0).pb.getVisibility() == View.GONE;
    }

    /** Starts the stand-in and the app, declines the location and waits until HOME shows the feed. */
    static MainActivity loaded() throws Exception {
        startCatalog();
        final MainActivity activity = launch();
        decline(activity);
        waitFor(() -> shown(activity));
        return activity;
    }

    /** Draws the screen as a device's frame does; a drawer's slide moves on only while drawn. */
    static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws Exception {
        Bitmap bitmap = draw(loaded());
        // Written under target, so a clean build removes it.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
