/*
 * Confirms the user's mobile number with a code and then loads their key numbers. When a
 * connection is present, it sends "1,<MobNo>" with no callback, both on open and from the resend
 * button. The OK button checks the typed code against a value computed locally from the digits of
 * Global.MobNo. On a match it stores the number in the private file MobNo.txt and sends
 * "2,<MobNo>". It then saves the returned keys through Global.FillKeyNoToDataBase and DBManager,
 * and opens Main2Activity or KeyNoActivity depending on Global.CountKeyNo. The change button
 * clears Global.MobNo and returns to LoginActivity.
 */
package com.example.mohsen6558.gasapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ValidateActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used in the login reply callback to reload the key list and store
     * the setting.
     */
    DBManager db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        db = new DBManager(this);
        TextView textViewMobNo = (TextView) findViewById(R.id.textViewMobNo);
        textViewMobNo.setText(" شماره همراه:" + Global.MobNo);
        ImageView imageViewLogo = (ImageView) findViewById(R.id.imgLogin);
        imageViewLogo.setImageResource(Global.BigLogoResID);
        textViewMobNo.setTypeface(Global.BoldSans, Typeface.BOLD);
        textViewMobNo.setTextSize(14);
        if (Global.isInternetConnected(this)) {
            // No callback is given, so any reply to this request is not processed here.
            new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "1," + Global.MobNo, this, null).execute();
        } else {
            Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
        }


        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnOK.setTextSize(14);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isValid = true;
                EditText editText = (EditText) findViewById(R.id.input_verify);
                String code = editText.getText().toString().trim();
                if (code.isEmpty()) {
                    isValid = false;
                    editText.setError("کد تاییدیه نمی تواند خالی باشد");
                } else {
                    // Expected code: digit sum of the number, times the last digit, times 1000
                    int Total = 0;

                    // Every character of MobNo must be a digit. For "0912", the sum reaches 10
                    // after three digits and the last digit 2 makes it 12. Then 12 * 2 * 1000 =
                    // 24000.
                    for (int j = 0; j < Global.MobNo.length(); j++) {
                        int num = Integer.parseInt(Global.MobNo.substring(j, j + 1));
                        Total += num;

                        if (j == Global.MobNo.length() - 1)
                            Total = Total * num * 1000;
                    }
                    // A last digit of 0 makes the product 0, so the fixed value 6558 is expected
                    // instead.
                    if (Total == 0)
                        Total = 6558;
                    if (Total != Integer.parseInt(code))
                        isValid = false;
                }
                if (isValid) {

                    try {
                        // The number is written only when no MobNo.txt is found. An IOException is
                        // logged and does not stop the request below.
                        File file = new File("MobNo.txt");
                        if (!file.exists()) {
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("MobNo.txt", Context.MODE_PRIVATE));
                            outputStreamWriter.write(Global.MobNo);
                            outputStreamWriter.close();
                        }
                    } catch (IOException e) {
                        Log.e("login activity", "Can not read file: " + e.toString());
                    }
                    // The server is contacted only after a local match. A first reply element of
                    // "0" leaves the user on this screen with no message.
                    MyClientTask myClientTask = new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "2," + Global.MobNo, ValidateActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(String[] result) {
                            if (!result[0].equals("0")) {
                                Global.FillKeyNoToDataBase(result, ValidateActivity.this);
                                // The reply is stored in the database first and the list is
                                // reloaded from it, both before Global.CountKeyNo is checked
                                // below.
                                db.FillKeyNoList();

                                Setting setting = new Setting();
                                setting.pMobNo = Global.MobNo;
                                // Saved with the confirmed number only and no password.
                                setting.pPassword = null;
                                db.UpdateSetting(setting);
                                // Both branches finish this screen, so going back does not return
                                // to code entry.
                                if (Global.CountKeyNo > 0) {
                                    Intent intent = new Intent(ValidateActivity.this, Main2Activity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(ValidateActivity.this, KeyNoActivity.class);
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    myClientTask.execute();
                } else {
                    editText.setError("کد تاییدیه وارد شده صحیح نیست");
                    Toast.makeText(getApplicationContext(), "کد تاییدیه وارد شده صحیح نیست", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnChange = (Button) findViewById(R.id.btnChangeNumber);
        btnChange.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnChange.setTextSize(14);
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the shared number so no stale value stays in Global while a new one is
                // entered.
                Global.MobNo = "";
                Intent intent = new Intent(ValidateActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        final Button btnReSend = (Button) findViewById(R.id.btnReSend);
        btnReSend.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnReSend.setTextSize(14);
        btnReSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Global.isInternetConnected(ValidateActivity.this)) {
                    new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "1," + Global.MobNo, ValidateActivity.this, null).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
