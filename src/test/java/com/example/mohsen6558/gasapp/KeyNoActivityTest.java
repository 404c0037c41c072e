/*
 * Exercises the subscription screen: listing, adding, removing, refusing bad numbers, and where
 * back leads. The helpers open the screen and settle its request, drive the add dialog, lay out
 * list rows, and reload the stored list from the database. Each change is therefore checked both
 * on screen and in storage.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class KeyNoActivityTest extends ServerTest {

    private KeyNoActivity open() throws InterruptedException {
        KeyNoActivity keyNo = Robolectric.buildActivity(KeyNoActivity.class).setup().get();
        settle();
        return keyNo;
    }

    private static void add(KeyNoActivity keyNo, String key) throws InterruptedException {
        // The add button opens an AlertDialog whose view is the EditText that takes the number.
        keyNo.findViewById(R.id.btnTest4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(key);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static ListView list(KeyNoActivity keyNo) {
        ListView list = (ListView) keyNo.findViewById(R.id.list);
        // populateItems lays out the adapter's rows so getChildAt returns real row views.
        shadowOf(list).populateItems();
        return list;
    }

    private int storedKeys() {
        // Reloads Global.MyKeyNoList from the database, so the count reflects what was persisted
        // and not only what the screen holds.
        new DBManager(app).FillKeyNoList();
        return Global.MyKeyNoList.size();
    }

    @Test
    public void listsAddsAndRemovesSubscriptions() throws Exception {
        signedIn();
        KeyNoActivity keyNo = open();
        // MOBILE starts with two subscriptions, KEY1 and KEY2.
        assertEquals(2, list(keyNo).getCount());

        add(keyNo, KEY3);
        assertEquals(3, list(keyNo).getCount());
        assertEquals(3, storedKeys());

        ListView list = list(keyNo);
        String removed = ((TextView) list.getChildAt(0).findViewById(R.id.list_item_string)).getText().toString();
        // Each row's btnDetails removes that row's subscription on this screen.
        list.getChildAt(0).findViewById(R.id.btnDetails).performClick();
        settle();
        assertEquals(2, list(keyNo).getCount());
        assertEquals(2, storedKeys());
        for (String entry : Global.MyKeyNoList) {
            assertTrue(!entry.equals(removed));
        }
    }

    @Test
    public void removingFromUnderTheChosenSubscriptionOpensTheMainScreenOnOneOfTheList() throws Exception {
        signedIn();
        add(open(), KEY3);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        settle();
        ((Spinner) main.findViewById(R.id.spKeyNo)).setSelection(2);
        settle();
        KeyNoActivity keyNo = open();
        assertEquals(2, Global.SelectedKeyNo);

        // Removing row 0 leaves two entries, so the chosen position 2 no longer exists. The main
        // screen is then expected to fall back to position 0 and still show a debt.
        list(keyNo).getChildAt(0).findViewById(R.id.btnDetails).performClick();
        settle();
        keyNo.onBackPressed();
        main = Robolectric.buildActivity(Main2Activity.class, startedFrom(keyNo, Main2Activity.class)).setup().get();
        settle();
        assertEquals(0, ((Spinner) main.findViewById(R.id.spKeyNo)).getSelectedItemPosition());
        assertTrue(((TextView) main.findViewById(R.id.txtBedehiData)).getText().toString().contains("مبلغ بدهی شما"));
    }

    @Test
    public void addRefusesNonDigitUnknownAndListedNumbers() throws Exception {
        signedIn();
        KeyNoActivity keyNo = open();
        // Three refusals in turn: a number with a letter is answered in a dialog, one the server
        // does not know in a toast, and KEY1, already listed, in a toast.
        add(keyNo, "370a");
        assertEquals("کد اشتراک فقط باید شامل عدد باشد.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        add(keyNo, "37099999999");
        assertEquals("کد اشتراک وارد شده صحیح نیست", ShadowToast.getTextOfLatestToast());
        add(keyNo, KEY1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("قبلا اضافه شده است."));
        assertEquals(2, list(keyNo).getCount());
        assertEquals(2, storedKeys());
    }

    @Test
    public void backLeadsToTheMainScreenOnlyOnceASubscriptionExists() throws Exception {
        // This number has no subscriptions, so sign-in lands on this screen, and back opens
        // nothing until one is added.
        signedIn("09157654321", KeyNoActivity.class);
        KeyNoActivity keyNo = open();
        keyNo.onBackPressed();
        assertNull(shadowOf(keyNo).getNextStartedActivity());

        add(keyNo, KEY3);
        keyNo.onBackPressed();
        startedFrom(keyNo, Main2Activity.class);
    }

    @Test
    public void changeNumberClearsTheSavedNumber() throws Exception {
        signedIn();
        KeyNoActivity keyNo = open();
        keyNo.findViewById(R.id.btnChangeNumber).performClick();
        startedFrom(keyNo, LoginActivity.class);
        // The saved mobile number becomes an empty string, not null.
        assertEquals("", new DBManager(app).GetSetting().pMobNo);
    }
}
