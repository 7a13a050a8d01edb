/*
 * Checks that BooleanTypeAdapter, registered for boolean, reads NotificationData's push flags
 * leniently. Quoted true, 1 or yes in any case and with surrounding spaces give true, as do JSON
 * true and the number 2. Quoted false, 0, no, an empty string, "on", JSON false and 0 give false.
 */
package lk.bhasha.sdk.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lk.bhasha.sdk.model.NotificationData;

@RunWith(RobolectricTestRunner.class)
public class BooleanTypeAdapterTest {

    @Test
    public void pushFlagsAcceptTrueOneYesInAnyCaseAndRealBooleansAndNumbers() {
        // registered as NotificationBuilder registers it
        Gson gson = new GsonBuilder().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
        String[] yes = {"\"true\"", "\"TRUE\"", "\"1\"", "\"yes\"", "\" Yes \"", "true", "2"};
        String[] no = {"\"false\"", "\"0\"", "\"no\"", "\"\"", "\"on\"", "false", "0"};
        for (String value : yes) {
            // Each raw value is the assertion message, so a failure names the input that was
            // misread.
            assertEquals(value, true, gson.fromJson("{\"override\":" + value + "}", NotificationData.class).getOverride());
        }
        for (String value : no) {
            assertEquals(value, false, gson.fromJson("{\"default\":" + value + "}", NotificationData.class).isDefault());
        }
    }
}
