/*
 * Covers the meter reading screen, the bills list and a single bill's details, each after sign-in
 * with MOBILE unless another number is given. send() types a reading and submits it. billDetails()
 * opens a bill by setting Global.GabzID before building the screen. The expected figures agree
 * with one another: the last reading, 1520, is also the current reading of bill 1420026.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReadingsAndBillsTest extends ServerTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void send(SubmitCounterActivity submit, String reading) throws InterruptedException {
        ((EditText) submit.findViewById(R.id.txtCurrentNumber)).setText(reading);
        submit.findViewById(R.id.btnSubmit).performClick();
        // Settles twice, so a request sent while the first settle handled a reply is also answered
        // before the caller checks.
        settle();
        settle();
    }

    @Test
    public void meterReadingShowsTheLastOneAndRecordsNewOnes() throws Exception {
        signedIn();
        SubmitCounterActivity submit = Robolectric.buildActivity(SubmitCounterActivity.class).setup().get();
        settle();
        // 1520 and its date match the current reading of bill 1420026, checked further down.
        assertEquals("آخرین رقم کنتور شما: 1520 در تاریخ: 1405/08/20", text(submit, R.id.counterNotxt));
        assertEquals("", text(submit, R.id.txtHistory));

        send(submit, "1600");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("رقم اعلامی شما ثبت شد"));
        // Each history line holds the date, reading, method and status and ends with a newline.
        // The date is today's because the reading was just sent.
        assertEquals("تاریخ اعلام: " + Global.NowShamsiDate() + " رقم اعلامی: 1600 روش اعلام: نرم افزار موبایل وضعیت: در صف صدور قبض\n",
                text(submit, R.id.txtHistory));

        send(submit, "1500");
        // A reading of 1500 after 1600 is still added as a second line, but with a different
        // status from the first.
        assertTrue(text(submit, R.id.txtHistory).endsWith("رقم اعلامی: 1500 روش اعلام: نرم افزار موبایل وضعیت: رقم وارد شده کوچکتر از رقم قبلی\n"));
    }

    @Test
    public void emptyReadingIsRefused() throws Exception {
        signedIn();
        SubmitCounterActivity submit = Robolectric.buildActivity(SubmitCounterActivity.class).setup().get();
        settle();
        // A lone space counts as empty and is refused, so nothing reaches the history.
        send(submit, " ");
        assertEquals("رقم اعلامی نمی تواند صفر باشد", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(submit, R.id.txtHistory));
    }

    @Test
    public void billsListShowsEachBillColouredByPaymentAndOpensIt() throws Exception {
        signedIn();
        GabzListActivity bills = Robolectric.buildActivity(GabzListActivity.class).setup().get();
        settle();
        ListView list = (ListView) bills.findViewById(R.id.list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Rows follow the server's order: the paid bill first, then the unpaid one.
        View paid = list.getChildAt(0), unpaid = list.getChildAt(1);
        assertEquals("1405/07/20", text(paid, R.id.txtCurrentReadDate));
        assertEquals("100", text(paid, R.id.txtCounterCurrentValue));
        // The amount has thousands separators and a trailing space.
        assertEquals("1,082,000 ریال ", text(paid, R.id.txtMablag));
        // Paid and unpaid rows get two different fixed background colours.
        assertEquals(Color.parseColor("#82E0AA"), ((ColorDrawable) paid.getBackground()).getColor());
        assertEquals(Color.parseColor("#EC7063"), ((ColorDrawable) unpaid.getBackground()).getColor());

        unpaid.findViewById(R.id.btnDetails).performClick();
        startedFrom(bills, ShowGabzActivity.class);
        // Opening a bill also sets Global.GabzID to its id, the value the detail screen reads.
        assertEquals("1420026", Global.GabzID);
    }

    @Test
    public void choosingASubscriptionWithoutBillsEmptiesTheList() throws Exception {
        // This number's second subscription has no bills, so switching to it must clear the first
        // one's rows, not keep them.
        signedIn("09159876543", Main2Activity.class);
        GabzListActivity bills = Robolectric.buildActivity(GabzListActivity.class).setup().get();
        settle();
        assertEquals(2, ((ListView) bills.findViewById(R.id.list)).getCount());
        ((Spinner) bills.findViewById(R.id.spKeyNo)).setSelection(1);
        settle();
        assertEquals(0, ((ListView) bills.findViewById(R.id.list)).getCount());
    }

    private String billDetails(String billId) throws InterruptedException {
        // Set before building, because the detail screen is given no intent and takes the bill
        // from Global.GabzID.
        Global.GabzID = billId;
        ShowGabzActivity bill = Robolectric.buildActivity(ShowGabzActivity.class).setup().get();
        settle();
        return text(bill, R.id.txtHistory);
    }

    @Test
    public void billDetailsShowNonZeroFieldsAndPayment() throws Exception {
        String unpaid = billDetails("1420026");
        // The consumption of 100 is 1520 minus 1420.
        assertTrue(unpaid.startsWith("رقم قبلی کنتور: 1420\nرقم فعلی کنتور: 1520\n"));
        assertTrue(unpaid.contains("مقدار مصرف: 100\n"));
        assertTrue(unpaid.contains("شناسه قبض: 1420026\nشناسه پرداخت: 50024\n"));
        assertTrue(unpaid.contains("مبلغ قابل پرداخت: 1,522,000 ريال \n"));
        assertTrue(unpaid.endsWith("وضعیت پرداخت: پرداخت نشده\n"));
        // Fields with a zero value get no line, and this one is absent for bill 1420026.
        assertFalse(unpaid.contains("بدهی گذشته"));

        String paid = billDetails("1320015");
        // The paid bill has no id lines, and its text ends with the payment status followed by the
        // payment date.
        assertFalse(paid.contains("شناسه قبض"));
        assertTrue(paid.endsWith("وضعیت پرداخت: پرداخت شده\nتاریخ پرداخت: 1405/07/28\n"));
    }
}
