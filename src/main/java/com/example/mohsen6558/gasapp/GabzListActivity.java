/*
 * Shows the bills for one of the user's keys. A spinner lists the keys from Global.MyKeyNoList,
 * and each selection sends that key to the server and fills a list with the bills in the reply.
 * Bills are held as '*'-joined strings in the static MyGhabzList and drawn by MyCustomAdapter. The
 * adapter sets each row's background from its fifth field and opens ShowGabzActivity after storing
 * the row's ID in Global.GabzID. The selected spinner position is saved in Global.SelectedKeyNo so
 * the screen reopens on the same key.
 */
package com.example.mohsen6558.gasapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GabzListActivity extends AppCompatActivity {

    /**
     * Static and shared with the adapter built in LoadData; each request clears it and every reply
     * with data refills it.
     */
    public static ArrayList<String> MyGhabzList = new ArrayList<String>();

    private Spinner spKeyNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gabzlist);

        // Lays the screen out right to left whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The header labels get the same font and size as the matching row fields styled in
        // getView.
        TextView txtCurrentReadDate = (TextView) findViewById(R.id.txtCurrentReadDate);
        txtCurrentReadDate.setTypeface(Global.BoldSans,Typeface.BOLD);
        txtCurrentReadDate.setTextSize(14);

        TextView txtCounterCurrentValue = (TextView) findViewById(R.id.txtCounterCurrentValue);
        txtCounterCurrentValue.setTypeface(Global.BoldSans,Typeface.BOLD);
        txtCounterCurrentValue.setTextSize(14);

        TextView txtMablag= (TextView)findViewById(R.id.txtMablag);
        txtMablag.setTypeface(Global.BoldSans,Typeface.NORMAL);
        txtMablag.setTextSize(14);

        //-------------------------------------------------

        spKeyNo  = (Spinner) findViewById(R.id.spKeyNo);

        List<String> spKeyNoListItems = new ArrayList<String>();

        int I=0;
        for ( I=0; I< Global.MyKeyNoList.size(); I++)
        {
            spKeyNoListItems.add(Global.MyKeyNoList.get(I));
        }

        // With exactly one key there is nothing to choose, so the spinner is disabled, but it
        // still shows that key.
        if (I==1)
        {
            spKeyNo.setEnabled(false);
        }

        ArrayAdapter<String> spKeyNo_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spKeyNoListItems);

        spKeyNo_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKeyNo.setAdapter(spKeyNo_adapter);

        // -1 means no saved choice. FillKeyNoList resets a saved position that lies beyond the key
        // list to -1.
        if (Global.SelectedKeyNo>-1)
            spKeyNo.setSelection(Global.SelectedKeyNo );

        spKeyNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its first selection by itself once laid out, so bills load
                // when the screen opens without a tap.
                LoadData();
                // Saving the position lets the next visit to this screen open on the same key.
                Global.SelectedKeyNo = spKeyNo.getSelectedItemPosition();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void LoadData()
    {
        // The key is the trimmed text before the first '-'; for example, "12 - A - B" gives "12 ",
        // which trims to "12".
        String[] SubString = spKeyNo.getSelectedItem().toString().split("-");
        // The previous key's bills go before the request, so a key without bills shows none.
        MyGhabzList.clear();
        ((ListView) findViewById(R.id.list)).setAdapter(null);

        MyClientTask myClientTask = new MyClientTask(
                Global.IP,
                Integer.parseInt(Global.Port),
                "7,"+SubString[0].trim(),
                this,
                new AsyncResponse() {
                    @Override
                    public void processFinish(String[] output) {
                        // On "0" the list stays empty.
                        if (!output[0].equals("0")) {

                            // Clearing again inside the reply makes each reply replace, not
                            // extend, what is shown.
                            MyGhabzList.clear();

                            // Bills are split on '#' and fields on '*'. Each bill needs at least
                            // five fields, or SubSubString[4] throws.
                            String[] Rows = output[1].split("#");

                            int I = 0;
                            for (I = 0; I < Rows.length; I++)
                            {
                                String[] SubSubString = Rows[I].split("\\*");
                                // Only the first five fields are kept, joined again with '*' for
                                // the adapter to split.
                                MyGhabzList.add(
                                        SubSubString[0]+"*"+// تاریخ قرائت
                                                SubSubString[1]+"*"+// مصرف
                                                SubSubString[2]+"*"+// مبلغ
                                                SubSubString[3]+"*"+ // ID
                                                SubSubString[4]); //وضعیت پررداخت

                            }

                            // The adapter holds MyGhabzList itself, not a copy, so a later clear()
                            // also empties what it draws.
                            MyCustomAdapter myCustomAdapter = new MyCustomAdapter(MyGhabzList, GabzListActivity.this);

                            ListView listView = (ListView) findViewById(R.id.list);

                            listView.setAdapter(myCustomAdapter);
                        }
                    }
                }
        );

        myClientTask.execute();
    }

    /**
     * Draws one bill per row from a '*'-joined string. Fields 0 to 2 fill the three text views,
     * field 3 is the bill ID, and field 4 picks the background.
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
            // The row position doubles as its id.
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused and a new one is inflated only when none is given.
            // Every text, the background and the button listener are set again, so nothing from
            // the old row remains.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gabz_listlyout, null);
            }

            String[] ar=list.get(position).split("\\*");
            for (int I=0;I<ar.length;I++)
            {
                TextView txtCurrentReadDate = (TextView) view.findViewById(R.id.txtCurrentReadDate);
                txtCurrentReadDate.setTypeface(Global.BoldSans,Typeface.BOLD);
                txtCurrentReadDate.setTextSize(14);
                txtCurrentReadDate.setText(ar[0]);

                TextView txtCounterCurrentValue = (TextView) view.findViewById(R.id.txtCounterCurrentValue);
                txtCounterCurrentValue.setTypeface(Global.BoldSans,Typeface.BOLD);
                txtCounterCurrentValue.setTextSize(14);
                txtCounterCurrentValue.setText(ar[1]);

                TextView txtMablag= (TextView)view.findViewById(R.id.txtMablag);
                txtMablag.setTypeface(Global.BoldSans,Typeface.NORMAL);
                txtMablag.setTextSize(14);
                // The amount is parsed as an int and printed with the default locale's grouping;
                // in an English locale, 1234567 becomes "1,234,567" followed by the rial suffix. A
                // non-numeric value or one beyond the int range throws here.
                txtMablag.setText(String.format("%,d", Integer.parseInt(ar[2]))+" ریال ");


                // A fifth field of 1 gives one background color and any other number gives the
                // other; a non-numeric field throws.
                if (Integer.parseInt(ar[4])==1)
                {view.setBackgroundColor( Color.parseColor("#82E0AA"));}
                else
                {view.setBackgroundColor( Color.parseColor("#EC7063"));}

            }

            Button btnDetails = (Button) view.findViewById(R.id.btnDetails);
            btnDetails.setTextSize(12);
            btnDetails.setTypeface(Global.BoldSans,Typeface.NORMAL);
            // position is final, so each listener reads the row it was bound for, even after the
            // view is recycled and bound again.
            btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row's fourth field goes into Global.GabzID, the only value handed on,
                    // since the Intent below carries no extras.
                    Global.GabzID = list.get(position).toString().trim().split("\\*")[3];

                    Intent intentQuery  = new Intent(GabzListActivity.this, ShowGabzActivity.class);
                    startActivity(intentQuery);

                }
            });
            return view;
        }
    }


}
