/*
 * Callback that receives a Message when an asynchronous process finishes.
 */
package lk.bhasha.rupa.interfaces;

import android.os.Message;

public interface IAsyncResponse {
    void onProcessFinished(Message output);
}
