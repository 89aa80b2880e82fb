/*
 * Sends a JSON body to a fixed URL with a background POST. A progress dialog is shown on the UI
 * thread before the request and dismissed after it. On success, the response text reaches the
 * handler in a Bundle under TAG_RESPONSEBODY. Any exception during the request yields null, which
 * still dismisses the dialog but skips the handler, so a failure produces no callback.
 */
package valdaza.efountain.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HttpJsonTask extends AsyncTask<String, Void, String> {
    private final AsyncTaskHandler<String> handler;
    private final String url;
    private final JSONObject body;
    private final ProgressDialog pDialog;

    public HttpJsonTask(Activity activity, AsyncTaskHandler<String> handler, String url, JSONObject body, String message) {
        this.handler = handler;
        this.url = url;
        this.body = body;
        this.pDialog = new ProgressDialog(activity);
        this.pDialog.setMessage(message);
    }

    @Override
    protected void onPreExecute() {
        this.pDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Closing the output stream ends the request body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(this.body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection.getInputStream throws for status 400 and above, and the catch
            // turns that into null.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        this.pDialog.dismiss();
        // With a null handler, as HttpJsonTask_NoCallBack passes, the request still runs but its
        // response is dropped.
        if (this.handler != null && response != null) {
            Bundle data = new Bundle();
            data.putString(GlobalUtil.TAG_RESPONSEBODY, response);
            this.handler.onTaskComplete(data);
        }
    }
}
