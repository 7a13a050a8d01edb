/*
 * Single-method callback that is handed a Message as its data.
 */
package lk.bhasha.rupa.interfaces;

import android.os.Message;

public interface IFragmentCommunicator {
    void communicator(Message data);
}
