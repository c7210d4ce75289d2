package com.cylezo.ratemyapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * RatingPrompt
 *
 * Controller for rating view.
 */
public class RatingPrompt implements View.OnClickListener {

    private final Activity activity;
    private final View ratingLayout;
    private final TextView ratingMessage;
    private final View dismissButton;
    private final SharedPreferences prefs;
    private final ArrayList<RatingListener> listeners;
    /**
     * Both thresholds must be met: at least this many show() calls, and this many whole days since
     * the first.
     */
    private long minLaunches = 10;
    private long minDays = 3;
    private String appName;

    /**
     * Constructor
     *
     * @param activity Activity which contains the RateMyAppView
     */
    public RatingPrompt(Activity activity) {
        // Views are looked up once here, so the activity's content must already include
        // RateMyAppView before constructing.
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("ratemyapp", Context.MODE_PRIVATE);
        this.ratingLayout = activity.findViewById(ResourceIds.ViewIds.rating_bar);
        this.ratingMessage = activity.findViewById(ResourceIds.ViewIds.rating_message);
        this.dismissButton = activity.findViewById(ResourceIds.ViewIds.rating_dismissal);
        this.listeners = new ArrayList<>();
    }

    /**
     * Wraps the default uncaught exception handler with a crash-tracking one, unless already installed.
     */
    private void installCrashHandler() {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check keeps repeated show() calls from wrapping the handler chain again.
        if (!(uncaughtExceptionHandler instanceof CrashTrackingHandler)) {
            CrashTrackingHandler crashTracking = new CrashTrackingHandler(uncaughtExceptionHandler, activity);
            Thread.setDefaultUncaughtExceptionHandler(crashTracking);
        }
    }

    /**
     * Tracks usage by launches and displays the rating layout.
     * @return The rating prompts, in case you wish to make more changes.
     */
    public RatingPrompt show() {
        // Once dismissed, clicked, or after any recorded crash, nothing is shown and launches stop
        // being counted.
        if (!prefs.getBoolean("dont_show_again", false) && !prefs.getBoolean("app_has_crashed", false)) {
            installCrashHandler();
            SharedPreferences.Editor editor = prefs.edit();
            long currentLaunchCount = prefs.getLong("launch_count", 0);
            long now = System.currentTimeMillis();
            // The count includes this launch, so with minLaunches 10 the tenth call is the first
            // that can show.
            long launchCount = currentLaunchCount + 1;
            editor.putLong("launch_count", launchCount);
            long firstLaunchDate = prefs.getLong("date_first_launch", 0);

            // Check if first launch date is zero and set it to now
            if( firstLaunchDate == 0 ) {
                firstLaunchDate = now;
                editor.putLong("date_first_launch", now);
            }

            if (launchCount >= minLaunches) {
                long millisecondsBetween = now - firstLaunchDate;
                // Whole days, truncated: 71 hours gives 2, still below minDays 3.
                long daysBetween = millisecondsBetween / DateUtils.DAY_IN_MILLIS;
                if (daysBetween >= minDays) {
                    String message = activity.getBaseContext().getResources()
                        .getString(ResourceIds.StringIds.rating_message, appName);

                    ratingMessage.setText(message);
                    ratingMessage.setOnClickListener(this);
                    dismissButton.setOnClickListener(this);
                    ratingLayout.setVisibility(View.VISIBLE);
                }
            }
            // One apply() stores the new count and any first-launch date together, whether or not
            // the bar was shown.
            editor.apply();
        }

        return this;
    }

    /**
     * Add a listener to the rating prompt. The prompt keeps a reference to the listener.
     * @param listener The listener that will be called on outcomes of the rating prompt.
     * @return The rating prompts, in case you wish to make more changes.
     */
    public RatingPrompt addListener(RatingListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Set the customised app name.
     * @param appName The name of the app, substituted into the rating message.
     * @return The rating prompts, in case you wish to make more changes.
     */
    public RatingPrompt setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Remove a listener from the rating prompt.
     * @param listener The listener to remove.
     * @return The rating prompts, in case you wish to make more changes.
     */
    public RatingPrompt removeListener(RatingListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        RatingListener.RatingOutcome outcome = RatingListener.RatingOutcome.DISMISSED;
        // Any click, on the message or the dismiss view, stops future prompts; this is saved
        // before the store opens.
        prefs.edit().putBoolean("dont_show_again", true).apply();

        if (v == ratingMessage) {
            try {
                // The market URI is tried first; a plain web link is used when no app handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            outcome = RatingListener.RatingOutcome.CLICKED;
        }
        ratingLayout.setVisibility(View.GONE);
        // Listeners run after the bar is hidden; adding or removing one inside a callback throws
        // ConcurrentModificationException.
        for (RatingListener l : listeners) {
            l.onRatingResult(outcome);
        }
    }

    /**
     * RatingListener
     *
     * Listener for rating outcomes
     */
    public interface RatingListener {

        /**
         * onRatingResult
         *
         * Called on outcome of ratings view, either through clicking or dismissing.
         * @param result Enum to determine one of two possible results
         */
        void onRatingResult(RatingOutcome result);

        /**
         * RatingOutcome
         *
         * Possible outcomes of the rating prompt.
         */
        public enum RatingOutcome {
            /**
             * Rating prompt was clicked
             */
            CLICKED,
            /**
             * Rating prompt was dismissed
             */
            DISMISSED
        }
    }
}
