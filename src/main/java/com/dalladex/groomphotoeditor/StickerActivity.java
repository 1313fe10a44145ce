/*
 * Loads the photo named by the intent's "imageToSticker_uri" extra over a chosen background, lets
 * the user pick stickers from six tabbed categories, place them by touch, bake them in, apply
 * colour filters, then save the composed screen and open ShareImage. Gesture listeners write
 * shared fields (scale, rotation, focus point, alpha), and onTouch rebuilds one Matrix from them
 * on every event. Committing a sticker captures the root layout into currentBitmap, and each
 * filter starts again from currentBitmap, so filters replace one another rather than stack.
 * Rewarded and native ads come from objects held on BaseApplication, and an earned reward hides
 * the watermark.
 */
package com.dalladex.groomphotoeditor;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.AdConfig;
import ads.NativeAdLoader;
import ads.RewardedAdLoader;

import common.StickerSelectListener;
import utils.NativeAdBinder;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.tabs.TabLayout;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Acts as the touch listener of the sticker view and as the StickerSelectListener that receives a
 * chosen sticker resource, so both callbacks write into this activity's shared placement fields.
 */
public class StickerActivity extends AppCompatActivity implements View.OnTouchListener, StickerSelectListener {

	static {
		// Runs once when the class is initialized, so the native code behind the photofilters
		// Filter.processFilter calls in setEffect is loaded before any effect button can be
		// pressed.
		System.loadLibrary("NativeImageProcessor");
	}

	/**
	 * Screen size in pixels, filled in onCreate from display metrics; StickerMoveListener uses
	 * these as the upper bounds when it clamps the sticker's focus point.
	 */
	int screenWidth;
	int screenHeight;
	SharedPreferences  prefs;
	/**
	 * The exit and reset confirmations are in-layout panels that are shown and hidden by
	 * visibility, not separate Dialog windows.
	 */
	RelativeLayout exitDialogLayout,resetDialogLayout;
	StickerActivity activityRef;
	Button exitYesButton,exitNoButton;
	Button resetYesButton,resetNoButton;
	/**
	 * Tapping this layout opens the reward dialog, and an earned reward hides it for the rest of
	 * the activity's life.
	 */
	RelativeLayout watermarkLayout;
	/**
	 * stickerView and previewImageView are both looked up from R.id.stickerImageView in onCreate,
	 * so they refer to one view: the movable sticker layer drawn above faceImageView.
	 */
	ImageView faceImageView, stickerView,previewImageView;
	ImageButton stickerTabButton, effectTabButton, resetButton, saveButton,selectedEffectButton, cancelButton,flipButton,doneButton;
	TextView stickerTabText,effectTabText, saveText,resetText,cancelText,flipText,doneText,appNameText;
	/**
	 * sourceBitmap, originalBitmap and currentBitmap start as the same decoded object;
	 * currentBitmap is later replaced by screen captures, filteredBitmap holds the last filter
	 * result, and savedBitmap holds the last capture written to storage.
	 */
	Bitmap sourceBitmap,stickerBitmap, filteredBitmap,currentBitmap,originalBitmap,backgroundBitmap,savedBitmap;
	/**
	 * Used only when ImageEditActivity.croppedFlag is set; otherwise backgroundPosition picks a
	 * drawable resource instead.
	 */
	Uri backgroundImageUri;
	String backgroundImageUriString;
	int backgroundPosition;
	//	All Static fields
	static RelativeLayout stickerCategoryLayout;
	static LinearLayout stickerSettingsLayout;
	/* FILTERS TAB RELATED */
	HorizontalScrollView effectsScroller;
	/* Zooming preview image  */
	Matrix previewMatrix;
	/**
	 * Drives onTouchEvent, which only sees touches that no child view consumed.
	 */
	ScaleGestureDetector previewScaleDetector;
	RelativeLayout rootLayout;

	final int firstMode= 1;
	final int secondMode= 2;
	/**
	 * True while the preview shows stickerBitmap as decoded; the flip button toggles it, and
	 * cancel, done and back set it to true again.
	 */
	Boolean normalOrientation=true;
	/**
	 * Set by saveBitmap to the written image, or to null when writing failed; saveImageAndShare
	 * reads it to decide whether to open the share screen.
	 */
	Uri savedImageUri =null;
	/**
	 * Request codes passed to requestReadPermission; onRequestPermissionsResult handles only
	 * storagePermissionRequest.
	 */
	private final int storagePermissionRequest=51;
	public final int galleryPermissionRequest=1;
	public int currentMode = firstMode;
	/**
	 * Used for the 300 ms delayed callbacks that restore a button's normal colour after it flashes
	 * as selected.
	 */
	Handler handler;
	Uri stickerUri=null;
	Bitmap tempBitmap=null;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Field initializers run before this body, so the values set here are the ones the activity
	 * starts with; the Handler binds to the looper of the thread that creates the activity.
	 */
	public StickerActivity()
	{
		super();
		matrix = new Matrix();
		mScaleFactor=0.4f;
		mRotationDegrees=0.f;
		mFocusX = 0.f;
		mFocusY = 0.f;
		alphaValue=255;
		handler=new Handler();
	}

	ProgressDialog progressDialog;




	/**
	 * Fresh copy of currentBitmap made by prepareEffectBitmap; every filter in setEffect reads
	 * from it.
	 */
	Bitmap filterSourceBitmap=null;
	/**
	 * Shows currentBitmap in faceImageView, then draws that view's drawable into a new ARGB_8888
	 * bitmap of the drawable's intrinsic size. The filters in setEffect therefore work on this
	 * copy, and currentBitmap itself is never passed to a filter. currentBitmap must be non-null
	 * here, or the drawable lookup yields nothing to size the copy from.
	 */
	public void prepareEffectBitmap(){
		faceImageView.setImageBitmap(currentBitmap);
		Drawable drawable = faceImageView.getDrawable();
		filterSourceBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		if(filterSourceBitmap!= null){
			System.out.println("########### Bitmap not null");
		}else{
			System.out.println("########### Bitmap  null");
		}
		// The canvas wraps the new bitmap, so drawing the drawable writes its pixels into
		// filterSourceBitmap.
		Canvas canvas = new Canvas(filterSourceBitmap);
		drawable.draw(canvas);
	}

