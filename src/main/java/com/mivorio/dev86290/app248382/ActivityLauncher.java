/*
 * Starts a screen in one of two ways: from a ready Intent, or from a class name resolved inside
 * the app's own package. Activity classes go to AdManager as a LaunchRequest right after
 * AdManager.prepareLaunch. Any other class is instantiated, and its runIntent method is called
 * with the calling activity.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	public static void launch(final Activity activity, final Intent intent) {
		AdManager.prepareLaunch();
		AdManager.launch(activity,  new LaunchRequest(activity, intent));
	}

	public static void launchByName(final Activity activity, final String activityClassName, final String activityName) {
		// The simple name is joined to the app package, so "Home" in package "org.sample" resolves
		// to "org.sample.Home".
		String runnerClassName = activity.getPackageName() + "." + activityClassName;
		try {
			Class targetClass = Class.forName(runnerClassName);

			if (Activity.class.isAssignableFrom(targetClass)) {
				Intent intent = new Intent(activity, targetClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AdManager.prepareLaunch();
				AdManager.launch(activity,  new LaunchRequest(activity, intent));
			}
			else {
				// Non-activity classes are run through their runIntent method.
				Object runner = targetClass.newInstance();
				Method[] methods = targetClass.getDeclaredMethods();

				for (int i = 0; i < methods.length; ++i) {
					Method m = methods[i];
					if (m.getName().equals("runIntent")) {
						try  {
							// Every declared method named runIntent is invoked with the activity
							// as its one argument. The visit is tracked only when the call
							// returns, and exceptions thrown inside runIntent are dropped.
							m.invoke(runner, new Object[] {activity});
							Analytics.trackActivity(activityName);
						} catch (InvocationTargetException e) {
						}
					}
				}
			}
		} catch (final ClassNotFoundException e) {
			//
			//	Ignore unknown class.
			//
		} catch (final InstantiationException e) {
		} catch (final IllegalAccessException e) {
		}
	}
}
