/*
 * Downloads one URL to a local file on a background thread while a transparent progress-wheel
 * dialog is shown, then reports the outcome to a DownloadInterface delegate. onPreExecute creates
 * and shows the dialog on the UI thread, doInBackground streams the response body in 4096-byte
 * chunks to downloadPath and returns a status number, and onPostExecute or onCancelled dismisses
 * that same dialog and calls the delegate. Only a result of 200 leads to downloadFinished with the
 * path and ID; any other value goes to downloadFailed.
 */
package com.brirolio.brirolioMovil.Objects;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.brirolio.brirolioMovil.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String,Integer,Long> {

    private Context context;
    /**
     * Created in onPreExecute and dismissed in onCancelled or onPostExecute, so both of those rely
     * on onPreExecute having run first.
     */
    protected Dialog dialog;
    private String downloadPath;
    /**
     * Handed back unchanged to downloadFinished, so the caller can tell which download completed.
     */
    private int ID;
    private DownloadInterface delegate;
    public DownloadTask(Context context, DownloadInterface delegate, String downloadPath, int ID){
        this.context = context;
        this.delegate = delegate;
        this.downloadPath = downloadPath;
        this.ID = ID;
    }

    @Override
    protected void onPreExecute() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_wheel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    protected Long doInBackground(String... sUrl) {
        InputStream input = null;
                OutputStream output = null;
        HttpURLConnection connection = null;
        try {
                        // Only the first argument is read as the URL; any further arguments are
                        // ignored.
                        URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Helper.printLog(this,sUrl[0]);
                                // A non-200 status becomes the result, so a 404 reaches
                                // onPostExecute and is passed to downloadFailed as 404.
                                return new Long(connection.getResponseCode());
            }

                        // this will be useful to display download percentage
                        // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

                        // download the file
            input = connection.getInputStream();
            // Creates the file at downloadPath, or truncates an existing one, before any bytes
            // arrive.
            output = new FileOutputStream(downloadPath);

                        byte data[] = new byte[4096];
                        // Kept as a long so total * 100 stays in range for large files; with
                        // fileLength 8192, the first 4096-byte chunk publishes 4096 * 100 / 8192 =
                        // 50.
                        long total = 0;
                        int count;
                        Helper.printLog(this, "uh");
                        while ((count = input.read(data)) != -1) {
                // allow canceling
                                if (isCancelled()) {
                    Helper.printLog(this, "UHH");
                    input.close();
                                        // The partial file is left on disk. Because isCancelled()
                                        // is true, AsyncTask calls onCancelled instead of
                                        // onPostExecute; onCancelled closes the dialog and reports
                                        // the failure.
                                        return new Long(-1);
                }
                total += count;
                                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            return new Long(200);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a malformed URL or a read or write error, is reported as
            // -2.
            return new Long(-2);
        } finally {
            // This block runs on every exit from the try, including the early returns, so both
            // streams are closed and the connection released.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Reached only after read returns -1, meaning the whole body was written to the file.
        return new Long(200);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        super.onProgressUpdate(progress);
    }

    @Override
    protected void onCancelled(Long result) {
        dialog.dismiss();
        // Always reports -1, whatever value doInBackground returned.
        delegate.downloadFailed(new Long(-1));
    }

    @Override
    protected void onPostExecute(Long result) {
        dialog.dismiss();
        if (result==200) {
            delegate.downloadFinished(downloadPath, ID);
        }
        else{
            delegate.downloadFailed(result);
        }
    }

}
