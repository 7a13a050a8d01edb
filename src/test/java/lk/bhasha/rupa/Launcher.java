/*
 * Drives the app from SplashActivity to MainActivity against the replacement server, waits for the
 * feed and the image slider to fill, lays out the whole window at the configured screen size,
 * prints its visible texts and writes a PNG. Native graphics mode makes draw produce real pixels.
 * Nothing is asserted; the run fails only on a timeout in waitFor or an exception.
 */
package lk.bhasha.rupa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.SplashActivity;
import lk.bhasha.rupa.fragments.HomeTabsFragment;

/**
 * Starts the app as a user does (splash screen, first download, main screen) on the replacement server, prints the
 * texts the main screen shows and saves a picture of it to target/main-screen.png.
 * mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestEnv.setUp();
        System.out.println("Replacement server on port " + TestEnv.server().port());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts MainActivity later; the wait ends once an intent has been
        // recorded, and getNextStartedActivity consumes that intent so its extras reach the
        // MainActivity built next.
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The feed is found through the pager's fragment, whose view must exist once setup has
        // finished.
        RecyclerView feed = main.getPagerAdapter().getFragment(HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT).getView().findViewById(R.id.recycler_list);
        ViewPager slides = main.findViewById(R.id.sliding_image_view_pager_main);
        TestEnv.waitFor(() -> feed.getAdapter().getItemCount() > 0 && slides.getAdapter() != null);
        // The deadline is fixed once, and waitFor keeps idling the main looper until it passes, so
        // image callbacks posted from loader threads get run.
        long imagesLoaded = System.currentTimeMillis() + 1500;   // covers and thumbnails arrive on loader threads
        TestEnv.waitFor(() -> System.currentTimeMillis() > imagesLoaded);

        View screen = main.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // The window is measured and laid out explicitly with exact specs; w360dp at xxhdpi's
        // density of 3 gives 1080 pixels of width.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);

        // LinkedHashSet keeps the texts in the order they are first met and drops repeats.
        Set<String> texts = new LinkedHashSet<>();
        collectTexts(screen, texts);
        System.out.println("The main screen shows:");
        texts.forEach(text -> System.out.println("  " + text));

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }

    private static void collectTexts(View view, Set<String> texts) {
        // Returning before the loop prunes a hidden or off-screen view together with all of its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the condition makes the loop run zero times for views that are
        // not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
