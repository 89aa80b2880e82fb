/*
 * HttpJsonTask without a handler: it posts and shows the dialog, but discards the response.
 */
package valdaza.efountain.util;

import android.app.Activity;

import org.json.JSONObject;

public class HttpJsonTask_NoCallBack extends HttpJsonTask {
    public HttpJsonTask_NoCallBack(Activity activity, String url, JSONObject body, String message) {
        super(activity, null, url, body, message);
    }
}
