/*
 * Passes each activity's resume and pause to IronSource.onResume and IronSource.onPause, and
 * ignores every other lifecycle event. It does this only once an instance is registered with the
 * Application, and it then acts for every activity of the app.
 */
package com.almevia.unityadapter

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        IronSource.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
