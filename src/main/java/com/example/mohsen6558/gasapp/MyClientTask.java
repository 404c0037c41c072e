/*
 * Sends one comma-separated text request over a plain TCP socket to a host and port and reads the
 * whole reply as a string. The first comma field of the request picks the request type, and every
 * type other than "10" shows a blocking progress dialog while it runs. doInBackground writes the
 * request and reads until the server closes the stream. On a network failure it shows a toast and
 * hands ["0"] to the delegate. onPostExecute splits the reply on commas: for state "1" it reports
 * the outcome of sending a verification code, and for states "2" to "11" it passes the split reply
 * to the delegate.
 */
package com.example.mohsen6558.gasapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;

public class MyClientTask  extends AsyncTask<Object, Object, String[]> {
    String dstAddress;
    int dstPort;
    /**
     * Filled by doInBackground and read by onPostExecute; it stays empty when the request fails,
     * so onPostExecute then does nothing.
     */
    String response = "";
    String Send = "";
    Context ApplicationContext;
    ProgressDialog progress;
    DBManager db;
    public AsyncResponse delegate = null;

    MyClientTask(String addr, int port, String Send, Context c, AsyncResponse delegate){
        try {
            dstAddress = addr; dstPort = port;
            this.Send = Send;
            // A caller that wants no reply, such as the code request, gets one that does nothing.
            this.delegate = delegate != null ? delegate : new AsyncResponse() { public void processFinish(String[] output) {} };
            // The dialog is skipped for type "10" requests. Any failure while building the dialog,
            // such as a context that cannot host a dialog, is swallowed, so the task is still
            // created.
            String check = this.Send.split(",")[0];
            this.ApplicationContext = c;
            if (!check.equals("10")) {
                this.progress = new ProgressDialog(ApplicationContext);
                progress.setTitle("در حال بارگذاری");
                progress.setMessage("لطفا کمی صبر کنید");
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.show();
            }
        }
        catch(Exception e){}
    }

    @Override
    protected String[] doInBackground(Object... arg0) {
        try (Socket socket = new Socket()) {
            // Both the connect and each later read wait at most 30 seconds; a read timeout ends up
            // in the SocketTimeoutException branch.
            socket.connect(new InetSocketAddress(dstAddress, dstPort), 30000);
            socket.setSoTimeout(30000);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream inputStream = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            // The request is sent raw with no line terminator, so the server has to know where the
            // request ends on its own; the reply is taken to end when the server closes the
            // connection.
            PrintWriter writer = new PrintWriter(out);
            writer.write(this.Send);
            writer.flush();

            try {
                int data = inputStream.read();
                while(data != -1){
                    byteArrayOutputStream.write(data);
                    data = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationContext, "خطا با کد1: ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    }
                });
                String[] output = new String[1];
                output[0] = "0";
                delegate.processFinish(output);
                return null;
            }
            // The collected bytes are decoded with the platform default charset.
            response = byteArrayOutputStream.toString();
        }catch(UnknownHostException e){
            new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationContext, "خطا با کد2: ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });
            String[] output = new String[1];
            output[0] = "0";
            delegate.processFinish(output);
        }catch(SocketTimeoutException e){
            new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationContext, "خطا با کد3: طولانی شدن زمان پاسخگویی لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });
            String[] output = new String[1];
            output[0] = "0";
            delegate.processFinish(output);
        }catch(IllegalBlockingModeException e){

        }catch(IOException e){
            new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationContext, "خطا با کد4: ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });
            String[] output = new String[1];
            output[0] = "0";
            delegate.processFinish(output);
        }catch(IllegalArgumentException e){
            new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationContext, "خطا با کد5: ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });
            String[] output = new String[1];
            output[0] = "0";
            delegate.processFinish(output);
        }
        catch(Exception e){
            new Handler(ApplicationContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationContext, "خطا با کد6: ارتباط با اینترنت برقرار نیست لطفا پس از اتصال به اینترنت دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });
            String[] output = new String[1];
            output[0] = "0";
            delegate.processFinish(output);
        }
        finally {
            // Dismisses the dialog whatever happened; requests starting with "10" never created
            // one, so it is not touched for them.
            if (!Send.substring(0,2).equals("10")) progress.dismiss();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String[] result2) {
        try {

            // The reply's first comma field is its state. Because the whole reply is split on
            // commas, later fields must not contain commas. For example, "11,50000*D*123*456"
            // gives state "11" and one data field.
            if(!response.equals("")) {
                String[] output = response.split(",");
                String State = output[0];


                if(State.equals("1")){
                    // State "1" is the reply to a verification code request: "Error" shows a short
                    // toast, "MaxTry" shows a dialog saying the limit has been reached, and any
                    // other second field counts as success.
                    if(output[1].equals("Error")) {
                        Toast.makeText(ApplicationContext, "خطا در ارسال کد تایید", Toast.LENGTH_SHORT).show();
                    }else if(output[1].equals("MaxTry")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext);
                        builder.setTitle("کد تایید")
                                .setMessage("محدودیت ارسال کد تایید شما به اتمام رسیده است لطفا فردا دوباره تلاش کنید")
                                .setNeutralButton("بستن", null)
                                .show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext);
                        builder.setTitle("کد تایید")
                                .setMessage("کد تایید با موفقیت ارسال شد")
                                .setNeutralButton("بستن", null)
                                .show();
                    }
                }
                // States "2" to "11" go to the delegate unchanged, with the state still at index
                // 0; any other state is ignored.
                if(State.equals("2")){
                    delegate.processFinish(output);
                }
                if(State.equals("3")){
                    delegate.processFinish(output);
                }
                if(State.equals("4")){
                    delegate.processFinish(output);
                }
                if(State.equals("5")){
                    delegate.processFinish(output);
                }
                if(State.equals("6")){
                    delegate.processFinish(output);
                }
                if(State.equals("7")){
                    delegate.processFinish(output);
                }
                if(State.equals("8")){
                    delegate.processFinish(output);
                }
                if(State.equals("9")){
                    delegate.processFinish(output);
                }
                if(State.equals("10")){
                    delegate.processFinish(output);
                }


                if(State.equals("11")){
                    delegate.processFinish(output);
                }

                // Dismisses the dialog again for every state but "10"; an exception here, or
                // anywhere in parsing, is swallowed along with the rest of the reply handling.
                if (!State.equals("10")) progress.dismiss();
            }
        }

        catch(Exception e){
        }
    }
}
