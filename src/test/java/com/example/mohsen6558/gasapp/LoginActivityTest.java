/*
 * Covers the launcher screen: its version label and vendor link, where a saved number leads, a
 * version mismatch, no connection, and refused storage permission. ServerTest's setup has already
 * started LoginActivity once and granted storage permissions. Tests that need other conditions
 * change the shadows before building another LoginActivity.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends ServerTest {

    @Test
    public void startShowsLogoAndVersionAndTheVendorLogoOpensItsSite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The label reflects Global.CurrentVersion, which these tests keep at 1.2.
        assertEquals("Version: 1.2", ((TextView) login.findViewById(R.id.txtVersion)).getText().toString());
        assertNotNull(((ImageView) login.findViewById(R.id.imgLogin)).getDrawable());

        login.findViewById(R.id.icainfologo).performClick();
        Intent site = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://vendor.example", site.getDataString());
    }

    @Test
    public void savedNumberFetchesItsSubscriptionsAndOpensTheMainScreen() throws Exception {
        signedIn();
        assertEquals(2, Global.CountKeyNo);
        assertEquals(2, Global.MyKeyNoList.size());
        // Entries can hold more than the number, so only their start is compared with KEY1.
        assertTrue(Global.MyKeyNoList.get(0).startsWith(KEY1));
        assertEquals(MOBILE, Global.MobNo);
        // Reloading from the database gives the same two entries, so sign-in stored them as well
        // as keeping them in memory.
        new DBManager(app).FillKeyNoList();
        assertEquals(2, Global.MyKeyNoList.size());
    }

    @Test
    public void savedNumberWithoutSubscriptionsOpensTheSubscriptionsScreen() throws Exception {
        signedIn("09157654321", KeyNoActivity.class);
        assertEquals(0, Global.CountKeyNo);
    }

    @Test
    public void anotherVersionShowsTheDownloadMessageAndOpensNothing() throws Exception {
        // Global is static and shared by all tests, so the changed version is restored in finally
        // even when an assertion fails.
        Global.CurrentVersion = "1.1";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Awaited because the message shows only once the mismatch is found asynchronously.
            await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(Global.DownloadURL));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            Global.CurrentVersion = "1.2";
        }
    }

    @Test
    public void noConnectionShowsTheDialogThatClosesTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no connection instead of contacting the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("ارتباط با اینترنت برقرار نیست"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await idles the main looper until the button's effect has finished the activity.
        await(login::isFinishing);
    }

    @Test
    public void refusedStoragePermissionShowsItsDialogAndAnInterruptedRequestNone() {
        // Undoes the grant made in ServerTest's setup, so the activity has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // An empty result, as from an interrupted request, must show no new dialog: the latest
        // dialog is still the same object.
        login.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        // Both permissions denied under request code 101 bring up the no-access dialog.
        login.onRequestPermissionsResult(101, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("عدم دسترسی به حافظه"));
    }
}
