/*
 * Runs a RestBridge's blocking invoke on a background thread and hands the body string, or null
 * after any exception, to the AsyncResponse delegate on the UI thread.
 */
package com.brirolio.brirolioMovil.Objects;

import android.os.AsyncTask;
import android.util.Log;

public class ServiceAsyncTask extends AsyncTask<String, Integer, String> {

    public RestBridge bridge;
    public AsyncResponse delegate = null;

    public ServiceAsyncTask(RestBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (this.bridge == null) throw new IllegalStateException("Bridge for service comms is null");
            return this.bridge.invoke();
        } catch (Exception exc) {
            Log.e("Invoke service async", " ", exc);
            // null, which no response body is, tells the delegate the call failed
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // delegate is a public field that must be assigned before the task finishes; otherwise
        // this throws on the UI thread.
        if (this.delegate == null) throw new IllegalStateException("Delegate for InvokeService AsyncTask not set");
        this.delegate.processFinish(result);
    }

    public interface AsyncResponse {
        void processFinish(String result);
    }
}
