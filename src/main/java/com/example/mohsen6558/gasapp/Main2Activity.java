/*
 * Runs the main screen once the user is logged in: it shows the user's subscription keys in a
 * spinner, fetches the debt for the chosen key from the server, and opens the other screens from
 * buttons and the navigation drawer. The chosen key position lives in Global.SelectedKeyNo, so it
 * survives when this activity is finished and recreated. Choosing a key calls LoadData, which
 * sends a type "11" request through MyClientTask and writes the reply into the debt text and the
 * pay link. onCreate also schedules a repeating AlarmReceiver broadcast.
 */
package com.example.mohsen6558.gasapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    WebView webView;
    private Spinner spKeyNo;
    DBManager db;

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the spinner back in line with the shared selection when another screen has
        // changed Global.SelectedKeyNo; -1 means nothing has been chosen yet.
        if (Global.SelectedKeyNo>-1 && Global.SelectedKeyNo != spKeyNo.getSelectedItemPosition())
            spKeyNo.setSelection(Global.SelectedKeyNo);

        // An empty spinner means the key list was not filled when the layout was built, so
        // onCreate runs again with an empty bundle to rebuild the views from the current
        // Global.MyKeyNoList.
        if (spKeyNo.getCount()==0) {
            onCreate(new Bundle());
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        // Shows a toast with the "KeyNo" extra when the intent carries one; it does nothing when
        // the intent has no extras.
        Bundle extras = intent.getExtras();
        if(extras !=null) {
            String keyNo =extras.getString("KeyNo");
            Toast.makeText(getApplicationContext(), keyNo, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent goes through the same path as later intents, so a KeyNo extra in it
        // is shown as a toast too.
        onNewIntent(getIntent());

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent alrmIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every onCreate get the same PendingIntent,
        // and setRepeating replaces an alarm already set for it rather than adding a second one.
        PendingIntent alarmPI=PendingIntent.getBroadcast(getApplicationContext(), 0, alrmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // repeat every two hours
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 7200000L, alarmPI);

        setContentView(R.layout.activity_main2);

        db = new DBManager(this);

        ImageView imgLogin = (ImageView)findViewById(R.id.imgLogin);
        imgLogin.setImageResource(Global.SmallLogoResID);
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Button btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnPay.setTextSize(14);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, WebViewActivity.class);
                startActivity(intent);
            }
        });

        Button btnWebsiteServices = (Button) findViewById(R.id.btnWebsiteServices);
        // The website services button is shown only when Global.CityName is exactly "NKhorasan";
        // in every other city it is GONE and takes no space.
        if (Global.CityName.equals("NKhorasan")) {
            btnWebsiteServices.setVisibility(View.VISIBLE);
        }
        else
            btnWebsiteServices.setVisibility(View.GONE);

        btnWebsiteServices.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnWebsiteServices.setTextSize(14);
        btnWebsiteServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Uri uri = Uri.parse("http://nigc-nkgc.ir/Index.aspx?page_=form&lang=1&sub=0&tempname=Pages&PageID=413&isPopUp=False");

                Intent genSPIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(genSPIntent);
            }
        });

        Button btnChangeMobno = (Button) findViewById(R.id.btnChangeMobno);
        btnChangeMobno.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnChangeMobno.setTextSize(14);
        btnChangeMobno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Blanks the stored mobile number and password and then returns to login, so the
                // next login has to start from scratch; finish() takes this screen off the back
                // stack.
                db.GetSetting();
                Setting s = new Setting();
                s.pMobNo ="";
                s.pPassword =null;
                db.UpdateSetting(s);

                Intent intent = new Intent(Main2Activity.this, LoginActivity.class);
                finish();
                startActivity(intent);
            }
        });

        Button btnModiriatEshterak = (Button) findViewById(R.id.btnModiriatEshterak);
        btnModiriatEshterak.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnModiriatEshterak.setTextSize(14);
        btnModiriatEshterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This activity is finished before the key management screen opens, so it is
                // rebuilt with the changed key list when the user comes back.
                Intent intent = new Intent(Main2Activity.this, KeyNoActivity.class);
                finish();
                startActivity(intent);
            }

        });

        Button btnElamKarkard = (Button) findViewById(R.id.btnElamKarkard);
        btnElamKarkard.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnElamKarkard.setTextSize(14);
        btnElamKarkard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Main2Activity.this, SubmitCounterActivity.class);
                startActivity(intent);
            }

        });

        Button btnShowGhoboz = (Button) findViewById(R.id.btnShowGhoboz);
        btnShowGhoboz.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btnShowGhoboz.setTextSize(14);
        btnShowGhoboz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(Main2Activity.this, GabzListActivity.class);
                startActivity(intent);
            }
        });

        spKeyNo = (Spinner) findViewById(R.id.spKeyNo);
        List<String> keyNoItems = new ArrayList<String>();

        int i = 0;
        // Copies the shared key list into the adapter's own list; after the loop i equals the list
        // size.
        for (i = 0; i < Global.MyKeyNoList.size(); i++) {
            keyNoItems.add(Global.MyKeyNoList.get(i));
        }
        // With exactly one key there is nothing to choose, so the spinner is disabled; a list with
        // zero keys or more than one key leaves it enabled.
        if (i==1){
            spKeyNo.setEnabled(false);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyNoItems);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKeyNo.setAdapter(dataAdapter);

        // The saved position is applied before the listener is attached; the spinner still reports
        // its first selection once it is laid out, and that report triggers the first LoadData.
        if (Global.SelectedKeyNo>-1)
            spKeyNo.setSelection(Global.SelectedKeyNo);

        spKeyNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                              @Override
                                              public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

                                                  // Saves the position, not the key text, so onResume
                                                  // and later onCreate calls can restore it by index.
                                                  Global.SelectedKeyNo = spKeyNo.getSelectedItemPosition();
                                                  LoadData();
                                              }

                                              @Override
                                              public void onNothingSelected(AdapterView<?> arg0) {
                                              }
                                          }
        );

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header has its own imgLogin view, separate from the one in the main layout,
        // so the same logo is set on it as well.
        imgLogin = (ImageView)navigationView.getHeaderView(0).findViewById(R.id.imgLogin);
        imgLogin.setImageResource(Global.SmallLogoResID);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The debt is fetched again only when another screen has set Global.NeedUpdateMoney; the
        // flag is cleared afterwards so a plain return to this screen does not start another
        // request.
        if(Global.NeedUpdateMoney){
            LoadData();
            Global.NeedUpdateMoney=false;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it ask whether to
        // leave, and only the positive answer finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("آیا میخواهید از نرم افزار خارج شوید؟")
                    .setCancelable(false)
                    .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("خیر",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    }).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no options items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The drawer items do the same work as the matching buttons: key management and logout
        // finish this activity first, while the bill list and meter submission screens open on top
        // of it.
        if (id == R.id.nav_camera) {

            Intent intent = new Intent(Main2Activity.this, KeyNoActivity.class);
            finish();
            startActivity(intent);

        } else if (id == R.id.nav_gallery) {

            Intent intent = new Intent(Main2Activity.this, GabzListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_slideshow) {

            Intent intent = new Intent(Main2Activity.this, SubmitCounterActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_manage) {

            db.GetSetting();
            Setting s = new Setting();
            s.pMobNo ="";
            s.pPassword =null;
            db.UpdateSetting(s);

            Intent intent = new Intent(Main2Activity.this, LoginActivity.class);
            finish();
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled, and the drawer is closed whichever item was
        // picked.
        return true;
    }

    private void LoadData(){
        // Spinner entries are split on "-" and the trimmed first part is sent as the key. For an
        // entry "12345 - Home" the request becomes "11,12345".
        String KeyNo = spKeyNo.getSelectedItem().toString();
        String[] sp = KeyNo.split("-");
        MyClientTask myClientTask = new MyClientTask(Global.IP,
                Integer.parseInt(Global.Port),
                "11," + sp[0].trim(),
                this,
                new AsyncResponse(){
                    @Override
                    public void processFinish(String[] output){
                        // MyClientTask passes ["0"] when the request fails, so in that case the
                        // screen keeps whatever it was showing before.
                        if (!output[0].equals("0")){

                            TextView txtBedehiData = (TextView) findViewById(R.id.txtBedehiData);
                            Button btnPay = (Button) findViewById(R.id.btnPay);
                            btnPay.setTypeface(Global.BoldSans, Typeface.BOLD);
                            btnPay.setTextSize(14);
                            // output[1] is the text after the first comma of the server reply, and
                            // its "*" fields are amount, date, bill id and payment id. For
                            // "11,50000*D*123*456" the amount shows as 50,000 and the pay link
                            // uses g=123 and p=456.
                            String[] result = output[1].split("\\*"); // Amount*Date*ShenasayeGhabz*ShomarePardakht*...
                            int FieldCount = result.length;

                            for (int cnt = 0; cnt < FieldCount; cnt++) {
                                Global.ShGhabz = result[2];
                                Global.ShPardakht = result[3];

                                String AllMsg = "تا تاریخ " + result[1] + " مبلغ بدهی شما: ";
                                // A bill id of "-" means there is no debt: the text shows zero,
                                // the pay URL is cleared and the pay button is hidden.
                                if (Global.ShGhabz.equals("-")){
                                    AllMsg += "صفر ريال ";
                                    Global.PayURL="";
                                    btnPay.setVisibility(View.INVISIBLE);
                                }
                                else{
                                    btnPay.setVisibility(View.VISIBLE);
                                    AllMsg += String.format("%,d", Integer.parseInt(result[0])) + " ریال ";
                                    Global.PayURL="http://" + Global.BankURL + "/user/fastpay?g="+Global.ShGhabz+ "&p=" +Global.ShPardakht;
                                }
                                txtBedehiData.setText( AllMsg);
                                txtBedehiData.setTypeface(Global.BoldSans, Typeface.BOLD);
                                txtBedehiData.setTextSize(14);
                                txtBedehiData.setMovementMethod(LinkMovementMethod.getInstance());

                            }
                        }
                    }});
        myClientTask.execute();
    }
}
