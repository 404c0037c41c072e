/*
 * Holds app-wide state in static fields that the screens share, plus a few helpers: a connectivity
 * check, a recursive font setter for view trees, a directory reset, and a loader that turns a
 * server reply into stored key numbers. FillKeyNoToDataBase clears the local key table, inserts
 * each parsed entry, appends display strings to MyKeyNoList and sets CountKeyNo. KeyNoActivity
 * reads CountKeyNo to decide whether the user may leave that screen.
 */
package com.example.mohsen6558.gasapp;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Global {

    /**
     * Number of key numbers the user has; zero makes KeyNoActivity refuse the back button. It is
     * set by FillKeyNoToDataBase and incremented when a key is added.
     */
    public static int CountKeyNo = 1;
    public static int BigLogoResID = 0;
    public static int SmallLogoResID = 0;
    public static String CityName = "NKhorasan";

    public static String CurrentVersion = "1.2";
    public static String DownloadURL;
    public static String PayURL="";

    /**
     * Sent after the request code in server requests, e.g. "2," + MobNo gives "2,0" with this
     * default.
     */
    public static String MobNo = "0";
    public static String BankURL;
    public static String GabzID = "32441233";
    public static String ShGhabz = "0";
    public static String IP;
    /**
     * Parsed with Integer.parseInt before each connection, so it must stay a decimal number.
     */
    public static String Port = "3320";
    /**
     * Holds display strings of the form "key - city - name"; KeyNoActivity's adapter shows this
     * same list object.
     */
    public static ArrayList<String> MyKeyNoList = new ArrayList<>();
    public static int SelectedKeyNo = -1;
    public static Typeface Sans;
    public static Typeface BoldSans;
    public static String KeyNoPrefix;
    public static Boolean NeedUpdateMoney = false;
    public static String ShPardakht = "0";

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected; a network that is still connecting counts as connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Walks the tree depth first and gives each TextView, including subclasses such as Button and
     * EditText, the bold style of F and 12sp text. A null container does nothing.
     */
    static final void setTypeface(ViewGroup mContainer, Typeface F) {
        if (mContainer == null) {
            return;
        }
        final int mCount = mContainer.getChildCount();
        for (int i = 0; i < mCount; ++i) {
            final View mChild = mContainer.getChildAt(i);

            if (mChild instanceof ViewGroup) {
                setTypeface((ViewGroup) mChild, F);
            }


            if (mChild instanceof TextView) {
                ((TextView) mChild).setTypeface(F, Typeface.BOLD);
                ((TextView) mChild).setTextSize(12);
            }
        }
    }

    /**
     * Empties the directory recursively, deletes it, then recreates it empty; the result is that
     * of mkdirs. An existing path that listFiles cannot list returns true untouched, and a missing
     * path is simply created.
     */
    static public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                    files[i].delete();
                } else {
                    files[i].delete();
                }
            }
        }
        path.delete();
        return (path.mkdirs());
    }

    /**
     * asyncResult[1] holds either "Empty" or the entry list, and the old table is wiped first so
     * the server list replaces what was stored. For "111*NameA*CityA#222*NameB*CityB" two rows are
     * inserted, MyKeyNoList gains "111 - CityA - NameA" and "222 - CityB - NameB", and CountKeyNo
     * becomes 2.
     */
    public static void FillKeyNoToDataBase(String[] asyncResult, Context context) {
        DBManager DB = new DBManager(context);
        DB.DeleteAllKeyNo();
        KeyNo NewKeyNo;
        // entries are separated by '#', fields by '*': key number, name, city
        if (asyncResult[1].equals("Empty")) {
            Toast.makeText(context,"کد اشتراکی تعریف نشده است", Toast.LENGTH_SHORT).show();
            CountKeyNo =0;
        }
        else {
            int KeyNoCount = 0;
            String[] KeyNoEntries = asyncResult[1].split("#");
            for (String S1 : KeyNoEntries) {
                // Each entry needs at least three '*'-separated fields, in the order key, name,
                // city.
                String[] detArr = S1.split("\\*");
                KeyNoCount = KeyNoCount + 1;
                NewKeyNo = new KeyNo();
                NewKeyNo.pCity = detArr[2];
                NewKeyNo.pNameAndFamily = detArr[1];
                NewKeyNo.pKeyNo = detArr[0];
                NewKeyNo.pOrder = 0;
                DB.InsertKeyNo(NewKeyNo);
                Global.MyKeyNoList.add(NewKeyNo.pKeyNo + " - " + NewKeyNo.pCity + " - " + NewKeyNo.pNameAndFamily);
            }
            Toast.makeText(context,"تعداد "+KeyNoCount+" اشتراک وارد شد.", Toast.LENGTH_SHORT).show();
            CountKeyNo = KeyNoCount;
        }
        DB.FillKeyNoList();

    }
    public static String NowShamsiDate ()
    {
        return new CalendarTool().getIranianDate();
    }

}
