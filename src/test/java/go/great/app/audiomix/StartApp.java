/*
 * Looks up the launcher intent for the app's package, loads the activity class it names, and runs
 * that activity through full setup, then prints its class name and title. Nothing is asserted, so
 * it passes unless startup throws.
 */
package go.great.app.audiomix;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric the way a launcher does; not one of the tests
 * (run it with mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("go.great.app.audiomix");
		// asSubclass throws if the launcher names a class that is not an Activity, and a package
		// with no launcher activity gives a null intent, which fails here.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Started " + activity.getLocalClassName() + ": " + activity.getTitle());
	}
}
