package lk.bhasha.sdk;

import android.content.Context;

/**
 * Makes text displayable. Callers pass English and Sinhala text alike. From API 21 (the
 * minimum the app runs on) the platform shapes Sinhala itself, so the text comes back as given.
 */
public class SettRenderingEngine {

    public SettRenderingEngine(Context context) {
        // Nothing to prepare: no font engine is needed from API 21.
    }

    public String getSettString(String text) {
        return text;
    }
}
