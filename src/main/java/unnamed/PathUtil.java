/*
 * Resolves a picked Uri to a file path, first by scheme and then by authority. A file Uri gives
 * its own path. Any scheme other than content gives null, and so does a Uri with no scheme. A
 * content Uri from the external-storage documents provider is rebuilt from its document id. One
 * from the media documents provider is looked up by row id in the media store, and any other
 * content Uri is queried as it is. getDataColumn runs the last two lookups and reads the _data
 * column of the first row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked Uri into a file path on the device.
 */
public class PathUtil {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// "primary:rel/path" names a file on the primary external storage.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			// A document id on any volume other than primary gives null.
			if ("primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			return null;
		}
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			// "video:ID" or "audio:ID" names a row of the media store.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// The id after the colon fills the _id=? placeholder, so "video:42" queries the video
			// table for row 42.
			return getDataColumn(context, table, "_id=?", new String[] {split[1]});
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Gives null when the query has no rows. The finally block closes the cursor on every
			// path, including when getColumnIndexOrThrow throws because _data is missing.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
		} finally {
			cursor.close();
		}
	}
}
