/*
 * Shows the user's subscription key numbers and lets the user add or remove one, or change the
 * login number. On creation it asks the server with request "2," plus the mobile number; when the
 * reply's first element is not "0", it reloads Global.MyKeyNoList through DBManager into the
 * ListView. Adding sends "3,mobile,key" and stores the returned key locally unless it is already
 * listed; each row's button sends "4,key" and deletes that key from tblKeyNo. Every server call
 * goes through MyClientTask with an AsyncResponse callback, and each callback acts only when the
 * first result element is not "0". The back button leads to Main2Activity only when
 * Global.CountKeyNo is not zero.
 */
package com.example.mohsen6558.gasapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class KeyNoActivity extends AppCompatActivity {
    /**
     * Asks DBManager to fill the key list, then binds a fresh adapter over Global.MyKeyNoList. The
     * adapter keeps that same list object, so it shows whatever the list holds when redrawn. Every
     * add, remove and initial load ends here.
     */
    public void FillListView()
    {
        DBManager DB = new DBManager(this);
        DB.FillKeyNoList();
        MyCustomAdapter dataAdapter = new MyCustomAdapter(Global.MyKeyNoList,this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(dataAdapter);
    }
    @Override
    public void onBackPressed(){
        // With no key number the user stays on this screen and sees a reminder. Otherwise
        // Main2Activity opens and this activity finishes, so pressing back there does not return
        // here.
        if (Global.CountKeyNo==0)
            Toast.makeText(getApplicationContext()  , "کد اشتراکی برای شما تعریف نشده از برای استفاده از خدمات ابتدا کد اشتراک خود را وارد کنید", Toast.LENGTH_LONG).show();
        else {
            Intent intent = new Intent(KeyNoActivity.this, Main2Activity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyno);
        // Forces right-to-left layout for the whole window whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        if (Global.isInternetConnected(this)) {
            // Integer.parseInt throws NumberFormatException if Global.Port is not numeric. With
            // the default MobNo the request text is "2,0".
            new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "2," + Global.MobNo, this, new AsyncResponse() {
                @Override
                public void processFinish(String[] asyncResult) {
                    // A first element of "0" leaves the list untouched; any other value reloads it
                    // from the database.
                    if (!(asyncResult[0].equals("0")))
                    {
                        DBManager DB = new DBManager(KeyNoActivity.this);
                        DB.FillKeyNoList();
                        FillListView();
                    }
                }
            }).execute();
        }
        else
        {
            Toast.makeText(getApplicationContext()  , "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
        }
        // This check uses CountKeyNo as it stood before this screen opened; the callback above
        // does not change it.
        if (Global.CountKeyNo==0)
            Toast.makeText(getApplicationContext()  , "کد اشتراکی برای شما تعریف نشده از برای استفاده از خدمات ابتدا کد اشتراک خود را وارد کنید", Toast.LENGTH_LONG).show();
        Button btn = (Button)findViewById(R.id.btnChangeNumber);
        btn.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btn.setTextSize(14);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DBManager DB = new DBManager(KeyNoActivity.this);
                DB.GetSetting();
                // A new Setting with an empty mobile number and a null password is passed to
                // UpdateSetting. LoginActivity then opens and this screen is finished.
                Setting S = new Setting();
                S.pMobNo = "";
                S.pPassword = null;
                DB.UpdateSetting(S);
                Intent intent = new Intent(KeyNoActivity.this, LoginActivity.class);
                finish();
                startActivity(intent);
            }
        });
        final Button btn4 = (Button)findViewById(R.id.btnTest4);
        btn4.setTypeface(Global.BoldSans, Typeface.NORMAL);
        btn4.setTextSize(14);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Number-only input whose hint is Global.KeyNoPrefix; the positive button below
                // reads its text.
                final EditText txtKeyNo = new EditText(KeyNoActivity.this);
                txtKeyNo.setHint(Global.KeyNoPrefix);
                txtKeyNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(KeyNoActivity.this)
                        .setMessage("لطفا کد اشتراک خود را وارد کنید")
                        .setView(txtKeyNo)
                        .setPositiveButton("اضافه کردن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String KeyNoL = txtKeyNo.getText().toString();
                                // Only non-empty text containing a non-digit character is rejected
                                // here; empty text falls through and is sent to the server.
                                if (!(TextUtils.isDigitsOnly(KeyNoL)) && !(KeyNoL.isEmpty())) {
                                    new AlertDialog.Builder(KeyNoActivity.this)
                                            .setTitle("خطای کد اشتراک")
                                            .setMessage("کد اشتراک فقط باید شامل عدد باشد.")
                                            .setNeutralButton("بستن", null)
                                            .show();
                                } else {
                                    if (Global.isInternetConnected(KeyNoActivity.this)) {
                                        // With MobNo "0" and key "123" the request is "3,0,123". A
                                        // reply whose asyncResult[1] is "Error" means the key was
                                        // refused. Otherwise [1] is the holder name, [2] the key
                                        // and [3] the city.
                                        new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "3," + Global.MobNo + "," + KeyNoL, KeyNoActivity.this, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String[] asyncResult) {
                                                if (!(asyncResult[0].equals("0"))) {
                                                    DBManager DB = new DBManager(KeyNoActivity.this);
                                                    if (asyncResult[1].equals("Error")) {
                                                        Toast.makeText(KeyNoActivity.this, "کد اشتراک وارد شده صحیح نیست", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        boolean isDuplicate = false;
                                                        KeyNo NewKeyNo;
                                                        for (int L = 0; L < Global.MyKeyNoList.size(); L++) {
                                                            // List entries begin with the key, so the first 11
                                                            // characters are compared with the returned key:
                                                            // "12345678901 - CityA - NameA" yields
                                                            // "12345678901".
                                                            if (Global.MyKeyNoList.get(L).substring(0, 11).equals(asyncResult[2])) {
                                                                isDuplicate = true;
                                                            }
                                                        }
                                                        // A new key is stored in the database and in the
                                                        // shared list. CountKeyNo rises, so the back button
                                                        // is then allowed.
                                                        if (!isDuplicate) {
                                                            NewKeyNo = new KeyNo();
                                                            NewKeyNo.pCity = asyncResult[3];
                                                            NewKeyNo.pNameAndFamily = asyncResult[1];
                                                            NewKeyNo.pKeyNo = asyncResult[2];
                                                            NewKeyNo.pOrder = 0;
                                                            DB.InsertKeyNo(NewKeyNo);
                                                            Global.MyKeyNoList.add(NewKeyNo.pKeyNo + " - " + NewKeyNo.pCity + " - " + NewKeyNo.pNameAndFamily);
                                                            Toast.makeText(KeyNoActivity.this, "اشتراک " + asyncResult[1] + " اضافه شد", Toast.LENGTH_SHORT).show();
                                                            Global.CountKeyNo++;
                                                        } else {
                                                            Toast.makeText(KeyNoActivity.this, "اشتراک " + asyncResult[1] + " قبلا اضافه شده است.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                    // Runs for refused, duplicate and added keys alike,
                                                    // so the list is redrawn after every reply whose
                                                    // first element is not "0".
                                                    DB.FillKeyNoList();
                                                    FillListView();
                                                }
                                            }
                                        }).execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
            }
        });
    }
    /**
     * Adapter over the shared display-string list. Each row shows one string and a button that
     * removes that key on the server and from the local table.
     */
    public class MyCustomAdapter extends BaseAdapter implements ListAdapter {
        private ArrayList<String> list = new ArrayList<String>();
        private Context context;
        public MyCustomAdapter(ArrayList<String> list, Context context) {
            this.list = list;
            this.context = context;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the id, since entries carry no other identifier.
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and inflates keyno_listlayout
            // only otherwise. The text and listener are reset on every call, so a reused row never
            // keeps another position's data.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.keyno_listlayout, null);
            }
            //Handle TextView and display string from your list
            TextView listItemText = (TextView)view.findViewById(R.id.list_item_string);
            listItemText.setText(list.get(position));
            //Handle buttons and add onClickListeners
            Button DetailsBtn = (Button)view.findViewById(R.id.btnDetails);
            DetailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is the text before the first "-": "12345678901 - CityA - NameA"
                    // gives "12345678901".
                    final String tmpKeyNo = list.get(position).toString().trim().split("-")[0].trim();
                    if (Global.isInternetConnected(KeyNoActivity.this)) {
                        // Sends "4," plus the key, e.g. "4,12345678901"; only a reply whose first
                        // element is not "0" triggers the local delete.
                        new MyClientTask(Global.IP, Integer.parseInt(Global.Port), "4," + tmpKeyNo, KeyNoActivity.this, new AsyncResponse() {
                            @Override
                            public void processFinish(String[] asyncResult) {
                                if (!(asyncResult[0].equals("0"))) {
                                    DBManager DB = new DBManager(KeyNoActivity.this);
                                    // Single quotes are doubled for the SQL string literal, so a
                                    // key O'1 becomes 'O''1'. The list is then reloaded and
                                    // redrawn.
                                    DB.RunQ("delete from tblKeyNo where KeyNo='" + tmpKeyNo.replace("'", "''") + "'");
                                    DB.FillKeyNoList();
                                    FillListView();
                                    Toast.makeText(KeyNoActivity.this, "اشتراک مورد نظر حذف شد", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return view;
        }
    }
}
