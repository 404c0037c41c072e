/*
 * Tests the main screen after sign-in with MOBILE. It covers the debt shown for the chosen
 * subscription, the pay flow and the refresh on return, the buttons and drawer items, changing the
 * number, and leaving. open() signs in and settles the debt request, and debt() reads the text the
 * checks look into.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class Main2ActivityTest extends ServerTest {

    private Main2Activity open() throws InterruptedException {
        signedIn();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        settle();
        return main;
    }

    private static String debt(Main2Activity main) {
        return ((TextView) main.findViewById(R.id.txtBedehiData)).getText().toString();
    }

    @Test
    public void showsTheDebtOfTheChosenSubscriptionAndReloadsOnAnotherChoice() throws Exception {
        Main2Activity main = open();
        // KEY1 owes 1,522,000, the amount of unpaid bill 1420026, and the text includes today's
        // date.
        assertTrue(debt(main), debt(main).contains("مبلغ بدهی شما: 1,522,000 ریال"));
        assertTrue(debt(main).contains(Global.NowShamsiDate()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPay).getVisibility());

        ((Spinner) main.findViewById(R.id.spKeyNo)).setSelection(1);
        settle();
        assertTrue(debt(main), debt(main).contains("صفر ريال"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnPay).getVisibility());
    }

    @Test
    public void payOpensTheBanksFastPayPageOfTheBillAndTheDebtIsAskedForAgainOnReturn() throws Exception {
        signedIn();
        // The controller is kept so the main screen can be stopped and restarted as if the user
        // had gone to the pay page and come back.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        settle();
        Main2Activity main = controller.get();
        main.findViewById(R.id.btnPay).performClick();
        Intent pay = startedFrom(main, WebViewActivity.class);
        // Stopping main here is what makes the later restart pass through onRestart, where the
        // debt is asked for again.
        controller.pause().stop();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, pay).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        // g and p are the bill id and payment id of the unpaid bill, 1420026 and 50024.
        assertEquals("http://host-d.example/user/fastpay?g=1420026&p=50024", shadowOf(view).getLastLoadedUrl());

        ((TextView) main.findViewById(R.id.txtBedehiData)).setText("");
        controller.restart().resume();
        settle();
        assertTrue(debt(main), debt(main).contains("مبلغ بدهی شما: 1,522,000 ریال"));
    }

    @Test
    public void buttonsAndDrawerItemsOpenTheirScreens() throws Exception {
        Main2Activity main = open();
        // startedFrom takes each intent off the queue, so each check sees the screen the latest
        // click opened.
        main.findViewById(R.id.btnModiriatEshterak).performClick();
        startedFrom(main, KeyNoActivity.class);
        main.findViewById(R.id.btnShowGhoboz).performClick();
        startedFrom(main, GabzListActivity.class);
        main.findViewById(R.id.btnElamKarkard).performClick();
        startedFrom(main, SubmitCounterActivity.class);
        main.findViewById(R.id.btnWebsiteServices).performClick();
        // The website button opens a URL, checked here only by its prefix.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://nigc-nkgc.ir/"));

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Drawer items are passed straight to onNavigationItemSelected, without opening the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_camera));
        startedFrom(main, KeyNoActivity.class);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        startedFrom(main, GabzListActivity.class);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_slideshow));
        startedFrom(main, SubmitCounterActivity.class);
    }

    @Test
    public void changeNumberClearsTheSavedNumberFromButtonAndDrawer() throws Exception {
        Main2Activity main = open();
        main.findViewById(R.id.btnChangeMobno).performClick();
        startedFrom(main, LoginActivity.class);
        assertEquals("", new DBManager(app).GetSetting().pMobNo);

        // The first half cleared the saved number, so open() signs in again before the drawer
        // case.
        main = open();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_manage));
        startedFrom(main, LoginActivity.class);
        assertEquals("", new DBManager(app).GetSetting().pMobNo);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Main2Activity main = open();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا میخواهید از نرم افزار خارج شوید؟", shadowOf(dialog).getMessage().toString());
        // Confirming the exit dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(main::isFinishing);
    }
}
