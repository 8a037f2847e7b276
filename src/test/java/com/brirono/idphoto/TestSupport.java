package com.brirono.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.brirono.idphoto.stub.StandInServer;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in server, waiting for the app's request threads, and reading
 * what the app shows and stores.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * StandInServer.start returns early once a server is running, so every test class shares one
     * server on port 8866.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Each test starts unpaid, with no subscribers left over from the activities of another. */
    @After
    public void resetSingletons() throws Exception {
        // Undo per-test setups: Alipay answers unpaid again and every path set to fail by
        // StandInServer.fail works again.
        AuthTask.answerForTests("4000");
        StandInServer.heal();
        // Clearing the static default instance makes the next EventBus.getDefault() build a fresh
        // bus, so subscribers registered by earlier activities get no events.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, while the request threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before checking, because replies the request threads post to the main looper
            // only run when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on, running the app's own postDelayed steps. */
    public static void settle(long millis) {
        // Unlike idle(), this also runs tasks posted with a delay of up to millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A small real JPEG, as a camera or the album gives. */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(210, 150, 120));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Waits for the app's "request failed" message, then clears the toasts. */
    public static void failed() {
        // Only the latest toast is compared, so the reset lets a later call wait for a new
        // failure.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.request_failed).equals(toast()));
        ShadowToast.reset();
    }

    /** Answers the screen's camera permission request with a denial: no camera may start. */
    public static void denyCamera(Activity screen) {
        // Precondition: the screen's last permission request asked for the camera first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so the check below sees only activities started in answer to the denial.
        shadowOf(screen).clearNextStartedActivities();
        screen.onRequestPermissionsResult(300, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /** Answers an album pick with a picture whose provider gives no file path. */
    public static void pickWithoutAFile(Activity screen, Intent pick) {
        Uri picked = Uri.parse("content://com.example.gallery/picked/7");
        RoboCursor noFile = new RoboCursor();
        noFile.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // One row whose DATA column is null, so looking up the picture's file path finds none.
        noFile.setResults(new Object[][]{{null}});
        shadowOf(screen.getContentResolver()).setCursor(picked, noFile);
        // pick must be the intent the screen started for a result, or the result is not delivered.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work the click posts runs before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts under a view, to find a word on screen. */
    public static String texts(View view) {
        // Depth first: each TextView's text on its own line, views without text add nothing.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
