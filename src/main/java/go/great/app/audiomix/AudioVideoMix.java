/*
 * Lets the user pick a video and an audio file, previews both, asks for an output name, and merges
 * them into an .mp4 under the Video_MP3_Mix folder on external storage. Picks go out through
 * startActivityForResult and come back in onActivityResult, which stores videoPath and audioPath.
 * MixClickListener checks that both are set before showFileNameDialog opens. NameConfirmListener
 * then sets outputFile and starts MergeTask, whose two ffmpeg calls run off the UI thread.
 * Meanwhile CountdownThread updates the progress dialog once a second from durationSeconds. On
 * success the screen hands over to AudioVideoMixOut and finishes; a loaded interstitial ad may be
 * shown before the mix checks run.
 */
package go.great.app.audiomix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fr.enoent.videokit.Videokit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.tv;
import unnamed.ListItem;
import unnamed.PathUtil;

@SuppressWarnings("ALL")
public class AudioVideoMix extends AppCompatActivity {

	ImageView audioButton, videoButton;
	TextView resetButton, mixButton;
	VideoView videoView;
	TextView selectedSongView;
	private final int themeResId = R.style.Theme_Base;
	Videokit ffmpeg;
	ArrayList<ListItem> items = new  ArrayList<ListItem>();
	/**
	 * An empty string means nothing has been picked yet; MixClickListener compares both paths
	 * against "" before it allows a merge.
	 */
	String videoPath = "", audioPath = "";
	String mediaType;
	/**
	 * One player is shared by the whole screen. It is reset before each new song and on
	 * completion, and released only in onDestroy.
	 */
	MediaPlayer audioPlayer = new MediaPlayer();
	Dialog progressDialog;
	/**
	 * Set by NameConfirmListener before MergeTask starts; doInBackground writes the merge to it
	 * and returns its path as the result.
	 */
	File outputFile;
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		tv.a(this);
		tv.a(themeResId);
		getSupportActionBar().setBackgroundDrawable(tv.a(AudioVideoMix.this, themeResId, false, 2));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ffmpeg = Videokit.a();
		
		setContentView(R.layout.activity_audio_video_mix);

