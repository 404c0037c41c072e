/*
 * Shows the details of one bill, the one whose id is in Global.GabzID. onCreate lays the window
 * out right to left and calls LoadData. LoadData sends the request "8,<GabzID>" through
 * MyClientTask to the server at Global.IP and Global.Port. The reply reaches processFinish, where
 * its second element is split on "*" into positional fields and turned into labeled lines in
 * txtHistory. Most fields are shown only when their value is not the string "0", so a zero field
 * is treated as absent.
 */
package com.example.mohsen6558.gasapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class ShowGabzActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showgabz);
        // Lays the whole window out right to left, matching the Persian labels built below.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        LoadData();
    }


    private void LoadData() {
        // Global.Port is held as a string, so it must parse as an int before any request is made.
        MyClientTask myClientTask = new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "8," + Global.GabzID, this, new AsyncResponse() {
            @Override
            public void processFinish(String[] result) {
                // A first reply element of "0" leaves the view untouched. Any other value is read
                // as success, and result[1] must then exist.
                if (!result[0].equals("0")) {
                    TextView txtHistory = (TextView) findViewById(R.id.txtHistory);
                    // Fields are read by position up to index 28, so the record needs at least 29
                    // "*"-separated fields.
                    String[] item = result[1].split("\\*");
                    for (int i = 0; i < item.length; i++) {
                        String s = "";
                        txtHistory.setTypeface(Global.BoldSans, Typeface.NORMAL);
                        txtHistory.setTextSize(14);
                        s = s + "رقم قبلی کنتور: " + item[0] + "\n";
                        s = s + "رقم فعلی کنتور: " + item[1] + "\n";
                        s = s + "تاریخ قرائت قبلی: " + item[2] + "\n";
                        s = s + "تاریخ قرائت فعلی: " + item[3] + "\n";
                        s = s + "مقدار مصرف: " + item[4] + "\n";

                        // The first five fields are always printed. From here on, a field equal to
                        // "0" is skipped.
                        if (!item[19].equals("0"))
                            s = s + "تعداد روزهای مصرف: " + item[19] + "\n";
                        if (!item[20].equals("0"))
                            s = s + "میانگین مصرف ماهانه: " + item[20] + "\n";

                        if (!item[5].equals("0"))
                            s = s + "گازبها: " + item[5] + "\n";
                        if (!item[6].equals("0"))
                            s = s + "هزینه خدمات مستمر: " + item[6] + "\n";
                        if (!item[7].equals("0"))
                            s = s + "مالیات: " + item[7] + "\n";

                        if (!item[18].equals("0"))
                            s = s + "بیمه: " + item[18] + "\n";

                        if (!item[24].equals("0"))
                            s = s + "عوارض گاز رسانی: " + item[24] + "\n";

                        if (!item[8].equals("0"))
                            s = s + "بدهی گذشته: " + item[8] + "\n";
                        if (!item[14].equals("0"))
                            s = s + "بدهی متفرقه: " + item[14] + "\n";
                        if (!item[15].equals("0"))
                            s = s + "مانده بدهی: " + item[15] + "\n";

                        if (!item[9].equals("0"))
                            s = s + "مانده هزار ریال: " + item[9] + "\n";
                        if (!item[10].equals("0"))
                            s = s + "کسر هزار ریال: " + item[10] + "\n";

                        if (!item[13].equals("0"))
                            s = s + "تعداد بدهی پرداخت نشده: " + item[13] + "\n";


                        // Field 27 is the payment flag. "0" means unpaid, and only then are the
                        // bill and payment identifiers shown.
                        if (item[27].equals("0")) {
                            if (!item[16].equals("0"))
                                s = s + "شناسه قبض: " + item[16] + "\n";
                            if (!item[17].equals("0"))
                                s = s + "شناسه پرداخت: " + item[17] + "\n";
                        }
                        if (!item[11].equals("0"))
                            s = s + "مبلغ قابل پرداخت: " + item[11].replace("$", ",") + " ريال " + "\n";
                        if (!item[12].equals("0"))
                            s = s + "مهلت پرداخت: " + item[12] + "\n";

                        if (!item[22].equals("0"))
                            s = s + "تاریخ ثبت قبض: " + item[22] + "\n";
                        if (!item[23].equals("0"))
                            s = s + "سری قبض: " + item[23] + "\n";
                        if (!item[26].equals("0"))
                            s = s + "تاریخ محاسبه قبض: " + item[26] + "\n";


                        // The payment status line is always added. It uses the same flag that hid
                        // the identifiers above.
                        s = s + "\n" + "وضعیت پرداخت: ";
                        if (item[27].equals("0"))
                            s = s + "پرداخت نشده" + "\n";
                        else
                            s = s + "پرداخت شده" + "\n";

                        if (!item[28].equals("0"))
                            s = s + "تاریخ پرداخت: " + item[28] + "\n";


                        // Replaces the view's content rather than appending to it.
                        txtHistory.setText(s);
                    }
                }
            }
        });
        myClientTask.execute();
    }
}
