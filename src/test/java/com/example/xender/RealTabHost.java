/*
 * Empty shadows take the place of Robolectric's recording ones for the classes they name, so calls
 * fall through to the real framework code. Only NoSdkSandbox implements a method, because the real
 * activity start path calls it.
 */
package com.example.xender;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test-only shadows that hand TabHost, its TabSpec, TabActivity and ActivityGroup back to the real
 * framework code. Robolectric's own shadows of these only record the tab specs, so MainActivity's
 * tab bar is never drawn and its tab activities are never started. Given to a test with
 * {@code @Config(shadows = {Host, Spec, Group, Tabs, NoSdkSandbox})}, the real TabHost builds its
 * TabWidget and starts each tab's activity through the real LocalActivityManager.
 */
public class RealTabHost {

	/**
	 * Extends ShadowViewGroup, so the view group behaviour Robolectric gives every ViewGroup stays
	 * in place; only the TabHost layer runs real code.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group so that TabActivity, a subclass of ActivityGroup, keeps the same plain
	 * activity shadow.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/** Asked by ActivityThread before it starts a tab's activity, with a system context Robolectric never makes. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every tab's intent is started as an ordinary activity.
			return false;
		}
	}
}