		// Loaded early so an ad may be ready by the time the mix button is pressed;
		// MixClickListener runs its checks directly when none is loaded.
		loadInterstitialAd();
		bannerAd = (AdView)findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		
		videoButton = (ImageView) findViewById(R.id.pick_video_button);
		audioButton = (ImageView) findViewById(R.id.pick_audio_button);
		videoView = (VideoView) findViewById(R.id.videoView);
		selectedSongView = (TextView) findViewById(R.id.selected_song_view);
		mixButton = (TextView) findViewById(R.id.mix_button);
		resetButton = (TextView) findViewById(R.id.cancel_button);
		resetButton.setOnClickListener(new ResetListener());
		videoButton.setOnClickListener(new PickVideoListener());
		audioButton.setOnClickListener(new PickAudioListener());
		mixButton.setOnClickListener(new MixClickListener());
}

	/**
	 * Creates a fresh interstitial and requests an ad, with a listener that loads the next one
	 * after each close. Callers that set their own listener replace this one, so they must call
	 * loadInterstitialAd in their onAdClosed to keep an ad coming.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ad_unit_id4));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				super.onAdClosed();
			}
		});
	}

	private AdView bannerAd;
	@Override
	public void onDestroy() {
		if(bannerAd != null){
			bannerAd.destroy();
		}
		// Releases the shared audio player; nothing may use it after this point.
		audioPlayer.release();
		super.onDestroy();
	}

	/**
	 * Restores the pick buttons, hides both previews and stops the song if it is playing. Only
	 * visibility and playback change here; the stored paths keep their values.
	 */
	class ResetListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			videoButton.setVisibility(View.VISIBLE);
			audioButton.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			selectedSongView.setVisibility(View.GONE);
			if(audioPlayer != null){
				if(audioPlayer.isPlaying()){
					audioPlayer.stop();
				}
			}
		}
	}

	/**
	 * Opens a system chooser for any video type; the result comes back to onActivityResult under
	 * request code 12345.
	 */
	class PickVideoListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, "Select Video"), 12345);
		}	
	}

	/**
	 * Asks for any audio file; the result returns under request code 12346. mediaType is read
	 * there only in a log line.
	 */
	class PickAudioListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			mediaType = "Audio";
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			startActivityForResult(intent, 12346);
		}	
	}

	/**
	 * Validates the picks before asking for an output name. If an interstitial is loaded, the
	 * check waits until the ad closes, and because this replaces the default listener the ad is
	 * reloaded here too. Video is checked before audio, so with neither picked only "Please select
	 * Video" appears.
	 */
	class MixClickListener implements OnClickListener{

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						loadInterstitialAd();
						if(videoPath.equalsIgnoreCase("")){
							Toast.makeText(AudioVideoMix.this, "Please select Video", Toast.LENGTH_SHORT).show();
						}else if(audioPath.equalsIgnoreCase("")){
							Toast.makeText(AudioVideoMix.this, "Please select Audio", Toast.LENGTH_SHORT).show();
						}else{
							showFileNameDialog();
						}
					}
				});
				interstitialAd.show();
			} else {
				if(videoPath.equalsIgnoreCase("")){
					Toast.makeText(AudioVideoMix.this, "Please select Video", Toast.LENGTH_SHORT).show();
				}else if(audioPath.equalsIgnoreCase("")){
					Toast.makeText(AudioVideoMix.this, "Please select Audio", Toast.LENGTH_SHORT).show();
				}else{
					showFileNameDialog();
				}
			}
		}	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The video pick: PathUtil resolves the content Uri to a file path, which becomes
		// videoPath and the source of the preview.
		if(requestCode == 12345){
			if(resultCode == Activity.RESULT_OK){
				Uri selectedImageUri = data.getData();

				String filePath = PathUtil.getPath(getApplicationContext(), selectedImageUri);
				videoPath = filePath;
				videoButton.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(filePath);
				videoView.start();
				// The prepared listener mutes the preview and records the video length that the
				// countdown reads.
				videoView.setOnPreparedListener(new PreparedListener());
			}
		}else if(requestCode == 12346){
			if(resultCode == Activity.RESULT_OK){
				// The audio pick: the resolved path becomes audioPath, is shown as text and is
				// played at once on the shared player.
				String filePath = PathUtil.getPath(getApplicationContext(), data.getData());
				Log.e("Image File Path", "######## ::"+filePath+mediaType);
				audioPath = filePath;
				audioButton.setVisibility(View.GONE);
				selectedSongView.setVisibility(View.VISIBLE);
				selectedSongView.setText("Selected Song : "+filePath);
				// A stopped or finished player still holds the last song, so it is always reset.
				audioPlayer.reset();
				try {
					audioPlayer.setDataSource(filePath);
					audioPlayer.prepare();
					audioPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Registered after prepare and start; when the song ends the player is reset so a
				// later pick can load a new source.
				audioPlayer.setOnCompletionListener(new CompletionListener());
			}
		}		
	}

	class CompletionListener implements OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The player is shared and picked songs reuse it, so it is reset, not released.
			mp.reset();
		}

	}
	
	/**
	 * Runs on the VideoView's own player once the preview is ready. It mutes it so only the picked
	 * song is heard, then stores the length in whole seconds.
	 */
	class PreparedListener implements OnPreparedListener{

		@Override
		public void onPrepared(MediaPlayer mp) {
			MediaPlayer mediaPlyer = mp;
			try{
				if(mediaPlyer.isPlaying()){
					mediaPlyer.stop();
					mediaPlyer.release();
					mediaPlyer = new MediaPlayer();
				}

				mediaPlyer.setVolume(0.0f, 0.0f);
				mediaPlyer.setLooping(false);
				mediaPlyer.start();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Integer division truncates: a 95400 ms video gives 95.
			int totalSeconds=mediaPlyer.getDuration()/1000;
			// Kept as text; CountdownTick parses it back.
			durationSeconds = String.valueOf(totalSeconds);
			Log.e("duration", "duration :: "+totalSeconds);

		}
	}
	// "0" until the video preview is prepared; a video that it cannot play never is.
	String durationSeconds = "0"; 
	/**
	 * Builds a dialog with no title for the output name. NameConfirmListener keeps the input field
	 * and the dialog so it can read the name and dismiss the dialog.
	 */
	public void showFileNameDialog() {
		Dialog dialog = new Dialog(AudioVideoMix.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.output_file_name_dialog);
		TextView mixNameButton = (TextView) dialog.findViewById(R.id.save_button1);
		EditText edittext = (EditText) dialog.findViewById(R.id.filename_input);
		mixNameButton.setOnClickListener(new NameConfirmListener(edittext, dialog));
		dialog.show();
	}    
	
	class NameConfirmListener implements OnClickListener{

		private final EditText nameInput;
		private final Dialog dialog;
		NameConfirmListener(EditText input, Dialog dialog){
			this.nameInput = input;
			this.dialog = dialog;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			// Stops the song preview before the merge begins.
			if(audioPlayer != null){
				if(audioPlayer.isPlaying()){
					audioPlayer.stop();
				}
			}
			// The output folder is created when missing; mkdir makes only the last level, so the
			// storage root must already exist.
			File folder = new File(Environment.getExternalStorageDirectory(),"/Video_MP3_Mix");
			if(folder.exists()){
				Log.e("Merge", "exit############");
			}else{
				Log.e("Merge", "Make############");
				folder.mkdir();
			}
			// The name comes straight from the text field, so "clip" gives Video_MP3_Mix/clip.mp4.
			// An existing file is rejected and the dialog stays open for another name.
			outputFile = new File(folder, "/"+nameInput.getText().toString()+".mp4");
			if(outputFile.exists()){
				Toast.makeText(AudioVideoMix.this, "File Name already exits..", Toast.LENGTH_SHORT).show();
			}else{
				// The thread-pool executor runs the merge in parallel with other AsyncTasks
				// instead of on the serial default executor.
				new MergeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				dialog.dismiss();
			}
		}	
	}

	
	/**
	 * Runs the two ffmpeg steps in doInBackground and returns the output path, or null on failure.
	 * onPreExecute shows the progress dialog and starts the countdown; onPostExecute closes both.
	 */
	class MergeTask extends AsyncTask<Void, Integer, String>{

		String result;
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			tempTsFile = new File(Environment.getExternalStorageDirectory(),"/temp0.ts");
			if(tempTsFile.exists()){
				tempTsFile.delete();
				Log.e("Merge", "exit############");
				tempTsFile = new File(Environment.getExternalStorageDirectory(),"/temp0.ts");
			}
			// The intermediate tempY2.MP4 is removed first, so the video-only step starts with no
			// file at that path.
			tempMp4File = new File(Environment.getExternalStorageDirectory(),"/tempY2.MP4");
			if(tempMp4File.exists()){
				tempMp4File.delete();
				Log.e("Merge", "exit############");
				tempMp4File = new File(Environment.getExternalStorageDirectory(),"/tempY2.MP4");
			}


			super.onPreExecute();
		}
		File tempTsFile;
		File tempMp4File;
		@Override
		protected String doInBackground(Void... params) {
			// Copy the video stream without its audio, then mux the chosen audio into it.
			int videoExit = ffmpeg.a(new String[]{"-i",
					videoPath,
					"-vcodec",
					"copy",
					"-an",
					tempMp4File.getAbsolutePath()});
			// Reads the silent video and the picked audio. With -shortest the output stops at the
			// shorter input, so a 30 s video with a 3 min song gives about 30 s.
			int mixExit = ffmpeg.a(new String[]{"-i",
					tempMp4File.getAbsolutePath(),
					"-i",
					audioPath,
					"-shortest",
					"-vcodec",
					"copy",
					"-strict",
					"-2",
					outputFile.getAbsolutePath()});
			// result stays null unless both ffmpeg runs succeed.
			if(videoExit == 0 && mixExit == 0){
				result = outputFile.getAbsolutePath();
			}
			return result;
		}


		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();
			// Interrupting ends CountdownThread: its sleep throws, and the loop breaks.
			countdownThread.interrupt();
			// A failed merge keeps this screen open for another try.
			if(result == null){
				Toast.makeText(AudioVideoMix.this, "Mixing failed", Toast.LENGTH_LONG).show();
				return;
			}
			// On success the list screen opens and this activity finishes, so Back does not return
			// to the finished mix.
			Intent intent = new Intent(AudioVideoMix.this, AudioVideoMixOut.class);
			startActivity(intent);
			finish();
			Toast.makeText(AudioVideoMix.this, "Successfully mixed", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * The dialog cannot be cancelled, so it stays up while the merge runs. The countdown thread
	 * writes into the dialog's title_view and is started before the dialog is shown.
	 */
	public void showProgressDialog() {
		progressDialog = new Dialog(AudioVideoMix.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.setCancelable(false);
		TextView countdownView = (TextView) progressDialog.findViewById(R.id.title_view);
		countdownThread = new CountdownThread(countdownView);
		countdownThread.start();
		progressDialog.show();
	}	

	/**
	 * Incremented once per tick on the UI thread by CountdownTick.
	 */
	int elapsedSeconds = 0;
	CountdownThread countdownThread;
	/**
	 * Background ticker: it sleeps one second, then posts a CountdownTick to the UI thread,
	 * because views may only be changed there. It stops when interrupted, either inside sleep,
	 * where the exception is caught, or between loops, where the flag is checked.
	 */
	class CountdownThread extends Thread {
		private final TextView countdownView;


		CountdownThread(TextView countdownView){
			this.countdownView = countdownView;
		}

		@Override
		public void run() {
			while (!isInterrupted()){
				try {
					Thread.sleep(1000);
					runOnUiThread(new CountdownTick(countdownView));
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		class CountdownTick implements Runnable{
			private final TextView countdownView;

			CountdownTick(TextView countdownView){
				this.countdownView = countdownView;
			}

			@Override
			public void run() {
				// With durationSeconds "40", tick 1 shows 59 and tick 59 shows 1. From tick 60 on,
				// timeLeft is 0 or less, so the text stays at 1.
				elapsedSeconds++;
				// Estimated remaining time: video length plus 20 seconds.
				int timeLeft = Integer.parseInt(durationSeconds)+20 - elapsedSeconds;
				if( timeLeft > 0){
					countdownView.setText(""+timeLeft);
				}
			}

		}
	}
	
}
