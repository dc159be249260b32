/*
 * Home screen with three buttons: start a new mix, open the list of mixed videos, or open this
 * app's store page. The mix and list buttons show a loaded interstitial first and open their
 * screen only after it closes; when none is loaded they open it directly. onCreate also asks for
 * the storage and network permissions. It loads the native ad only when a network is connected.
 * Each button flow ends by calling onFlowDone.
 */
package go.great.app.audiomix;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import unnamed.tv;
import unnamed.ListItem;
import unnamed.PathUtil;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity {

	ImageView mixButton,myVideosButton,rateButton;
	/**
	 * Replaced by ListItem.getItems only when a network is connected during onCreate.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	private final int themeResId = R.style.Theme_Base;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv.a(this);
		
		
		tv.a(themeResId);
		getSupportActionBar().setBackgroundDrawable(tv.a(MainActivity.this, themeResId, false, 2));
		setContentView(R.layout.activity_main);

		loadInterstitialAd();
		
		mixButton = (ImageView) findViewById(R.id.create_button);
		myVideosButton = (ImageView) findViewById(R.id.my_videos_button);
		rateButton = (ImageView) findViewById(R.id.rate_button);
		
		rateButton.setOnClickListener(new RateClickListener());
		mixButton.setOnClickListener(new OpenMixListener());
		myVideosButton.setOnClickListener(new OpenMyVideosListener());
		
		// Asked for at startup because the mixing and list screens read and write external
		// storage.
		requestStoragePermissions();
		if(isNetworkAvailable()){
			items = ListItem.getItems();
			NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}
		
		
	}
	private InterstitialAd interstitialAd;
	/**
	 * Creates a new interstitial and requests an ad; the default listener loads the next one after
	 * each close.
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
	/**
	 * Returns false when there is no active network. getActiveNetworkInfo can return null, which
	 * is checked before isConnected.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	class RateClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// No app store is installed to open the link.
				e.printStackTrace();
			}
			onFlowDone();
		}	
	}
	
	class OpenMyVideosListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The listener set by loadInterstitialAd is replaced here, so this closing callback
			// reloads the ad itself before it navigates.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						loadInterstitialAd();
						startActivity(new Intent(MainActivity.this, AudioVideoMixOut.class));
						onFlowDone();
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent(MainActivity.this, AudioVideoMixOut.class));
				onFlowDone();
			}
		}	
	}

	class OpenMixListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Same pattern as the list button, with AudioVideoMix as the target.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						loadInterstitialAd();
						startActivity(new Intent(MainActivity.this, AudioVideoMix.class));
						onFlowDone();
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent(MainActivity.this, AudioVideoMix.class));
				onFlowDone();
			}
		}	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A video picked under request code 12345 is passed on to AudioVideoMix as the
		// "video_path" extra, after PathUtil resolves its path.
		if(requestCode == 12345){
			if(resultCode == Activity.RESULT_OK){
				Uri selectedImageUri = data.getData();

				String filePath = PathUtil.getPath(getApplicationContext(), selectedImageUri);
				Log.e("Image File Path", "######## ::"+filePath);
				Intent intent = new Intent(MainActivity.this, AudioVideoMix.class);
				intent.putExtra("video_path", filePath);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	public void onFlowDone(){

	}
	/**
	 * Asks for all four permissions in one request when any one is missing, using request code 11,
	 * which onRequestPermissionsResult matches. INTERNET and ACCESS_NETWORK_STATE are normal
	 * permissions, so their checks pass once they are declared in the manifest.
	 */
	private void requestStoragePermissions() {	
		String[] permissions = {	Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET
		};
		try{
			if (ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,permissions[1]) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,permissions[2]) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,permissions[3]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,permissions, 11);					
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 11: {
			// Requires exactly four results, all granted. An interrupted request returns an empty
			// array, which the length check rejects.
			if (grantResults.length == 4
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED
					&& grantResults[3] == PackageManager.PERMISSION_GRANTED) {


			}

		}
		}
	}
}
