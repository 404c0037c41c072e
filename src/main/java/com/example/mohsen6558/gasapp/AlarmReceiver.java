/*
 * Runs whenever this receiver gets a broadcast. When the device is online, it works out the user's
 * 11-character mobile number and sends it to the server through MyClientTask. Each record in the
 * reply becomes a status-bar notification that opens Main2Activity for that record's key. The
 * number comes from Global.MobNo, or from the app-private file MobNo.txt when that value is not 11
 * characters. The notifications are built in the anonymous AsyncResponse that MyClientTask calls
 * with the reply.
 */
package com.example.mohsen6558.gasapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AlarmReceiver extends BroadcastReceiver {

    public void onReceive(final Context context, Intent intent) {
        // Without a connection the receiver returns before reading the number or starting any
        // request.
        if (!Global.isInternetConnected(context))
        {
            return;
        }

        try
        {
            String MobNo = Global.MobNo;

            // Any length other than 11 counts as not set, so the file copy is read instead. Only
            // the local variable takes the file's value; Global.MobNo is left as it was.
            if (MobNo.length()!=11)
            {
                try {
                    InputStream inputStream = context.openFileInput("MobNo.txt");

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // All lines are joined with no separator, so the file's text becomes one
                        // string.
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString);
                        }

                        inputStream.close();
                        MobNo = stringBuilder.toString();

                        // A 10-character value starting with 9 gets a leading 0, making it 11
                        // characters. An empty file makes substring throw. That exception is not
                        // an IOException, so the outer catch shows it as a toast.
                        if (MobNo.substring(0,1).equals("9")&&(MobNo.length()==10))
                        {MobNo="0"+MobNo;}
                    }
                }
                catch (FileNotFoundException e) {
                    Log.e("login activity", "File not found: " + e.toString());
                } catch (IOException e) {
                    Log.e("login activity", "Can not read file: " + e.toString());
                }
            }

            // If neither source gives 11 characters, nothing is sent. A non-numeric Global.Port
            // makes parseInt throw, which also ends in the toast.
            if (MobNo.length()==11)
            {
                MyClientTask myClientTask = new MyClientTask(
                        Global.IP,
                        Integer.parseInt(Global.Port),
                        "10,"+MobNo,
                        context,
                        new AsyncResponse() {
                            @Override
                            public void processFinish(String[] output)
                            {
                                // A first element of "0" means there is nothing to show. Otherwise
                                // the reply must have exactly two elements, and the second holds
                                // the records.
                                if (!output[0].equals("0"))
                                {
                                    if (output.length==2)
                                    {
                                        // Records are split on '#' and their fields on '*'. Each
                                        // record needs at least three fields (key, title and
                                        // text), or SubString[1] or SubString[2] throws.
                                        String[] InfoArray = output[1].split("#");

                                        for (int I=0;I<InfoArray.length;I++)
                                        {
                                            String[] SubString = InfoArray[I].split("\\*");

                                            Intent notificationIntent = new Intent(context, Main2Activity.class);

                                            notificationIntent.putExtra("KeyNo", SubString[0]);

                                            if (SubString[1].equals("1"))
                                            {
                                                notificationIntent = new Intent(context, Main2Activity.class).putExtra("KeyNo", SubString[0]);}
                                            else
                                            if (SubString[1].equals("1"))
                                            {notificationIntent = new Intent(context, Main2Activity.class).putExtra("KeyNo", SubString[0]);}



                                            // CLEAR_TOP with SINGLE_TOP lets a Main2Activity
                                            // already on top take the new KeyNo through
                                            // onNewIntent instead of stacking another copy.
                                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                            // The loop index as request code gives each
                                            // notification its own PendingIntent and extras.
                                            PendingIntent contentIntent = PendingIntent.getActivity(context, I,
                                                    notificationIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT);

                                            NotificationCompat.Builder b = new NotificationCompat.Builder(context);

                                            // The second setDefaults call replaces the first, so
                                            // only default sound and lights apply. A '$' in the
                                            // title or text is shown as a comma.
                                            b.setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setTicker("Hearty365")
                                                    .setContentTitle(SubString[1].replace("$", ","))
                                                    .setContentText(SubString[2].replace("$", ","))
                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                                                    .setContentIntent(contentIntent);

                                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // The record's index is the notification id, so the
                                            // record at the same position in a later reply
                                            // replaces this notification instead of adding
                                            // another.
                                            nm.notify(I, b.build());
                                        }
                                    }
                                }
                            }
                        }
                );
                myClientTask.execute();
            }
        }
        catch (Exception ex)
        {
            // Exceptions raised while getting the number or setting up the request end here as a
            // long toast with the exception's message.
            Toast.makeText(context,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
