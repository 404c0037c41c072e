/*
 * Plain holder for a mobile number and a password; ValidateActivity fills it and passes it to
 * DBManager.UpdateSetting.
 */
package com.example.mohsen6558.gasapp;

public class Setting {
    public String pMobNo;
    public String pPassword;
}
