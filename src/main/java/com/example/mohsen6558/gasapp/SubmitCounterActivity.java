/*
 * Lets the user pick one of their key numbers, see its last counter reading with the history of
 * earlier reports, and report a new reading. The spinner is filled from Global.MyKeyNoList. Each
 * entry's text before the first "-", trimmed, is the key sent to the server. LoadData sends
 * "6,<key>" and fills counterNotxt and txtHistory from the reply. The submit button sends
 * "5,<key>,<reading>,<MobNo>" and calls LoadData again on success. The spinner must have its
 * adapter before the first LoadData call, because both requests read its selected item.
 */
package com.example.mohsen6558.gasapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SubmitCounterActivity extends AppCompatActivity {
    /**
     * Input for the new reading. LoadData clears it after each successful load.
     */
    TextView txtCurrentNumber;
    private Spinner spKeyNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitcounter);

        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        txtCurrentNumber = (TextView) findViewById(R.id.txtCurrentNumber);
        txtCurrentNumber.setTypeface(Global.BoldSans, Typeface.NORMAL);
        txtCurrentNumber.setTextSize(14);

        TextView txtLable = (TextView) findViewById(R.id.textView2);
        txtLable.setTypeface(Global.BoldSans, Typeface.BOLD);
        txtLable.setTextSize(14);

        spKeyNo = (Spinner) findViewById(R.id.spKeyNo);
        List<String> keyNoItems = new ArrayList<>();
        int i = 0;
        // Copies the shared list into the adapter's own list. The counter is kept after the loop
        // as the number of entries.
        for (i = 0; i < Global.MyKeyNoList.size(); i++) {
            keyNoItems.add(Global.MyKeyNoList.get(i));
        }
        // With exactly one key there is nothing to choose, so the spinner is disabled. LoadData at
        // the end of onCreate needs at least one entry to read a selected item from.
        if (i == 1)
            spKeyNo.setEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, keyNoItems);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKeyNo.setAdapter(adapter);
        // Restores the position remembered in Global.SelectedKeyNo. A value of -1 or less keeps
        // the spinner's default first item.
        if (Global.SelectedKeyNo >-1)
        spKeyNo.setSelection(Global.SelectedKeyNo);

        spKeyNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                LoadData();
               // Remembered so the same key is preselected the next time this screen opens.
               Global.SelectedKeyNo = spKeyNo.getSelectedItemPosition();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnSubmit.setTextSize(14);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only blank or whitespace input is refused here. Any other text is trimmed and
                // sent as typed.
                if (txtCurrentNumber.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "رقم اعلامی نمی تواند صفر باشد", Toast.LENGTH_LONG).show();

                } else {
                    // Same key extraction as LoadData: for an entry "123 - x" the key is "123".
                    String[] item = spKeyNo.getSelectedItem().toString().split("-");
                    MyClientTask myClientTask = new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "5," + item[0].trim() + "," + txtCurrentNumber.getText().toString().trim() + "," + Global.MobNo, SubmitCounterActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(String[] result) {
                            if (!result[0].equals("0")) {
                                Toast.makeText(getApplicationContext(), "رقم اعلامی شما ثبت شد. تا 48 ساعت آینده قبض بصورت پیامک برای شما ارسال خواهد شد.", Toast.LENGTH_LONG).show();
                                // Reloads so the new report appears in the history and the input
                                // is cleared.
                                LoadData();
                            }
                        }
                    });
                    myClientTask.execute();
                }
            }
        });

        LoadData();
    }

    private void LoadData() {
        String[] item = spKeyNo.getSelectedItem().toString().split("-");
        MyClientTask myClientTask = new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "6," + item[0].trim(), this, new AsyncResponse() {
            @Override
            public void processFinish(String[] result) {
                // A successful reply needs at least three elements: result[1] is the last reading
                // and result[2] its date.
                if (!result[0].equals("0")) {
                    txtCurrentNumber.setText("");
                    TextView counterNotxt = (TextView) findViewById(R.id.counterNotxt);
                    TextView txtHistory = (TextView) findViewById(R.id.txtHistory);
                    counterNotxt.setTypeface(Global.BoldSans, Typeface.NORMAL);
                    counterNotxt.setTextSize(14);
                    txtHistory.setTypeface(Global.BoldSans, Typeface.NORMAL);
                    txtHistory.setTextSize(14);
                    counterNotxt.setText("آخرین رقم کنتور شما: " + result[1] + " در تاریخ: " + result[2]);
                    // Cleared before rebuilding, because each history line below is appended to
                    // the view's current text.
                    txtHistory.setText("");
                    // History comes only as a fourth element. With exactly three elements, only
                    // the last reading is shown.
                    if (result.length == 4) {

                        // Records are separated by "#" and fields within a record by "*": date,
                        // report method code, reading, status code. For example "d*2*1234*0" gives
                        // the SMS method, reading 1234 and the label for status code 0.
                        String[] item = result[3].split("#");
                        for (int i = 0; i < item.length; i++) {
                            String s = "";
                            String[] subitem = item[i].split("\\*");

                            // Method codes 2, 3, 5 and 6 have their own labels. Any other code
                            // falls back to the web-site label.
                            s = "وب سایت";
                            if (subitem[1].equals("2"))
                                s = "SMS";
                            if (subitem[1].equals("3"))
                                s = "تلفنی/پیشخوان";
                            if (subitem[1].equals("5"))
                                s = "نرم افزار موبایل";
                            if (subitem[1].equals("6"))
                                s = "تلفن گویا";

                            // Any status code not listed keeps the success label. Codes 14 and 11
                            // share one label.
                            String s1 = "موفق";
                            if (subitem[3].equals("101"))
                                s1 = "قدیمی";
                            if (subitem[3].equals("102"))
                                s1 = "تکراری";
                            if (subitem[3].equals("0"))
                                s1 = "در صف صدور قبض";
                            if (subitem[3].equals("30"))
                                s1 = "عدم امکان صدور قبض";
                            if (subitem[3].equals("2"))
                                s1 = "رقم وارد شده کوچکتر از رقم قبلی";
                            if (subitem[3].equals("14"))
                                s1 = "تعداد ارقام وارد شده اشتباه";
                            if (subitem[3].equals("11"))
                                s1 = "تعداد ارقام وارد شده اشتباه";
                            if (subitem[3].equals("7"))
                                s1 = "صدور بعد از تاریخ اعلامی";
                            if (subitem[3].equals("6"))
                                s1 = "مشکل سریال کنتور";
                            // Each record adds one line: date, reading, method label and status
                            // label.
                            txtHistory.setText(txtHistory.getText().toString() + "تاریخ اعلام: " + subitem[0] + " رقم اعلامی: " + subitem[2] + " روش اعلام: " + s + " وضعیت: " + s1 + "\n");
                        }
                    }
                }
            }
        });
        myClientTask.execute();
    }

}
