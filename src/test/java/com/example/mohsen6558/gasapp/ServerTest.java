package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.GasServer;

/**
 * Starts the server stand-in on a free port for each test, points the app at it and starts the app
 * from its launcher screen, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static final String MOBILE = "09151234567";
    static final String KEY1 = "37010000001";
    static final String KEY2 = "37010000002";
    static final String KEY3 = "37010000003";

    GasServer server;
    Application app;
    /** What escaped a background thread, such as MyClientTask's; on a device it ends the app. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, thrown) -> crashes.add(thrown));
        server = new GasServer(Paths.get("stubs", "gas-data.txt"), 0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Global.Port = String.valueOf(server.getPort());
        Global.MobNo = "0";
        Global.CountKeyNo = 1;
        Global.SelectedKeyNo = -1;
        Global.PayURL = "";
        Global.MyKeyNoList.clear();
        Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Idles the main looper, where MyClientTask hands on its replies, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what is pending, then waits until the requests it made are answered and handled. */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity has opened the next screen, and takes its intent. */
    <T extends Activity> Intent startedFrom(Activity activity, Class<T> next) throws InterruptedException {
        await(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(next.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app with a saved number, as after an earlier sign-in, until it opens the next screen. */
    void signedIn(String mobile, Class<? extends Activity> next) throws InterruptedException {
        Setting setting = new Setting();
        setting.pMobNo = mobile;
        new DBManager(app).UpdateSetting(setting);
        startedFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), next);
    }

    void signedIn() throws InterruptedException {
        signedIn(MOBILE, Main2Activity.class);
    }
}
