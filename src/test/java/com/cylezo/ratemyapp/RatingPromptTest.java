/*
 * Checks the rating bar that RatingPrompt shows on the main screen. launch seeds the prompt's own
 * preferences with a launch count and a first-launch time, then builds MainActivity, whose
 * onCreate calls show(). The tests cover the two thresholds, the store link and its web fallback,
 * the listener outcomes, and the crash handler that keeps the bar hidden for good.
 */
package com.cylezo.ratemyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cylezo.autoreloader.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private static final String WEB_LINK = "http://play.google.com/store/apps/details?id=com.cylezo.autoreloader";

    /** Opens the main screen, which calls show(), after the given launches since the first, some hours ago. */
    private Activity launch(long launchesBefore, long hoursAgo) {
        // The prompt keeps its counts in the "ratemyapp" file, apart from the app's own
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ratemyapp", Context.MODE_PRIVATE).edit()
            .putLong("launch_count", launchesBefore)
            .putLong("date_first_launch", System.currentTimeMillis() - hoursAgo * 3600000L)
            .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int bar(Activity activity) {
        return activity.findViewById(ResourceIds.ViewIds.rating_bar).getVisibility();
    }

    @Test
    public void tenthLaunchAfterThreeDaysShowsTheBarAndItsMessageOpensTheStore() {
        // Nine earlier launches make this the tenth, and 72 hours is exactly three days: the
        // smallest values that show the bar.
        Activity activity = launch(9, 72);
        assertEquals(View.VISIBLE, bar(activity));
        TextView message = activity.findViewById(ResourceIds.ViewIds.rating_message);
        assertEquals("Do you like Auto Reloader? Rate it in the store.", message.getText().toString());

        message.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.cylezo.autoreloader", store.getDataString());
        // The tap hides the bar and is remembered, so a later launch far past both thresholds
        // stays hidden.
        assertEquals(View.GONE, bar(activity));
        assertEquals(View.GONE, bar(launch(20, 1000)));
    }

    @Test
    public void barWaitsForBothThresholds() {
        // Neither threshold is enough alone: one launch short with time to spare, or enough
        // launches but one hour short.
        assertEquals(View.GONE, bar(launch(8, 1000)));
        assertEquals(View.GONE, bar(launch(20, 71)));
    }

    @Test
    public void listenersHearTheOutcomeAndTheWebLinkStandsInForTheMarket() {
        Activity activity = launch(9, 72);
        List<RatingPrompt.RatingListener.RatingOutcome> outcomes = new ArrayList<>();
        // A second prompt is shown on the same activity so that a listener can be attached; it
        // controls the same bar view.
        new RatingPrompt(activity).addListener(outcomes::add).show();
        activity.findViewById(ResourceIds.ViewIds.rating_dismissal).performClick();
        assertEquals(View.GONE, bar(activity));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK)), browser);
        // With activity checks on, an intent that nothing resolves fails to start. The market link
        // therefore fails, and the prompt falls back to the web link registered just above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The dismissal stored "dont_show_again"; removing it lets the bar appear on the next
        // launch.
        activity.getSharedPreferences("ratemyapp", Context.MODE_PRIVATE).edit().remove("dont_show_again").commit();
        activity = launch(9, 72);
        new RatingPrompt(activity).addListener(outcomes::add).show();
        activity.findViewById(ResourceIds.ViewIds.rating_message).performClick();
        assertEquals(WEB_LINK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Each prompt's listener heard one outcome: first the dismissal, then the click.
        assertEquals(List.of(RatingPrompt.RatingListener.RatingOutcome.DISMISSED, RatingPrompt.RatingListener.RatingOutcome.CLICKED), outcomes);
    }

    @Test
    public void afterACrashTheBarIsNeverShown() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> delegated = new ArrayList<>();
        // This recording handler becomes the previous handler, to which the prompt's crash handler
        // must pass crashes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> delegated.add(throwable));
        try {
            // Launching installs the prompt's crash handler on top of the recording one.
            launch(0, 0);
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), delegated);
            // Once a crash has been seen, the bar stays hidden even at the thresholds.
            assertEquals(View.GONE, bar(launch(9, 72)));
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashTrackingHandler);
        } finally {
            // Restores the JVM-wide handler so later tests don't inherit it.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