	/**
	 * Adds the six category fragments in a fixed order; setupTabIcons relies on this order,
	 * because it assigns icons by tab index 0 to 5.
	 */
	private void setupViewPager(ViewPager viewPager) {
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		adapter.addFragment(new HairStickerFragment(), "Hair");
		adapter.addFragment(new BeardStickerFragment(), "Beard");
		adapter.addFragment(new MustacheStickerFragment(), "Mustache");
		adapter.addFragment(new CapStickerFragment(), "Cap");
		adapter.addFragment(new GlassesStickerFragment(), "Glasses");
		adapter.addFragment(new EmojiStickerFragment(), "Emoji");
		viewPager.setAdapter(adapter);
	}

	/**
	 * Must run after tabLayout.setupWithViewPager, because the tabs are created from the adapter's
	 * pages; before that, getTabAt would return null for these indices. Each tab gets its own
	 * inflated icon view, since one view cannot be the custom view of two tabs.
	 */
	private void setupTabIcons() {

		View tabView;
		View image;
		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.hair5);
		tabLayout.getTabAt(0).setCustomView(tabView);

		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.beard11);
		tabLayout.getTabAt(1).setCustomView(tabView);

		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.mustache1);
		tabLayout.getTabAt(2).setCustomView(tabView);

		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.cap8);
		tabLayout.getTabAt(3).setCustomView(tabView);

		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.glasses22);
		tabLayout.getTabAt(4).setCustomView(tabView);

		tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
		image = tabView.findViewById(R.id.icon);
		image.setBackgroundResource(R.drawable.emoji1);
		tabLayout.getTabAt(5).setCustomView(tabView);
	}
	/**
	 * Encodes the bitmap as PNG in memory; PNG is lossless, so the quality argument of 0 has no
	 * effect on the output.
	 */
	public static byte[] toPngBytes(final Bitmap bitmap)
	{
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
		return output.toByteArray();
	}
	/**
	 * Returns true when the permission is already held, or below API 23 where there are no runtime
	 * permissions. On false a request has been started, and its answer arrives later in
	 * onRequestPermissionsResult with the given request code.
	 */
	private boolean requestReadPermission(final int request) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		if (checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },request);
			return false;
		} else return true;
	}
	// Deletes a file, or a directory with everything inside it
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory!=null&&fileOrDirectory.isDirectory()) {
			for (String filenames : fileOrDirectory.list())
				if (!deleteRecursive(new File(fileOrDirectory, filenames)))
					return false;
			return fileOrDirectory.delete();
		}
		if(fileOrDirectory!=null&&fileOrDirectory.isFile())
			return fileOrDirectory.delete();
		else
			return false;
	}
	/**
	 * Type 1 mirrors top to bottom (y scaled by -1) and type 2 mirrors left to right (x scaled by
	 * -1); any other type returns null. createBitmap maps the mirrored bounds back into a new
	 * bitmap of the same size, and the true flag turns on filtering.
	 */
	public Bitmap flipBitmap(Bitmap source, int type) {
		Matrix matrix = new Matrix();
		switch (type) {
			case 1:
				matrix.preScale(1.0f, -1.0f);
				break;
			case 2:
				matrix.preScale(-1.0f, 1.0f);
				break;
			default:
				return null;
		}
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	/**
	 * Only asks the runtime to run finalizers and collect; neither call guarantees that memory is
	 * freed at once.
	 */
	public void runGarbageCollection() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Captures R.id.rootRelative, which holds the background, the photo and the sticker layer. The
	 * drawing cache is read only to learn the view's size; the pixels come from drawing the view
	 * into a fresh ARGB_8888 bitmap. The view must be laid out with a non-zero size for the cache
	 * to exist.
	 */
	public Bitmap captureScreen()
	{
		View v = this.findViewById(R.id.rootRelative);
		v.setDrawingCacheEnabled(true);

		System.out.println("Bmp : : 1 " +v.getDrawingCache());
		Bitmap bmp =  Bitmap.createBitmap(v.getDrawingCache());
		System.out.println("Bmp : : " +bmp);
		v.setDrawingCacheEnabled(false);

		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}



	/**
	 * Compares the package of the top running task's top activity with this app's package. Any
	 * exception, including a missing permission or a null top activity, is swallowed and yields
	 * false, as does an empty task list.
	 */
	public boolean isOtherAppInForeground(Context mContext) {
		try {
			ActivityManager tasks = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = tasks.getRunningTasks(1);
			return !runningTasks.isEmpty() && !runningTasks.get(0).topActivity.getPackageName().equals(mContext.getPackageName());
		} catch (Exception e) {
		}
		return false;
	}


	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * ConnectivityManager, no network array, or no connected entry.
	 */
	public  Boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
			if (infoAvailableNetworks != null) {
				for (int i = 0; i < infoAvailableNetworks.length; i++)
					if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED)
						return true;

			}
		}
		return false;
	}

	/**
	 * On API 29 and above the image goes through MediaStore into Pictures/MenWeddingDress under a
	 * name with a random 0 to 9999 suffix, such as "MenWeddingDress4821.png". Below that it is
	 * written as a file under external storage and then registered with MediaStore. Either way,
	 * savedImageUri ends up naming the result, or null after a failed write.
	 */
	public void saveBitmap(Bitmap bitmap) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			ContentResolver resolver = getContentResolver();
			// Names can repeat, since the suffix has only 10000 values; MediaStore decides how a
			// clashing display name is handled.
			int n= new Random().nextInt(10000);
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "MenWeddingDress"+n+".png");
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "MenWeddingDress");
			// If insert returns null, requireNonNull throws inside the try, and the catch leaves
			// savedImageUri null.
			savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			try (FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(savedImageUri))) {
				// compress returning false is turned into an exception, so a silent encode failure
				// takes the same cleanup path as an I/O error.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("Image is not written");
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the row just inserted, so a failed write does not leave an empty gallery
				// entry behind.
				if (savedImageUri != null) resolver.delete(savedImageUri, null, null);
				savedImageUri = null;
			}
			System.out.println("#### savedImageUri >Q "+savedImageUri);
		}
		else{
			// The file name is "MenWeddingDress_<millis>.png", built from the current time in
			// milliseconds.
			long n = System.currentTimeMillis();
			File storageDirectory = new File(Environment.getExternalStorageDirectory() + "/MenWeddingDress");
			if (!storageDirectory.exists())
				storageDirectory.mkdirs();
			File tempFile = new File(storageDirectory, String.format("%s_%d.png", "MenWeddingDress", n));

			try (FileOutputStream out = new FileOutputStream(tempFile)) {
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("Image is not written");
			} catch (Exception e) {
				// Deletes the partly written file and returns before the MediaStore insert, so no
				// gallery row points at a broken image.
				tempFile.delete();
				savedImageUri = null;
				return;
			}
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.ImageColumns.TITLE, "MenWeddingDress");
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
			values.put(MediaStore.Images.ImageColumns.DATA, tempFile.getAbsolutePath());
			// On this path the share screen receives a file URI, not a content URI.
			savedImageUri = Uri.fromFile(tempFile.getAbsoluteFile());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			System.out.println("#### savedImageUri <Q "+savedImageUri);
		}

	}


	/**
	 * Shows a progress dialog, then runs the capture, the save and the share launch 1000 ms later
	 * on the calling thread's looper, so the dialog is on screen first. Both outcomes dismiss the
	 * dialog and reset the save button's colour.
	 */
	public void saveImageAndShare()
	{
		progressDialog = ProgressDialog.show(StickerActivity.this, "Please Wait", "Image is saving");
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				savedBitmap = captureScreen();
				toPngBytes(savedBitmap);
				saveBitmap(savedBitmap);

				System.out.println("222222222 savedImageUri"+savedImageUri);
				// A failed save, or another app's activity on top, skips launching the share
				// screen.
				if (savedImageUri == null || isOtherAppInForeground(StickerActivity.this))
				{
					saveButton.setColorFilter(getResources().getColor(R.color.unselected));
					saveText.setTextColor(getResources().getColor(R.color.unselected));
					progressDialog.dismiss();
				} else
				{
					Intent i = new Intent(StickerActivity.this, ShareImage.class);
					// passing parameter to share image
					i.putExtra("imageToShare-uri", savedImageUri.toString());
					startActivity(i);
					progressDialog.dismiss();
					saveButton.setColorFilter(getResources().getColor(R.color.unselected));
					saveText.setTextColor(getResources().getColor(R.color.unselected));
				}
			}
		}, 1000L);
	}
	SeekBar fadeSeekBar;
	/**
	 * Shows the loaded rewarded ad; earning the reward clears the app-name text and hides the
	 * watermark. When the ad is dismissed, the shared ad is cleared and a new RewardedAdLoader is
	 * created. With no ad loaded, the user gets a toast and a load is started.
	 */
	public void showRewardedAd(){

		if (BaseApplication.rewardedAd !=null) {
			BaseApplication.rewardedAd.show(StickerActivity.this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					appNameText.setText("");
					watermarkLayout.setVisibility(View.GONE);
				}
			});
			BaseApplication.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Called when fullscreen content is dismissed.
					BaseApplication.rewardedAd = null;
					new RewardedAdLoader(StickerActivity.this);
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Toast.makeText(getApplicationContext(), "There is no Ad Try later ",Toast.LENGTH_SHORT).show();
					// Called when fullscreen content failed to show.

				}

				@Override
				public void onAdShowedFullScreenContent() {

					// Called when fullscreen content is shown.
				}
			});
		}
		else {
			Toast.makeText(getApplicationContext(), "There is no Ad Try later ",Toast.LENGTH_SHORT).show();
			new RewardedAdLoader(this);
		}
	}
	/**
	 * Binds BaseApplication.nativeAd into a freshly inflated NativeAdView and puts it in
	 * fl_adplaceholder2, replacing any earlier ad view. With no ad loaded, it creates a
	 * NativeAdLoader. Any exception while binding is swallowed, leaving the placeholder as it was.
	 */
	public void showNativeAd(){

		System.out.println("!!!!!!!!!!! ------------------------ ");
		if (BaseApplication.nativeAd !=null) {

			System.out.println("!!!!!!!!!!! MyApplicationClass.builder!=null "+BaseApplication.adLoaderBuilder);
			System.out.println("!!!!!!!!!!! nativeAppInstallAd " +BaseApplication.nativeAd);
			try{
				FrameLayout frameLayout =
						findViewById(R.id.fl_adplaceholder2);
				NativeAdView adView =
						(NativeAdView) getLayoutInflater()
								.inflate(R.layout.ad_unified_layout, null);
				if (frameLayout!=null && adView!=null){
					new NativeAdBinder(BaseApplication.nativeAd,adView);
					frameLayout.removeAllViews();
					frameLayout.addView(adView);
				}

			}catch (Exception e){}
		}
		else   {
			System.out.println("!!!!!!!!!!! Admob Ad NOT  loded in imageselection ");


			new NativeAdLoader(this);

		}

	}


	/* ADS IMPLEMENTATION */
	private void showAdOnStart() {
		showNativeAd();
	}
	Dialog rewardDialog;
	/**
	 * Builds a new dialog on every call. "Watch now" shows the rewarded ad only when a network is
	 * connected, an ad is loaded and the stored consent flag is true, and each click on either
	 * button cancels the dialog. The dialog is not shown while the activity is finishing, since a
	 * window cannot be added for a finishing activity.
	 */
	public void showRewardDialog() {
		rewardDialog = new Dialog(this, R.style.Theme_DialogCustom);
		rewardDialog.setContentView(R.layout.dialogbox_rewardedvideo);
		Button watchLaterButton = rewardDialog.findViewById(R.id.but_watchlater);
		Button watchNowButton = rewardDialog.findViewById(R.id.but_watchnow);
		System.out.println("j;kgm bhytnm b");

		watchLaterButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				rewardDialog.cancel();
			}
		});

		watchNowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(isNetworkConnected()) {

					if(BaseApplication.rewardedAd !=null) {
						SharedPreferences sharedPreferences = AdConfig.sharedPreferences;
						Boolean consentBoolean = sharedPreferences.getBoolean("consent", false);

						// Without consent nothing is shown and no message appears; the dialog
						// still closes below.
						if (consentBoolean){
							showRewardedAd();
						}
					}
					else {
						Toast.makeText(getApplicationContext(), "There is no Ad Try later ",Toast.LENGTH_SHORT).show();
						new RewardedAdLoader(StickerActivity.this);
					}
				}
				else {
					Toast.makeText(getApplicationContext(), "Please Connect to internet to unlock this Category ",Toast.LENGTH_SHORT).show();
				}

				rewardDialog.cancel();
			}
		});

		if (!isFinishing()) {
			rewardDialog.show();
		}
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		// Ads are loaded only when stored consent is true and a network is connected; when
		// AdConfig has no preferences yet, an AdConfig is created instead and no ad is requested
		// in this call.
		SharedPreferences sharedPreferences = AdConfig.sharedPreferences;
		// getting the consent answer
		if (sharedPreferences!=null){
			Boolean consentBoolean = sharedPreferences.getBoolean("consent", false);
			if (consentBoolean && isNetworkConnected()){

				if(BaseApplication.rewardedAd == null ){
					new RewardedAdLoader(this);
				}
				showAdOnStart();
			}
		}
		else
		{
			new AdConfig(this);
		}

		prefs =  PreferenceManager.getDefaultSharedPreferences(this);


		activityRef=this;
		appNameText=findViewById(R.id.appname22);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/GIGI.TTF");
		appNameText.setTypeface(typeFace);
		appNameText.setTextColor(getResources().getColor(R.color.selected));

		// The sticker category panel starts hidden and appears only through the sticker tab.
		stickerCategoryLayout  =findViewById(R.id.stickerCatLayout);
		stickerCategoryLayout.setVisibility(View.INVISIBLE);
		effectsScroller = findViewById(R.id.horizontalScrollView3);
		viewPager = findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		setupTabIcons();

		faceImageView=findViewById(R.id.faceStickerImageView);
		previewImageView =findViewById(R.id.stickerImageView);
		stickerTabButton = findViewById(R.id.stickerButton);
		stickerTabText = findViewById(R.id.stickerButtonText);
		selectedEffectButton = findViewById(R.id.noeffect);
		selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
		effectTabButton = findViewById(R.id.effectButton);
		effectTabText =findViewById(R.id.effectButtonText);
		saveButton=findViewById(R.id.save);
		resetButton=findViewById(R.id.resetButton);
		saveText=findViewById(R.id.saveText);
		resetText=findViewById(R.id.resetButtonText);
		rootLayout =findViewById(R.id.rootRelative);

		stickerSettingsLayout =findViewById(R.id.setStickerLayout);
		cancelButton = findViewById(R.id.cancelButton);
		flipButton =findViewById(R.id.flipButton);
		doneButton =findViewById(R.id.DoneButton);
		fadeSeekBar=findViewById(R.id.FadeSeekBar) ;
		cancelText =findViewById(R.id.cancelText);
		flipText =findViewById(R.id.flipText);
		doneText =findViewById(R.id.doneButtonText);

		//All dialog boxes related Implementations
		exitNoButton = findViewById(R.id.no);
		exitYesButton = findViewById(R.id.yes);
		resetNoButton = findViewById(R.id.resetno);
		resetYesButton = findViewById(R.id.resetyes);
		exitDialogLayout =findViewById(R.id.DialogBoxLayout);
		resetDialogLayout =findViewById(R.id.ResetDialogBoxLayout);
		exitDialogLayout.setVisibility(RelativeLayout.INVISIBLE);
		resetDialogLayout.setVisibility(RelativeLayout.INVISIBLE);
		watermarkLayout=findViewById(R.id.waterMarkLayout);
		AnimationUtils.loadAnimation(StickerActivity.this, R.anim.shake_animation);

		// The background comes either from the cropped image URI passed in the intent, or from a
		// drawable named "background_<n>", where n is the "bg_position" extra (default 0). For
		// example, bg_position 3 looks up "background_3".
		if (ImageEditActivity.croppedFlag) {
			backgroundImageUriString = getIntent().getStringExtra("backgroundImage_uri");
			backgroundImageUri=Uri.parse(backgroundImageUriString);
			// The stream is closed by try-with-resources; on an IOException the stack trace is
			// printed and backgroundBitmap stays as it was.
			try (InputStream imageStream = getContentResolver().openInputStream(backgroundImageUri)) {
				backgroundBitmap = BitmapFactory.decodeStream(imageStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Drawable bgDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
			rootLayout.setBackground(bgDrawable);
		}
		else
		{
			backgroundPosition =getIntent().getIntExtra("bg_position",0);
			String imageResource = "background_" + backgroundPosition;
			// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
			// leaves the layout with no background.
			int resourceId = getApplicationContext().getResources().getIdentifier(imageResource, "drawable", getApplicationContext().getPackageName());
			rootLayout.setBackgroundResource(resourceId);

		}
		//All dialog bpxes implementations
		exitNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exitDialogLayout.setVisibility(RelativeLayout.INVISIBLE);

			}
		});
		// Confirming exit simply finishes the activity; nothing is saved on this path.
		exitYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exitDialogLayout.setVisibility(RelativeLayout.INVISIBLE);
				finish();

			}
		});
		resetNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				resetDialogLayout.setVisibility(RelativeLayout.INVISIBLE);

			}
		});
		// Restores originalBitmap as the working image and clears the effect highlight, which
		// drops every baked-in sticker and filter, since those live only in later values of
		// currentBitmap.
		resetYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				resetDialogLayout.setVisibility(RelativeLayout.INVISIBLE);
				faceImageView.setImageBitmap(originalBitmap);
				currentBitmap=originalBitmap;
			}
		});
		//All dialog boxes related implementations end here
		stickerSettingsLayout.setVisibility(View.INVISIBLE);

		// Ignored while no sticker is in the preview. Each flip is made from stickerBitmap, so
		// flipping twice shows the exact decoded sticker again rather than a copy of a copy. The
		// button then shows as selected for 300 ms.
		flipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (previewImageView.getDrawable() == null)
					return;


				if(normalOrientation){
					normalOrientation=false;
					previewImageView.setImageBitmap(flipBitmap(stickerBitmap,2));
					flipButton.setImageResource(R.drawable.flip_2);
				}
				else{
					normalOrientation=true;
					previewImageView.setImageBitmap(stickerBitmap);
					flipButton.setImageResource(R.drawable.flip_1);
				}
				flipButton.setColorFilter(getResources().getColor(R.color.selected));
				flipText.setTextColor(getResources().getColor(R.color.selected));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
						flipText.setTextColor(getResources().getColor(R.color.unselected));
					}
				},300);


			}
		});

		DisplayMetrics metrics=getResources().getDisplayMetrics();
		screenWidth =metrics.widthPixels;
		screenHeight =metrics.heightPixels;



		// Neither result is awaited; decoding the photo below goes ahead whether or not permission
		// was granted.
		requestReadPermission(storagePermissionRequest);
		requestReadPermission(galleryPermissionRequest);
		// The extra is read from the launching intent; its stream is closed by try-with-resources,
		// and on an IOException sourceBitmap stays as it was.
		stickerUri = Uri.parse(getIntent().getStringExtra("imageToSticker_uri"));
		try (InputStream imgStream = getContentResolver().openInputStream(stickerUri)) {
			sourceBitmap = BitmapFactory.decodeStream(imgStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The reset button depends on originalBitmap staying unchanged; in the code shown it is
		// only ever drawn from, never filtered or drawn onto.
		originalBitmap =sourceBitmap;
		currentBitmap=sourceBitmap;
		faceImageView.setImageBitmap(sourceBitmap);
		Display display = getWindowManager().getDefaultDisplay();
		mFocusX = display.getWidth() / 2f;
		mFocusY = display.getHeight() / 2f;

		stickerView = findViewById(R.id.stickerImageView);
		stickerView.setOnTouchListener(this);

		// Start placement of a new sticker, repeated by cancel, done and back: scale 0.4, then
		// translate by (353 - 144, 149 - 95) = (209, 54) pixels. This first matrix has no
		// rotation; the next touch rebuilds it from the fields, applying the 1-degree rotation and
		// centring on the real sticker size.
		mFocusX = 353.f;
		mFocusY =149.f;
		scaledImageCenterX=144.f;
		scaledImageCenterY=95.f;
		mScaleFactor=0.4f;
		mRotationDegrees=1.f;
		matrix.postScale(mScaleFactor, mScaleFactor);
		matrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
		stickerView.setImageMatrix(matrix);
		System.out.println("$$$$$$$$$$ mFocusX"+mFocusX+"mFocusY"+mFocusY+"scaledImageCenterX"+scaledImageCenterX+"scaledImageCenterY"+scaledImageCenterY);

		// Each detector calls a listener that updates only the shared placement fields; onTouch
		// feeds the events in and then builds the matrix.
		scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
		rotateDetector = new RotateGestureDetector(getApplicationContext(), new StickerRotateListener());
		moveDetector = new MoveGestureDetector(getApplicationContext(), new StickerMoveListener());
		alphaDetector = new ShoveGestureDetector(getApplicationContext(), new StickerAlphaListener());

		// previewMatrix is replaced on every pinch by PreviewScaleListener, not accumulated.
		previewMatrix = new Matrix();
		previewScaleDetector = new ScaleGestureDetector(this, new PreviewScaleListener());

		// Opening the sticker panel always hides the effects strip; a second tap closes the panel
		// and clears the highlight.
		stickerTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				resetEffectButtons();
				effectsScroller.setVisibility(View.INVISIBLE);
				if (stickerCategoryLayout.getVisibility() == View.INVISIBLE){
					stickerCategoryLayout.setVisibility(View.VISIBLE);
					stickerTabButton.setColorFilter(getResources().getColor(R.color.selected));
					stickerTabText.setTextColor(getResources().getColor(R.color.selected));
				}else{
					stickerCategoryLayout.setVisibility(View.INVISIBLE);
					stickerTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
					stickerTabText.setTextColor(getResources().getColor(R.color.unselected));
				}
			}
		});

		// Mirrors the sticker tab: the sticker panel is always hidden, and the effects strip
		// toggles with its highlight.
		effectTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEffectButtons();
				stickerCategoryLayout.setVisibility(View.INVISIBLE);
				if (effectsScroller.getVisibility() == View.VISIBLE)
				{effectsScroller.setVisibility(View.INVISIBLE);
					effectTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
					effectTabText.setTextColor(getResources().getColor(R.color.unselected));
				}
				else{
					effectsScroller.setVisibility(View.VISIBLE);
					effectTabButton.setColorFilter(getResources().getColor(R.color.selected));
					effectTabText.setTextColor(getResources().getColor(R.color.selected));
				}
			}
		});


		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEffectButtons();
				effectsScroller.setVisibility(View.INVISIBLE);
				saveButton.setColorFilter(getResources().getColor(R.color.selected));
				saveText.setTextColor(getResources().getColor(R.color.selected));
				saveImageAndShare();

			}
		});

		// Only shows the confirmation panel; the image is restored by resetYesButton.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEffectButtons();
				effectsScroller.setVisibility(View.INVISIBLE);
				resetButton.setColorFilter(getResources().getColor(R.color.selected));
				resetText.setTextColor(getResources().getColor(R.color.selected));
				resetDialogLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetButton.setColorFilter(getResources().getColor(R.color.transparent_color));
						resetText.setTextColor(getResources().getColor(R.color.unselected));
					}
				},300);

			}
		});


		// Discards the sticker being placed: the preview is cleared, the fade is set back to full,
		// and the placement fields get their start values. The view's own matrix is edited in
		// place, and invalidate makes the view redraw with it. onTouch rebuilds its matrix from
		// these fields, so later gestures start from the same state.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEffectButtons();
				previewImageView.setImageBitmap(null);
				stickerSettingsLayout.setVisibility(View.INVISIBLE);
				previewImageView.setColorFilter(null);
				fadeSeekBar.setProgress(255);
				normalOrientation=true;
				mFocusX = 353.f;
				mFocusY =149.f;
				scaledImageCenterX=144.f;
				scaledImageCenterY=95.f;
				mScaleFactor=0.4f;
				mRotationDegrees=1.f;
				Matrix imageMatrix = previewImageView.getImageMatrix();
				imageMatrix.reset();
				imageMatrix.postScale(mScaleFactor, mScaleFactor);
				imageMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
				previewImageView.setImageMatrix(imageMatrix);
				previewImageView.invalidate();
				flipButton.setImageResource(R.drawable.flip_1);
				cancelButton.setColorFilter(getResources().getColor(R.color.selected));
				cancelText.setTextColor(getResources().getColor(R.color.selected));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cancelButton.setColorFilter(getResources().getColor(R.color.unselected));
						cancelText.setTextColor(getResources().getColor(R.color.unselected));
					}
				},300);


			}
		});
		// captureScreen must run while the sticker is still in the preview, so the capture bakes
		// it into currentBitmap. Only then are the preview and the placement fields reset as in
		// cancel. The capture covers the whole root layout, so the working image becomes
		// screen-sized and includes the background.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEffectButtons();
				currentBitmap = captureScreen();
				faceImageView.setImageBitmap(currentBitmap);
				stickerSettingsLayout.setVisibility(View.INVISIBLE);
				previewImageView.setImageBitmap(null);
				previewImageView.setColorFilter(null);
				fadeSeekBar.setProgress(255);
				normalOrientation=true;
				flipButton.setImageResource(R.drawable.flip_1);
				mFocusX = 353.f;
				mFocusY =149.f;
				scaledImageCenterX=144.f;
				scaledImageCenterY=95.f;
				mScaleFactor=0.4f;
				mRotationDegrees=1.f;
				Matrix imageMatrix = previewImageView.getImageMatrix();
				imageMatrix.reset();
				imageMatrix.postScale(mScaleFactor, mScaleFactor);
				imageMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
				previewImageView.setImageMatrix(imageMatrix);
				previewImageView.invalidate();
				doneButton.setColorFilter(getResources().getColor(R.color.selected));
				doneText.setTextColor(getResources().getColor(R.color.selected));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doneButton.setColorFilter(getResources().getColor(R.color.unselected));
						doneText.setTextColor(getResources().getColor(R.color.unselected));
					}
				},300);
			}
		});
		// The bar spans 0 to 255 and starts full; each change sets the preview's image alpha
		// through the mapping below.
		fadeSeekBar.setMax(255);
		fadeSeekBar.setProgress(255);
		fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
										  int progress, boolean fromUser) {
				// Integer division keeps the alpha between 125 and 252: progress 255 gives 127 +
				// 125 = 252, progress 0 gives 125, and progress 100 gives 50 + 125 = 175.
				alphaValue = (seekBar.getProgress()/2+125);
				previewImageView.setImageAlpha((int)alphaValue);

			}
		});


		/* onClick Listener for the main waterMark layout */
		watermarkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRewardDialog();
			}
		});


	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}


	/**
	 * Deletes the app's cache directory together with everything in it; any exception is printed
	 * and ignored.
	 */
	public void clearCache(Context context) {
		try {
			deleteRecursive(context.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The cache is cleared every time the activity stops, not only when it is destroyed, and the
	 * collection hints run before the superclass call.
	 */
	@Override
	protected void onStop() {

		clearCache(this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		runGarbageCollection();
		super.onStop();

	}
	@Override
	protected void onPostResume() {
		super.onPostResume();

	}
	@Override
	public void onBackPressed(){
		if (stickerSettingsLayout.getVisibility()==View.VISIBLE){

			resetEffectButtons();
			previewImageView.setImageBitmap(null);
			stickerSettingsLayout.setVisibility(View.INVISIBLE);
			previewImageView.setColorFilter(null);
			fadeSeekBar.setProgress(255);
			normalOrientation=true;
			mFocusX = 353.f;
			mFocusY =149.f;
			scaledImageCenterX=144.f;
			scaledImageCenterY=95.f;
			mScaleFactor=0.4f;
			mRotationDegrees=1.f;
			Matrix imageMatrix = previewImageView.getImageMatrix();
			imageMatrix.postScale(mScaleFactor, mScaleFactor);
			imageMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
			previewImageView.setImageMatrix(imageMatrix);
			previewImageView.invalidate();
			flipButton.setImageResource(R.drawable.flip_1);
			stickerSettingsLayout.setVisibility(View.INVISIBLE);

			return;
		}
		else if (stickerCategoryLayout.getVisibility()==View.VISIBLE){
			resetEffectButtons();
			stickerCategoryLayout.setVisibility(View.INVISIBLE);
			return;
		}
		else{
			exitDialogLayout.setVisibility(View.VISIBLE);}
	}

	private ScaleGestureDetector scaleDetector;

	private RotateGestureDetector rotateDetector;

	private MoveGestureDetector moveDetector;
	private ShoveGestureDetector alphaDetector;
	/**
	 * Rebuilt from scratch by onTouch on every touch event from the placement fields, so it holds
	 * no state of its own between events.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Size multiplier of the sticker, kept between 0.1 and 5 by ScaleListener.
	 */
	private float mScaleFactor = 0.4f;
	private float mRotationDegrees = 0.f;
	/**
	 * Screen point where the centre of the scaled sticker is placed, clamped by
	 * StickerMoveListener.
	 */
	private float mFocusX = 0.f;

	private float mFocusY = 0.f;
	/**
	 * Size of the decoded sticker in pixels, set in setStickerFromResource; onTouch uses it to
	 * find the scaled centre.
	 */
	private int stickerHeight;
	private int stickerWidth;
	/**
	 * Used only for the fixed start translation; onTouch computes its own centre from the sticker
	 * size.
	 */
	float scaledImageCenterX;
	float scaledImageCenterY;

	/**
	 * Written by the fade seek bar and the shove listener, read by onTouch when it sets the view's
	 * alpha.
	 */
	private float alphaValue=255;

	@Override
	public void setStickerFromResource(int stickerResource) {

		stickerBitmap = BitmapFactory.decodeResource (getApplicationContext().getResources(), stickerResource);
		stickerWidth = stickerBitmap.getWidth();
		stickerHeight = stickerBitmap.getHeight();
		previewImageView.setImageBitmap(stickerBitmap);

	}



	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		scaleDetector.onTouchEvent(motionEvent);
		rotateDetector.onTouchEvent(motionEvent);
		moveDetector.onTouchEvent(motionEvent);
		alphaDetector.onTouchEvent(motionEvent);


		float scaledCenterX =(stickerWidth * mScaleFactor) / 2;
		float scaledCenterY = (stickerHeight * mScaleFactor) / 2;

		matrix.reset();
		matrix.postScale(mScaleFactor, mScaleFactor);
		matrix.postRotate(mRotationDegrees, scaledCenterX, scaledCenterY);
		matrix.postTranslate(mFocusX - (stickerWidth * mScaleFactor) / 2, mFocusY - (stickerHeight * mScaleFactor) / 2);

		System.out.println("$$$$$$$$$$  OnTouch mFocusX"+mFocusX+"mFocusY"+mFocusY+"scaledImageCenterX"+scaledCenterX+"scaledImageCenterY"+scaledCenterY+" mScaleFactor "+mScaleFactor+"mRotationDegrees"+mRotationDegrees);

		ImageView imageView = (ImageView) view;
		imageView.setImageMatrix(matrix);
		imageView.setAlpha(alphaValue);

		return true;
	}


	/**
	 * Clears the highlight of the two tabs and the reset and save buttons only; cancel, flip and
	 * done restore their own colours through delayed callbacks.
	 */
	void resetEffectButtons(){
		effectTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
		effectTabText.setTextColor(getResources().getColor(R.color.unselected));
		stickerTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
		stickerTabText.setTextColor(getResources().getColor(R.color.unselected));
		resetButton.setColorFilter(getResources().getColor(R.color.transparent_color));
		resetText.setTextColor(getResources().getColor(R.color.unselected));
		saveButton.setColorFilter(getResources().getColor(R.color.transparent_color));
		saveText.setTextColor(getResources().getColor(R.color.unselected));
	}


	/**
	 * The detector's factor is relative to the previous event, so it is multiplied in; for
	 * example, 0.4 times 1.5 gives 0.6. The result is then clamped, so 0.08 becomes 0.1 and 6.0
	 * becomes 5.0.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();


			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			return true;
		}
	}

	/**
	 * The detector's angle is subtracted, so postRotate in onTouch receives it with the opposite
	 * sign.
	 */
	private class StickerRotateListener extends RotateGestureDetector.SimpleRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			mRotationDegrees -= detector.getAngleDegrees();
			return true;
		}
	}



	/**
	 * Adds the focus movement of this event, then clamps x to 0..screenWidth and y to
	 * 0..screenHeight - 200; on a 1920-pixel-high screen the sticker centre can go no lower than y
	 * = 1720.
	 */
	private class StickerMoveListener extends MoveGestureDetector.SimpleMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			mFocusX += d.x;
			mFocusY += d.y;
			if (mFocusX <= 0){
				mFocusX =0;
			}
			if (mFocusY <= 0){
				mFocusY =0;
			}
			if(mFocusX > screenWidth){
				mFocusX = screenWidth;
			}
			if (mFocusY > screenHeight-200){
				mFocusY = screenHeight-200;
			}
			return true;
		}
	}


	/**
	 * The delta is added and then alphaValue is set to 255, so each shove leaves alphaValue at
	 * 255.
	 */
	private class StickerAlphaListener extends ShoveGestureDetector.SimpleShoveGestureListener {
		@Override
		public boolean onShove(ShoveGestureDetector detector) {

			alphaValue +=detector.getDeltaY();
			alphaValue=255;

			return true;
		}
	}


	// Zooming preview image
	public class PreviewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 0.5f));

			previewMatrix.setScale(scaleFactor,scaleFactor);
			previewImageView.setImageMatrix(previewMatrix);

			return true;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		previewScaleDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Takes the clicked effect button and starts each case with prepareEffectBitmap, so every
	 * filter works on a fresh copy of currentBitmap and choosing a second filter replaces the
	 * first. The result is shown in faceImageView and stored in stickerBitmap. Afterwards the
	 * highlight moves from the old button to the clicked one; an unknown id returns without
	 * touching the highlight.
	 */
	public void setEffect(View v) {
		int id = v.getId();
		View selectedButton =null;
		switch (id) {

			case R.id.noeffect:
				// No filter: the working image is shown again as it is, and it also becomes the
				// bitmap that flip acts on.
				stickerBitmap = currentBitmap;
				prepareEffectBitmap();
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.noeffect);

				break;
			case R.id.effectimage1: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new SaturationSubfilter(2.3f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage1);
				break;
			}
			case R.id.effectimage2: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.7f, 0.0f, 1.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage2);
				break;
			}
			case R.id.effectimage3: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.2f, 0.2f, 0.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage3);
				break;
			}
			case R.id.effectimage4: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ContrastSubFilter(1.2f));

				filteredBitmap = chain.processFilter(filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage4);
				break;
			}
			case R.id.effectimage5: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new BrightnessSubFilter(30));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage5);
				break;
			}
			case R.id.effectimage6: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.4f, 1.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage6);
				break;
			}
			case R.id.effectimage7: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.5f, 0.5f, 0.5f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage7);
				break;
			}

			case R.id.effectimage8: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.1f, 1.0f, 0.8f));

				filteredBitmap = chain.processFilter(filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage8);
				break;
			}
			case R.id.effectimage9: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.3f, 0.5f, 0.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage9);
				break;
			}
			case R.id.effectimage10: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.8f, 0.0f, 0.5f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage10);
				break;
			}
			case R.id.effectimage11: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 1.0f, 0.5f, 0.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage11);
				break;
			}
			case R.id.effectimage12: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.0f, 1.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage12);
				break;
			}
			case R.id.effectimage14: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.3f, 0.0f, 0.8f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				stickerBitmap=filteredBitmap;
				faceImageView.setImageBitmap(filteredBitmap);

				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage14);
				break;
			}

			case R.id.effectimage16: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				// The tone curve passes through its end points unchanged and maps input level 100
				// to 159, lifting the mid-tones; it is applied to all channels through the first
				// array.
				Point pointarray1[]= new Point[]{
						new Point(0f, 0f),
						new Point(100f, 159f),
						new Point(255f, 255f)
				};
				chain.addSubFilter(new ToneCurveSubFilter(pointarray1, null, null, null));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				faceImageView.setImageBitmap(filteredBitmap);

				stickerBitmap=filteredBitmap;
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage16);
				break;
			}
			case R.id.effectimage17: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.8f, 0.0f, 0.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				faceImageView.setImageBitmap(filteredBitmap);

				stickerBitmap=filteredBitmap;
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage17);
				break;
			}
			case R.id.effectimage18: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.6f, 0.0f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				faceImageView.setImageBitmap(filteredBitmap);

				stickerBitmap=filteredBitmap;
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage18);
				break;
			}
			case R.id.effectimage19: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				// Same shape as effect 16 but steeper: input level 100 maps to 200, with 0 and 255
				// kept.
				Point pointarray2[]= new Point[]{
						new Point(0f, 0f),
						new Point(100f, 200f),
						new Point(255f, 255f)
				};
				chain.addSubFilter(new ToneCurveSubFilter(pointarray2,null, null, null));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				faceImageView.setImageBitmap(filteredBitmap);

				stickerBitmap=filteredBitmap;
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage19);
				break;
			}
			case R.id.effectimage20: {
				prepareEffectBitmap();
				Filter chain = new Filter();
				chain.addSubFilter(new SaturationSubfilter(4.3f));

				filteredBitmap = chain.processFilter( filterSourceBitmap);

				faceImageView.setImageBitmap(filteredBitmap);

				stickerBitmap=filteredBitmap;
				selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
				selectedButton = findViewById(R.id.effectimage20);
				break;
			}

			default:
				return;

		}
		// Each non-default case sets selectedButton from an id in this switch, and it must be an
		// ImageButton for this cast to succeed.
		selectedEffectButton = (ImageButton)selectedButton;
		selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
	}


	/**
	 * Keeps fragments and titles in two parallel lists, so index i gives both the page and its tab
	 * title. Every addFragment call must come before the adapter is set on the ViewPager, because
	 * the page count is read from the list size.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.titles.get(position);
		}

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int i) {
			return this.fragments.get(i);
		}

		public void addFragment(Fragment fragment, String title) {
			this.fragments.add(fragment);
			this.titles.add(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.adsEnabled=adFlag;
	}


	boolean adFlag =false;

	@Override
	protected void onDestroy() {

		if (sourceBitmap != null)
		{
			sourceBitmap.recycle();	// Free the bitmap
			sourceBitmap = null;
		}

		if (stickerBitmap != null)
		{
			stickerBitmap.recycle();	// Free the bitmap
			stickerBitmap = null;
		}

		if (filteredBitmap != null)	// If we have a filtered bitmap
		{
			filteredBitmap.recycle();	// Free the bitmap
			filteredBitmap = null;
		}

		if (filterSourceBitmap != null)	// If we have a filter source bitmap
		{
			filterSourceBitmap.recycle();	// Free the bitmap
			filterSourceBitmap = null;
		}


		if (currentBitmap != null)
		{
			currentBitmap.recycle();	// Free the bitmap
			currentBitmap = null;
		}

		if (originalBitmap != null)
		{
			originalBitmap.recycle();	// Free the bitmap
			originalBitmap = null;
		}

		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();	// Free the bitmap
			backgroundBitmap = null;
		}

		if (savedBitmap != null)
		{
			savedBitmap.recycle();	// Free the bitmap
			savedBitmap = null;
		}

		if (tempBitmap != null)
		{
			tempBitmap.recycle();	// Free the bitmap
			tempBitmap = null;
		}
		clearCache(this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();

		super.onDestroy();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case storagePermissionRequest: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED ) {
					// permission was granted
					Environment.getExternalStorageDirectory().canWrite();

				}
			}
		}
	}

}
