// Stand-in for the shipped permission helper (an outside library, obfuscated), handing on to the
// framework.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class n {

	public static int a(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
