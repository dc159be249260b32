// Stand-in for the app's shipped base activity (an outside library, obfuscated): b() hands the
// action bar calls on to the framework's own action bar.
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class he extends Activity {

	public Bar b() {
		return new Bar();
	}

	public class Bar {
		public void a(Drawable background) {
			getActionBar().setBackgroundDrawable(background);
		}

		public void a(boolean homeAsUp) {
			getActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
		}
	}
}
