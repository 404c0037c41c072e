/*
 * Plain record for one key number: number, city, holder name, order.
 */
package com.example.mohsen6558.gasapp;

public class KeyNo
{
    public String pKeyNo;
    public String pCity;
    public String pNameAndFamily;
    public int pOrder;
}
