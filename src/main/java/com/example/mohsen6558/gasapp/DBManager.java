/*
 * Manages the local SQLite database gasapp.db, which holds one settings row (mobile number and
 * password) and a table of keys with name and city. Reads copy their results into shared state in
 * Global. GetSetting sets Global.MobNo, FillKeyNoList rebuilds Global.MyKeyNoList as display
 * strings, and DeleteAllKeyNo empties both the table and that list. onCreate creates the settings
 * row with ID 1, which GetSetting and UpdateSetting both expect.
 */
package com.example.mohsen6558.gasapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {

    public DBManager(Context context) {
        super(context, DatabaseName, null, Version);
        Log.i("GasAppDb", "Database Created!");

    }

    private static final int Version = 1;
    private static final String DatabaseName = "gasapp.db";

    //----------------GetSetting--------------

    public Setting GetSetting()
    {

        Setting pSetting = new Setting();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery("select * from tblSetting where ID=1", null);

            if (cursor.moveToFirst()) {

                pSetting.pMobNo = cursor.getString(cursor.getColumnIndex("MobNo"));
                pSetting.pPassword= cursor.getString(cursor.getColumnIndex("Password"));
                // MobNo is an INTEGER column, so a number saved with a leading 0 comes back
                // without it, and the 0 is added back here. A NULL column gives "0null", which is
                // not 11 characters, so AlarmReceiver falls back to its file.
                Global.MobNo="0"+pSetting.pMobNo;
            }
            cursor.close();

        }
        catch (Exception ex)
        {
            // Errors are dropped, and the caller gets the Setting as it was constructed.
            ex.getMessage();
        }
        Log.i("GasAppDb", "getPerson Method");

        return pSetting;
    }

    //----------------UpdateSetting-----------------

    public void UpdateSetting(Setting pSetting) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Null fields are left out, so only the columns given are overwritten.
        if (pSetting.pMobNo != null )
            values.put("MobNo", pSetting.pMobNo);

        if (pSetting.pPassword != null )
            values.put("Password", pSetting.pPassword);

        // Only row ID 1 is changed; it exists because onCreate inserts it.
        db.update("tblSetting", values, "ID=?", new String[]{String.valueOf(1)});

        Log.i("Update", "UpdateDone");
    }

    //-------------InsertKeyNo-----------

    public void InsertKeyNo(KeyNo pKeyNo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("City", pKeyNo.pCity);
        values.put("KeyNo", pKeyNo.pKeyNo);
        values.put("NameAndFamily", pKeyNo.pNameAndFamily);
        // Order is an SQL keyword, so the column name is quoted, as it is in onCreate.
        values.put("'Order'", pKeyNo.pOrder);

        db.insert("tblKeyNo", null, values);
        db.close();
    }


    /**
     * Runs the given statement as is, through execSQL, which returns no result rows.
     */
    public void RunQ(String SQL) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(SQL);
        db.close();
    }

    //-------------FillKeyNoList----------

    public void FillKeyNoList() {

        Global.MyKeyNoList.clear();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery("select * from tblKeyNo", null);

            if (cursor.moveToFirst()) {

                do
                {
                    // Each entry has the form "KeyNo - NameAndFamily - City". GabzListActivity
                    // splits on '-' and takes the first part as the key.
                    Global.MyKeyNoList.add(
                            cursor.getString(cursor.getColumnIndex("KeyNo"))+" - "+
                            cursor.getString(cursor.getColumnIndex("NameAndFamily"))+" - "+
                            cursor.getString(cursor.getColumnIndex("City"))
                                        );
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        // A remembered choice past the end of the list is dropped, so the screens open on the first.
        if (Global.SelectedKeyNo >= Global.MyKeyNoList.size())
            Global.SelectedKeyNo = -1;
        Log.i("GasAppDb", "FillKeyNoList Done");
    }

    //-------------DeleteAllKeyNo------------

    public void DeleteAllKeyNo()
    {
        // The shared list is cleared before the table rows are deleted.
        Global.MyKeyNoList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from tblKeyNo");
        Log.i("Delete", "Delete All KeyNo Done");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String CreateQuery;
        CreateQuery="CREATE TABLE IF NOT EXISTS  tblKeyNo (ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,KeyNo text(15),'Order' integer,NameAndFamily TEXT(300),City  TEXT(300));";
        db.execSQL(CreateQuery);

        CreateQuery="CREATE TABLE IF NOT EXISTS  tblSetting (ID INTEGER NOT NULL PRIMARY KEY,MobNo INTEGER,Password TEXT(10));";
        db.execSQL(CreateQuery);

        // INSERT OR IGNORE keeps a single settings row at ID 1 even if this runs again, and both
        // of its columns start as NULL.
        db.execSQL("INSERT OR IGNORE INTO tblSetting(ID, MobNo, Password) VALUES ('1', NULL, NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
