/*
 * Exercises the list screen of saved mixes under Robolectric. Each test creates empty files in the
 * Video_MP3_Mix folder on external storage, then opens the screen. open waits until the progress
 * bar is no longer visible, pumping the main looper so that work posted to it runs. row builds a
 * row view straight from the adapter so its buttons can be clicked. A click either starts an
 * activity, which is read back through the activity's shadow, or changes the files and the adapter
 * in place.
 */
package go.great.app.audiomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMixOutTest {

	/**
	 * The folder the screen scans; every file the tests write goes under it.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "Video_MP3_Mix");

	@Test
	public void listsLowercaseMp4sInFolderAndSubfolders() throws Exception {
		// With no matching file the screen sets no adapter and shows a toast instead of an empty
		// list.
		assertNull(open().listView.getAdapter());
		assertEquals("No Videos Found", ShadowToast.getTextOfLatestToast());

		write("a.mp4");
		// Files in subfolders are listed by their bare name, so old/b.mp4 shows as b.mp4.
		write("old/b.mp4");
		// Neither c.MP4 nor d.txt may appear, so the match on the .mp4 ending is case-sensitive.
		write("c.MP4");
		write("d.txt");
		AudioVideoMixOut activity = open();
		// Names are collected in a set because the tests do not fix the order of the rows.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < activity.listView.getAdapter().getCount(); i++) {
			names.add(((TextView) row(activity, i).findViewById(R.id.title_view)).getText().toString());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("a.mp4", "b.mp4")), names);
	}

	@Test
	public void thumbnailPlaysFile() throws Exception {
		File file = write("a.mp4");
		Intent started = clickInOnlyRow(R.id.preview_image);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(file), started.getData());
		assertEquals("video/*", started.getType());
	}

	@Test
	public void shareSendsFile() throws Exception {
		File file = write("a.mp4");
		Intent chooser = clickInOnlyRow(R.id.share_button);
		assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Video", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteRemovesFileAndRow() throws Exception {
		write("a.mp4");
		write("b.mp4");
		AudioVideoMixOut activity = open();
		View row = row(activity, 0);
		// Which file is in row 0 is not fixed, so the name is read from that row before its delete
		// button is clicked.
		String name = ((TextView) row.findViewById(R.id.title_view)).getText().toString();
		row.findViewById(R.id.delete_button).performClick();
		assertFalse(new File(folder, name).exists());
		assertEquals(1, activity.listView.getAdapter().getCount());
		// The one remaining item must be the other file, which shows that the deleted entry was
		// removed from videos as well as from the adapter.
		assertFalse(name.equals(activity.videos.get(0).getName()));
		assertEquals("Video Deleted!", ShadowToast.getTextOfLatestToast());
	}

	private AudioVideoMixOut open() throws InterruptedException {
		AudioVideoMixOut activity = Robolectric.setupActivity(AudioVideoMixOut.class);
		// Polls at most 100 times with 50 ms sleeps, about 5 seconds, and returns the activity
		// even if the bar is still visible by then.
		for (int i = 0; i < 100 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private Intent clickInOnlyRow(int viewId) throws InterruptedException {
		AudioVideoMixOut activity = open();
		row(activity, 0).findViewById(viewId).performClick();
		// Returns the intent that the click passed to startActivity, or null if the click started
		// nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View row(AudioVideoMixOut activity, int position) {
		// A null convertView makes the adapter inflate a fresh row each time.
		return activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	private File write(String name) throws Exception {
		File file = new File(folder, name);
		// mkdirs also creates subfolders such as old, so nested names can be written directly.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
