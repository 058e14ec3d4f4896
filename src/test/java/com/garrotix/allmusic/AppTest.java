/*
 * Two smoke tests under Robolectric. The first checks that the launcher activity named by the
 * manifest opens and, with nothing saved, is the playlist screen showing its empty text; the
 * second checks that the offline music screen opens with its action bar shown.
 */
package com.garrotix.allmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void launcherScreenOpensThroughTheManifest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Built as the system would build it: the class comes from the launch intent's component
		// and is loaded reflectively.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity instanceof PlayListActivity);
		// No rows are saved in this test, so the empty text is what shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void offlineMusicOpensWithItsActionBar() {
		OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
		assertTrue(activity.getSupportActionBar().isShowing());
	}
}
