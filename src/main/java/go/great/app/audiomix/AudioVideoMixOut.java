/*
 * Lists the .mp4 files found anywhere under Video_MP3_Mix on external storage and lets the user
 * play, share or delete each one. onCreate sets up the image loader and starts ScanTask, which
 * fills the videos list off the UI thread. Its onPostExecute then hides the progress bar and
 * attaches VideoListAdapter if anything was found. The adapter reads that same list. Its row
 * listeners capture the row position when the row is bound and look the entry up again when
 * clicked.
 */
package go.great.app.audiomix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

import unnamed.tv;
import unnamed.VideoItem;

@SuppressWarnings("ALL")
public class AudioVideoMixOut extends AppCompatActivity {

	ListView listView;
	VideoListAdapter adapter;
	/**
	 * Filled by scanFolder on a background thread and read by the adapter only after ScanTask
	 * finishes.
	 */
	ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	ProgressBar progressBar;
	ImageView previewView;
	/**
	 * Used as the type for both playing and sharing a video.
	 */
	String mimeType = "video/*";
	private final int themeResId = R.style.Theme_Base;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		tv.a(this);
		
		
		tv.a(themeResId);
		
		// Must run before any row calls ImageLoader.getInstance().displayImage.
		initImageLoader(AudioVideoMixOut.this);
		getSupportActionBar().setBackgroundDrawable(tv.a(AudioVideoMixOut.this, themeResId, false, 2));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_audio_video_mix_out);
		bannerAd = (AdView)findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		
		listView = (ListView) findViewById(R.id.image_list);
		previewView = (ImageView) findViewById(R.id.preview_image);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private AdView bannerAd;
	@Override
	public void onDestroy() {
		if(bannerAd != null){
			bannerAd.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView thumbnail,deleteButton,shareButton;
		TextView titleView;
	}
	
	class VideoListAdapter extends BaseAdapter{

		/**
		 * RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, halving thumbnail memory.
		 * Caching in memory and on disk avoids decoding again when rows scroll back.
		 */
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		public VideoListAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the VideoItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when no recycled view is offered; otherwise the holder is taken from
			// the view's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(AudioVideoMixOut.this).inflate(R.layout.video_list_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
				holder.shareButton = (ImageView) convertView.findViewById(R.id.share_button);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.preview_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleView.setText(videos.get(position).getName());
			
			ImageLoader.getInstance().displayImage("file://"+videos.get(position).getPath(),holder.thumbnail,displayOptions);
			
			// New listeners are bound on every getView, so a recycled row's buttons act on its
			// current position.
			holder.thumbnail.setOnClickListener(new PlayClickListener(position));

			holder.deleteButton.setOnClickListener(new DeleteClickListener(position));
			holder.shareButton.setOnClickListener(new ShareClickListener(position));
			return convertView;
		}

		/**
		 * Removes the list entry and then deletes the file; the entry goes even if File.delete
		 * returns false. Later entries shift down by one, and the notify calls rebind rows so
		 * their listeners get the new positions.
		 */
		class DeleteClickListener implements OnClickListener{
			private final int position;

			DeleteClickListener(int position){
				this.position = position;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The path is read before remove; afterwards the same position points at the next
				// entry.
				File file = new File(videos.get(position).getPath());
				videos.remove(position);
				file.delete();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				Toast.makeText(AudioVideoMixOut.this, "Video Deleted!", Toast.LENGTH_SHORT).show();
				refreshList();
				
			}	
		}

		class PlayClickListener implements OnClickListener{

			private final int position;

			PlayClickListener(int position){
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(videos.get(position).getPath())), mimeType);
				
				startActivity(intent);
				refreshList();
			}

		}

		class ShareClickListener implements OnClickListener{
			private final int position;

			ShareClickListener(int position){
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				shareVideo(mimeType, videos.get(position).getPath(), "Video");
				refreshList();
			}

		}
	}

	/**
	 * The title parameter carries the file path, which becomes EXTRA_STREAM; description becomes
	 * EXTRA_TEXT. The share button passes "Video" as the description.
	 */
	private void shareVideo(String mimeType, String title, String description) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(title)));
		intent.putExtra(Intent.EXTRA_TEXT, description);
		startActivity(Intent.createChooser(intent, "Share to"));
}
	public void refreshList(){
		
	}
	
	/**
	 * The videos reach the screen through the shared videos list, not through the returned string.
	 */
	class ScanTask extends AsyncTask<Void, Void, String>{

		String result = "";

		@Override
		protected String doInBackground(Void... params) {
			File searchRoot = new File(Environment.getExternalStorageDirectory(),"/Video_MP3_Mix");
			scanFolder(searchRoot);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// When nothing is found no adapter is set, so the list stays blank and only the toast
			// appears.
			if(videos == null || videos.size() == 0){
				Toast.makeText(AudioVideoMixOut.this, "No Videos Found", Toast.LENGTH_SHORT).show();
			}else{
				adapter = new VideoListAdapter(AudioVideoMixOut.this);
				listView.setAdapter(adapter);
			}
		}

	}
	/**
	 * Depth-first walk that adds each file whose name ends with lowercase ".mp4"; a file named
	 * "X.MP4" is skipped. listFiles returns null for a missing or unreadable folder, which quietly
	 * ends that branch. Entries come in listFiles order, which has no set sorting.
	 */
	public void scanFolder(File searchRoot){
		File[] searchRootList = searchRoot.listFiles();
		if(searchRootList !=null){
			for(int i = 0 ; i < searchRootList.length ; i++){
				if(searchRootList[i].isDirectory()){
					scanFolder(searchRootList[i]);
				}else{
					if(searchRootList[i].getName().endsWith(".mp4")){
						VideoItem video = new VideoItem();
						video.setPath(searchRootList[i].getPath());
						video.setName(searchRootList[i].getName());
						videos.add(video);
					}
				}
			}
		}
	}
	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO loads the most recently requested thumbnails first, which are usually the rows just
		// scrolled into view.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		// Initialize the image loader with this configuration.
		ImageLoader.getInstance().init(config.build());
	}
}
