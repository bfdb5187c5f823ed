/*
 * Turns the application's activity lifecycle callbacks into two app-wide events, onFront and
 * onBack, for the listener given to register. Only the started and stopped callbacks act; the
 * other five are empty.
 */
package com.ralrelio.word.travel.scapes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities: the app comes to the front when the count goes from 0 to 1 and goes to the back
 * when it returns to 0.
 */
public class AppFrontBackHelper
{
    /**
     * Activities started and not yet stopped; every callback set that register adds to this helper
     * changes this one field.
     */
    private int started = 0;

    /**
     * Activities already started before this call are not counted, so it belongs before the first
     * activity starts.
     */
    public void register(Application application, final OnAppStatusListener listener)
    {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                // Only the step from 0 to 1 fires: moving between activities starts the new one
                // before the old one stops, so the count goes 1, 2, 1 and nothing is reported.
                if (started == 1) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                if (started == 0) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface OnAppStatusListener
    {
        void onFront();

        void onBack();
    }
}
