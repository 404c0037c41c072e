/*
 * Runs the app's start screen. It selects server, bank and download addresses for the configured
 * city, shows that city's logo, and asks for storage permission. When the permission is held and
 * the device is online, it asks the server for the current app version. On a match, and when a
 * saved mobile number exists, it makes a second request and opens either the main screen or the
 * key-number screen, depending on how many key numbers result. Otherwise the user types a mobile
 * number, which is stored in Global before the screen hands over to ValidateActivity.
 */
package com.example.mohsen6558.gasapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LoginActivity extends AppCompatActivity {

    /**
     * Registered in onCreate for connectivity-change broadcasts, so it hears network changes while
     * this screen exists.
     */
    AlarmReceiver receiver = new AlarmReceiver();
    ProgressDialog mProgressDialog;
    /**
     * Created only inside the version-check callback, after the server version matches
     * Global.CurrentVersion, and then reused by the nested key-number callback.
     */
    DBManager db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Forces right-to-left layout for the whole window, whatever the device locale.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // A VmPolicy built with no detections replaces any VM policy set earlier, so no VM-level
        // StrictMode checks run for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // At most one block matches Global.CityName. An unmatched name leaves every Global address
        // at its prior value. Only Mazandaran sets Global.Port; the other cities keep whatever
        // Port already holds.
        if (Global.CityName.equals("Ardabil")) {
            Global.IP = "host-a.example";
            Global.BankURL = "site-a.example";
            Global.KeyNoPrefix = "230";
            Global.DownloadURL = "site-a.example";
        }

        if (Global.CityName.equals("Mazandaran")) {
            Global.IP = "host-b.example";
            Global.BankURL = "site-a.example";
            Global.KeyNoPrefix = "9";
            Global.Port = "3321";
            Global.DownloadURL = "site-b.example";
        }

        if (Global.CityName.equals("Qazvin")) {
            Global.IP = "host-c.example";
            Global.BankURL = "host-c.example:8080";
            Global.KeyNoPrefix = "180";
            Global.DownloadURL = "site-c.example";
        }

        if (Global.CityName.equals("NKhorasan")) {
            Global.IP = "host-d.example";
            Global.BankURL = "host-d.example";
            Global.KeyNoPrefix = "370";
            Global.DownloadURL = "site-d.example";
        }

        if (Global.CityName.equals("Hamadan")) {
            Global.IP = "host-e.example";
            Global.BankURL = "203.0.113.10:8080";
            Global.KeyNoPrefix = "70";
            Global.DownloadURL = "site-e.example";
        }

        if (Global.CityName.equals("Yasoj")) {
            Global.IP = "host-f.example";
            Global.BankURL = "site-f.example";
            Global.KeyNoPrefix = "160";
            Global.DownloadURL = "site-f.example";
        }

        // Drawables are looked up by name, for example CityName "Qazvin" gives "small0qazvin" and
        // "big0qazvin". getIdentifier returns 0 when no drawable of that name exists.
        Global.SmallLogoResID = this.getResources().getIdentifier("small0" + Global.CityName.toLowerCase(), "drawable", this.getPackageName());
        Global.BigLogoResID = this.getResources().getIdentifier("big0" + Global.CityName.toLowerCase(), "drawable", this.getPackageName());

        ImageView img = (ImageView) findViewById(R.id.imgLogin);
        img.setImageResource(Global.BigLogoResID);

        // Runtime permissions apply from API 23 on, so the prompt is only shown above 22. The
        // request is asynchronous, so the check on the next lines still sees the old state on a
        // first launch and skips the server flow until a later start.
        if (Build.VERSION.SDK_INT > 22) {
            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission();
            }
        }

        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The whole server round trip depends on WRITE_EXTERNAL_STORAGE already being granted.
        if (checkIfAlreadyhavePermission()) {
            Global.BoldSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Bold.ttf");
            Global.Sans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");

            if (Global.isInternetConnected(this)) {

                // Server replies with the current app version in result[1]
                new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "9," + Global.MobNo, this, new AsyncResponse() {
                    @Override
                    public void processFinish(String[] result) {

                        if (result[0].equals("0")) {
                            finish();
                        } else {

                            // The version must equal Global.CurrentVersion exactly as a string.
                            // Any difference shows the download dialog and stops the flow here.
                            if (result[1].equals(Global.CurrentVersion)) {
                                db = new DBManager(LoginActivity.this);
                                Setting st = db.GetSetting();

                                // A missing, empty or literal "null" saved number skips auto-login
                                // and leaves the user on the manual entry form below.
                                if (!(st.pMobNo == null || st.pMobNo.isEmpty() || st.pMobNo.equals("null"))) {

                                    try {
                                        File mFile = new File("MobNo.txt");

                                        if (!mFile.exists()) {
                                            // openFileOutput writes into the app's private files
                                            // directory, and MODE_PRIVATE replaces any earlier
                                            // content of that file.
                                            FileOutputStream fos = openFileOutput("MobNo.txt", Context.MODE_PRIVATE);
                                            OutputStreamWriter osw = new OutputStreamWriter(fos);
                                            osw.write(st.pMobNo);
                                            osw.close();
                                        }

                                    } catch (IOException ex) {
                                        Log.e("login activity", "Can not read file: " + ex.toString());
                                    }

                                    // Command code 2 with Global.MobNo fetches the key numbers. A
                                    // reply starting with "0" does nothing, so the login form
                                    // stays visible.
                                    new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "2," + Global.MobNo, LoginActivity.this, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String[] result) {
                                            if (!result[0].equals("0")) {
                                                // The reply is written to the database first, and
                                                // then FillKeyNoList runs. Global.CountKeyNo is read
                                                // only after both calls, to choose the next screen.
                                                Global.FillKeyNoToDataBase(result, LoginActivity.this);
                                                db.FillKeyNoList();

                                                // With at least one key number the main screen
                                                // opens. With zero, the user goes to KeyNoActivity
                                                // to add one. Either way this screen finishes.
                                                if (Global.CountKeyNo > 0) {
                                                    // open Main
                                                    Intent theIntent = new Intent(LoginActivity.this, Main2Activity.class);
                                                    startActivity(theIntent);
                                                    finish();
                                                } else {
                                                    // open keyno
                                                    Intent theIntent = new Intent(LoginActivity.this, KeyNoActivity.class);
                                                    finish();
                                                    startActivity(theIntent);
                                                }
                                            }
                                        }
                                    }).execute();

                                }
                            } else {
                                // تفاوت در ورژن برنامه وجود دارد

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                alertDialog.setMessage("مشترک گرامی نسخه جدید نرم افزار آماده استفاده می باشد. جهت دریافت به وب سایت شرکت گاز به آدرس: "+Global.DownloadURL+" مراجعه فرمایید");
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                            }

                        }
                    }
                }).execute();
            } else {
                Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_LONG).show();

                // Not cancelable, so the only way out is OK, which closes this activity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                alertDialog.setMessage("ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();

            }
        }

        // These run whatever the permission state, so both typefaces are set even when the block
        // above was skipped.
        Global.BoldSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Bold.ttf");
        Global.Sans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");

        TextView lbl_version = (TextView) findViewById(R.id.txtVersion);

        lbl_version.setText("Version: " + Global.CurrentVersion);

        // Logo opens the vendor's website
        ImageView logo_icainfo = (ImageView) findViewById(R.id.icainfologo);
        // Tapping the logo hands the fixed URL to whatever app handles ACTION_VIEW for it, usually
        // a browser.
        logo_icainfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://vendor.example";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        final Button button = (Button) findViewById(R.id.btnOK);
        button.setOnClickListener(new View.OnClickListener() {
            // The input is re-read on every tap, so each check sees the current text.
            public void onClick(View v) {

                EditText txtMobNo = (EditText) findViewById(R.id.input_MobNo);
                boolean isValid = true;

                // Store values at the time of the login attempt.
                String mobNo = txtMobNo.getText().toString().trim();

                if (mobNo.isEmpty()) {
                    txtMobNo.setError("شماره همراه نمی تواند خالی باشد");
                    isValid = false;
                } else if (!mobNo.startsWith("09")) {
                    txtMobNo.setError("لطفا شماره همراه را بصورت صحیح وارد کنید");
                    isValid = false;
                } else {
                    // Passing null clears any error left from an earlier failed attempt.
                    txtMobNo.setError(null);
                }

                if (isValid) {
                    if (Global.isInternetConnected(LoginActivity.this)) {
                        // The number goes into Global.MobNo before ValidateActivity starts, and
                        // this screen then finishes, so going back does not return here.
                        Global.MobNo = mobNo;
                        Intent theIntent = new Intent(LoginActivity.this, ValidateActivity.class);
                        startActivity(theIntent);
                        LoginActivity.this.finish();
                    } else {
                        // Offline with a valid number, the dialog's OK closes the activity rather
                        // than letting the user retry.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                        alertDialog.setMessage("برای ورود به نرم افزار نیاز به ارتباط با اینترنت دارید. لطفا اتصال خود را چک کرده و دوباره تلاش کنید")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                } else {
                    if (txtMobNo.getError().equals("")) {
                        txtMobNo.setError("شماره همراه وارد شده صحیح نمی باشد");
                    }
                }
            }
        });
    }

    /**
     * Request code 101 is the one onRequestPermissionsResult matches. READ comes first in the
     * array, so its result is grantResults[0].
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. READ, which is requested alongside it, is not
     * consulted here.
     */
    private boolean checkIfAlreadyhavePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101:
                // Only the first result is checked. That is READ_EXTERNAL_STORAGE, given its
                // position in the request array. A denial closes the app once OK is pressed; an
                // interrupted request, with no results, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                    alertDialog.setMessage("به دلیل عدم دسترسی به حافظه امکان اجرای برنامه وجود ندارد لطفا برنامه را دوباره نصب کنید")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
                break;
            // Other request codes go to the superclass so that its own permission requests are
            // still delivered.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
