package dyw.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activity last created or resumed, so the billing flow can start on the page in front;
 * it is cleared when that activity is destroyed.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
	var currentActivity: Activity? = null
		private set

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
		currentActivity = activity
	}

	override fun onActivityResumed(activity: Activity) {
		currentActivity = activity
	}

	override fun onActivityDestroyed(activity: Activity) {
		// The identity check keeps an older activity that is destroyed late from clearing the one
		// now in front.
		if (currentActivity === activity) currentActivity = null
	}

	override fun onActivityStarted(activity: Activity) {}

	override fun onActivityPaused(activity: Activity) {}

	override fun onActivityStopped(activity: Activity) {}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
