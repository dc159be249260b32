package go.great.app.audiomix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET};

	@Test
	public void startShowsScreenAndAsksForMissingPermissions() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getActionBar().isShowing());
		TypedValue primary = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
		assertEquals(0xFF3F51B5, primary.data);
		assertTrue(activity.mixButton.isShown() && activity.myVideosButton.isShown() && activity.rateButton.isShown());
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(11, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		MainActivity granted = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}
}
