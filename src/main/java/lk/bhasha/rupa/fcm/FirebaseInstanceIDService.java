package lk.bhasha.rupa.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;

import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;

/**
 * Token-refresh service. It hands each new InstanceID token to the auth manager, then
 * re-subscribes to the topic of every show stored as subscribed.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where the token is retrieved.
     */

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        RoopaApplication application = ((RoopaApplication)getApplication());
        application.getAuthManager().init(this,refreshedToken);

        // This runs after the auth manager has been given the new token.
        subscribeUserForTopics();
    }

    /**
     * Subscribe user for topics.
     */
    private void subscribeUserForTopics(){


        String TOPIC_SHOW_PREFIX = ".show_";

        DBManager manager = DBManager.initializeInstance(DBHelper.getInstance(this));
        manager.openDatabase();

        // The ids come back as one comma-separated string, read while the database is open.
        String showIds = ShowDAO.getSubscribedShowIds();
        manager.closeDatabase();

        // An empty string means no subscriptions. Without this check, split would return one empty
        // id and subscribe to the bare prefix topic.
        if(!showIds.equals("")) {
            ArrayList<String> showList = new ArrayList<String>(Arrays.asList(showIds.split(",")));

            for (String id : showList) {

                // For example, id 12 gives the topic "lk.bhasha.rupa.show_12".
                FirebaseMessaging.getInstance().subscribeToTopic("lk.bhasha.rupa" + TOPIC_SHOW_PREFIX + id);
            }
        }
    }
}
