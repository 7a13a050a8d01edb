/*
 * Provides the SDK's support screen as an activity in this app's own package.
 */
package lk.bhasha.rupa.activities;

public class SupportActivity extends lk.bhasha.sdk.SupportActivity {
}
