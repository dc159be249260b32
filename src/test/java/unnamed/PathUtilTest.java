/*
 * Checks PathUtil.getPath on four kinds of Uri: a file Uri, an external-storage document, a
 * content Uri served by a test provider registered under test.media, and an http Uri. The provider
 * returns the same one-row cursor for every query, so only the routing and the reading of _data
 * are checked, not the query's arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {

	@Test
	public void pathOfFileDocumentAndContentUris() {
		Context context = RuntimeEnvironment.getApplication();
		// Uri.fromFile encodes the space and getPath decodes it, so "a b.mp4" comes back
		// unchanged.
		assertEquals("/sdcard/a b.mp4", PathUtil.getPath(context, Uri.fromFile(new File("/sdcard/a b.mp4"))));
		// The id splits at its first colon into primary and Music/s.mp3, and the second part is
		// appended to the external storage directory.
		Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Music/s.mp3");
		assertEquals(Environment.getExternalStorageDirectory() + "/Music/s.mp3", PathUtil.getPath(context, document));
		// test.media matches neither known documents authority, so getPath queries this Uri
		// directly through the registered provider.
		Robolectric.setupContentProvider(DataProvider.class, "test.media");
		assertEquals("/data/song.mp3", PathUtil.getPath(context, Uri.parse("content://test.media/audio/7")));
		// The http scheme is refused before any lookup.
		assertNull(PathUtil.getPath(context, Uri.parse("http://example.com/a.mp4")));
	}

	/** A provider that answers every query with one row whose _data is /data/song.mp3. */
	public static class DataProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection, selection and arguments are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {"/data/song.mp3"});
			return cursor;
		}

		/**
		 * ContentProvider declares these methods abstract, so they must exist, though getPath only
		 * ever queries.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
