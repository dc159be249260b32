// Stand-in for the shipped theme helper (an outside library, obfuscated): keeps the activity, sets
// the theme on it and gives the action bar's background, the theme's colorPrimary.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;

public class tv {

	private static Activity activity;

	public static void a(Activity current) {
		activity = current;
	}

	public static void a(int themeResId) {
		activity.setTheme(themeResId);
	}

	public static Drawable a(Context context, int themeResId, boolean unused, int unusedMode) {
		TypedArray values = context.obtainStyledAttributes(themeResId, new int[] {R.attr.colorPrimary});
		int color = values.getColor(0, 0);
		values.recycle();
		return new ColorDrawable(color);
	}
}
