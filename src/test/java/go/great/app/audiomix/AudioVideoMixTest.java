/*
 * Exercises the mixing screen under Robolectric: picking a video and a song, reset, the checks
 * made before mixing, and a real mix. pick clicks a pick button and answers the started request
 * with a file Uri, as a picker would. media makes an empty file and registers a duration for it
 * with ShadowMediaPlayer. ffmpeg fills such a file with real content using the host's ffmpeg
 * program. prepared stands in for the VideoView finishing preparation, saveAs fills and submits
 * the file-name dialog, and merged waits for the progress dialog to close.
 */
package go.great.app.audiomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMixTest {

	private final AudioVideoMix activity = Robolectric.setupActivity(AudioVideoMix.class);
	private final File folder = new File(Environment.getExternalStorageDirectory(), "Video_MP3_Mix");

	/** The song player refuses calls in the wrong state, as a device's does. */
	@Before
	public void emulateDevicePlayer() {
		// Needs audioPlayer to exist once setup has finished, because it is configured before any
		// test step runs.
		shadowOf(activity.audioPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
	}

	@Test
	public void pickVideoPlaysItMutedAndKeepsItsLength() throws Exception {
		File video = media("clip.mp4", 2500);
		IntentForResult chooser = pick(R.id.pick_video_button, video);
		// The video is requested with code 12345 and the song with 12346.
		assertEquals(12345, chooser.requestCode);
		assertEquals("video/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals(video.getPath(), activity.videoPath);
		assertEquals(View.GONE, activity.videoButton.getVisibility());
		assertEquals(View.VISIBLE, activity.videoView.getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());

		// The shadow VideoView never prepares on its own, so a separate player is prepared here
		// and handed to the activity's own OnPreparedListener.
		MediaPlayer player = prepared(video);
		assertTrue(player.isPlaying());
		// A left volume of zero shows the activity muted the video's sound.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
		// Whole seconds with the fraction dropped: the registered 2500 ms becomes "2".
		assertEquals("2", activity.durationSeconds);
	}

	@Test
	public void pickSongShowsAndPlaysIt() throws Exception {
		File song = media("song.mp3", 4000);
		IntentForResult picker = pick(R.id.pick_audio_button, song);
		assertEquals(12346, picker.requestCode);
		assertEquals("audio/*", picker.intent.getType());
		assertEquals(View.GONE, activity.audioButton.getVisibility());
		assertEquals("Selected Song : " + song.getPath(), activity.selectedSongView.getText().toString());
		assertTrue(activity.audioPlayer.isPlaying());
		// Advances the main looper's clock by 5 seconds, past the 4000 ms registered for the song.
		// Under EMULATE, the next pick then only plays if the activity can load a new source into
		// a player whose first song has run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		pick(R.id.pick_audio_button, media("next.mp3", 3000));
		assertTrue(activity.audioPlayer.isPlaying());
	}

	@Test
	public void resetBringsPickButtonsBack() throws Exception {
		pick(R.id.pick_video_button, media("clip.mp4", 2000));
		pick(R.id.pick_audio_button, media("song.mp3", 4000));
		// Reset must stop the song and bring back both pick buttons.
		activity.resetButton.performClick();
		assertEquals(View.VISIBLE, activity.videoButton.getVisibility());
		assertEquals(View.VISIBLE, activity.audioButton.getVisibility());
		assertEquals(View.GONE, activity.videoView.getVisibility());
		assertEquals(View.GONE, activity.selectedSongView.getVisibility());
		assertFalse(activity.audioPlayer.isPlaying());
		// Under EMULATE, a new pick after reset only plays if reset left the player in a state
		// that accepts a new data source.
		pick(R.id.pick_audio_button, media("next.mp3", 3000));
		assertTrue(activity.audioPlayer.isPlaying());
	}

	@Test
	public void mixRefusesMissingPicksAndExistingName() throws Exception {
		activity.mixButton.performClick();
		assertEquals("Please select Video", ShadowToast.getTextOfLatestToast());
		pick(R.id.pick_video_button, media("clip.mp4", 2000));
		activity.mixButton.performClick();
		assertEquals("Please select Audio", ShadowToast.getTextOfLatestToast());
		pick(R.id.pick_audio_button, media("song.mp3", 4000));
		// A file already named taken.mp4 in the output folder makes that name be refused with a
		// toast while the dialog stays open.
		folder.mkdir();
		new File(folder, "taken.mp4").createNewFile();
		Dialog dialog = saveAs("taken");
		assertEquals("File Name already exits..", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.filename_input)).setText("broken");
		dialog.findViewById(R.id.save_button1).performClick();
		merged();
		assertFalse(activity.isFinishing());
		assertEquals("Mixing failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mixWritesVideoWithSongCutToShorter() throws Exception {
		// The lavfi source testsrc makes a 2-second 160x120 video at 10 frames per second, and
		// sine makes a 4-second tone. The registered durations match them.
		File video = ffmpeg("clip.mp4", "testsrc=duration=2:size=160x120:rate=10", 2000);
		File song = ffmpeg("song.mp3", "sine=duration=4", 4000);
		pick(R.id.pick_video_button, video);
		// Lets the activity record the video's length before mixing, as the first test shows it
		// does on prepare.
		prepared(video);
		pick(R.id.pick_audio_button, song);
		saveAs("mix1");
		merged();
		// Any CountdownThread still alive is joined for up to 2 seconds and must have ended by
		// then.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AudioVideoMix.CountdownThread) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
		assertTrue(activity.isFinishing());
		assertEquals("Successfully mixed", ShadowToast.getTextOfLatestToast());
		assertEquals(AudioVideoMixOut.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		File mix = new File(folder, "mix1.mp4");
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=codec_type:format=duration", "-of", "default=nw=1", mix.getPath()).start();
		// The \A delimiter matches only at the start of input, so next returns ffprobe's whole
		// output as one token.
		String info = new Scanner(probe.getInputStream()).useDelimiter("\\A").next();
		assertTrue(info, info.contains("codec_type=video") && info.contains("codec_type=audio"));
		// The regex keeps only the number after duration=. With a 2-second video and a 4-second
		// song, a value between 1.5 and 3 shows the song was cut to the video, while a 4-second
		// result would fail.
		double seconds = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		assertTrue(info, seconds > 1.5 && seconds < 3);
	}

	private void merged() throws Exception {
		// Waits at most 600 times 100 ms, about 60 seconds, pumping the main looper so the mix's
		// results posted to it are handled.
		for (int i = 0; i < 600 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private IntentForResult pick(int buttonId, File file) {
		activity.findViewById(buttonId).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Delivers RESULT_OK for the request just made, with a file Uri as data, so the activity
		// handles it as a real pick; the first test checks that it keeps the file's plain path.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return request;
	}

	private MediaPlayer prepared(File video) throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(video.getPath());
		player.prepare();
		shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
		return player;
	}

	private Dialog saveAs(String name) {
		activity.mixButton.performClick();
		// The latest dialog is the file-name dialog that the mix click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename_input)).setText(name);
		dialog.findViewById(R.id.save_button1).performClick();
		return dialog;
	}

	/** A file the host's media player knows to last the given milliseconds. */
	private static File media(String name, int millis) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.createNewFile();
		// ShadowMediaPlayer only handles data sources it has media info for. Here that is the
		// given duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return file;
	}

	private static File ffmpeg(String name, String source, int millis) throws Exception {
		File file = media(name, millis);
		// -y lets ffmpeg overwrite the empty file that media made, -f lavfi takes the filter
		// description as input, and the container is chosen from the file's extension.
		Process made = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, file.getPath())
				.inheritIO().start();
		// Any nonzero exit from ffmpeg fails the test before the file is used.
		assertEquals(0, made.waitFor());
		return file;
	}
}
