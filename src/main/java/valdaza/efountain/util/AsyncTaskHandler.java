/*
 * Callback for a finished background task; HttpJsonTask passes the response body under
 * GlobalUtil.TAG_RESPONSEBODY.
 */
package valdaza.efountain.util;

import android.os.Bundle;

public interface AsyncTaskHandler<T> {
    void onTaskComplete(Bundle data);
}
