/*
 * Checks the start screen: its theme and action bar, its three buttons, a permission request made
 * only while permissions are missing, and the intent each button starts. click sets up a fresh
 * activity for every call and returns what the click started. The mixer and list screens are then
 * built from those intents to show that they start.
 */
package go.great.app.audiomix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * assertArrayEquals compares position by position, so this order must match the order of the
	 * request.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET};

	@Test
	public void startShowsScreenAndAsksForMissingPermissions() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getSupportActionBar().isShowing());
		TypedValue primary = new TypedValue();
		// Passing true follows attribute references until the final colour value is reached.
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(0xFF3F51B5, primary.data);
		assertTrue(activity.mixButton.isShown() && activity.myVideosButton.isShown() && activity.rateButton.isShown());
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The permission request is made with request code 11.
		assertEquals(11, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);

		// Once all four are granted, a new start screen must request nothing at all.
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		MainActivity granted = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}

	@Test
	public void createOpensMixer() {
		Intent started = click(R.id.create_button);
		assertEquals(AudioVideoMix.class.getName(), started.getComponent().getClassName());
		// Building the mixer from the very intent that the click started shows that intent is
		// enough to open it.
		assertTrue(Robolectric.buildActivity(AudioVideoMix.class, started).setup().get().mixButton.isShown());
	}

	@Test
	public void myVideosOpensList() {
		Intent started = click(R.id.my_videos_button);
		assertEquals(AudioVideoMixOut.class.getName(), started.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(AudioVideoMixOut.class, started).setup().get().listView);
	}

	@Test
	public void rateOpensStorePage() {
		Intent started = click(R.id.rate_button);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The store link names the app's own package.
		assertEquals("market://details?id=go.great.app.audiomix", started.getDataString());
	}

	private static Intent click(int buttonId) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
