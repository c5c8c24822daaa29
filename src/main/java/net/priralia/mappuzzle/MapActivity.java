/*
 * Hosts a map jigsaw puzzle as an abstract Android activity whose screen holds a MapView, a
 * PieceGallery strip and optional AdMob banner and interstitial ads, while subclasses supply
 * colors, ad ids, the piece resource, scale and game name. onCreate clears the static piece set
 * and calls setupViews, which parses each PuzzlePiece from a raw CSV resource, builds the gallery
 * and layout and restores saved pieces. showGallery and hideGallery rerun setupViews to rebuild
 * the whole tree. Menu buttons, search and interstitial callbacks forward to mMapView and
 * mPieceGallery. The puzzle background is loaded lazily, first by caching its pixels in a
 * memory-mapped temp file and, after a failure, by decoding the PNG asset directly.
 */
package net.priralia.mappuzzle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Dimension;
import net.priralia.android.ui.GoogleMobileAdsHelper;

@SuppressLint("NewApi")
public abstract class MapActivity extends Activity
{
	/**
	 * Base label text size returned by getBaseTextSize; it is public, static and not final, so any
	 * code can change it for every activity at once.
	 */
	public static int STANDARD_TEXT_SIZE = 12;

	/**
	 * Gallery size before scaling; setupViews multiplies both values by the GALLERY_SCALES entry
	 * for the current resolution.
	 */
	public static final int STANDARD_GALLERY_WIDTH = 115;
	public static final int STANDARD_GALLERY_HEIGHT = 80;

	/**
	 * Indexed by ApplicationPanel.getResolution(), so it needs an entry for each value that method
	 * can return; an index outside 0 to 6 throws. Example: an entry of 2.5f gives a gallery 200
	 * high (80 × 2.5) and 288 wide (115 × 2.5 = 287.5, rounded up).
	 */
	protected static final float[] GALLERY_SCALES = new float[]
	{ 1,
	  1,
	  1,
	  1.5f,
	  2.5f,
	  3.5f,
	  2.5f
	};

	protected MapView mMapView;
	protected PieceGallery mPieceGallery;
	/**
	 * Shared by every instance; it holds all pieces parsed from getPieceResourceId(), is null
	 * until loadAllPieces runs, and is cleared in onCreate.
	 */
	protected static Vector<PuzzlePiece> gCompletePieceSet;
	/**
	 * Written by setupViews on each rebuild; the height is forced to 0 while the gallery is
	 * hidden, the width is not.
	 */
	public static int gScaledGalleryHeight = 0;
	public static int gScaledGalleryWidth = 0;
	/**
	 * Static, so the hidden or shown gallery state carries over to later activities in the same
	 * process.
	 */
	public static boolean gGalleryHidden = false;
	/**
	 * Once set by a failure in loadPuzzleBackgroundClassic, every later background load in the
	 * process skips the mapped-file path and goes to loadPuzzleBackgroundAlex.
	 */
	private static boolean gLoadBackgroundViaMapFailed = false;

	/**
	 * The ad view that is shown for AdMob ads
	 */
	private AdView mAdView;


	/**
	 * Created only when hasInterstitials() was true during setupViews; the methods that use it
	 * check hasInterstitials() first.
	 */
	private InterstitialAd mInterstitial;


	/**
	 * Held by this activity and recycled in onCreate, before each fresh mapped load, and in
	 * onDestroy.
	 */
	protected Bitmap mBackground;

	/**
	 * The root layout for the puzzle activity
	 */
	protected LinearLayout mRootLinearLayout;

	/**
	 * Requires setupViews to have created mMapView.
	 */
	public MapPanel getMapPanel()
	{
		return mMapView.getMapPanel();
	}

	public ColorFilter[] getColorSet()
	{
		return PuzzlePiece.COLOR_FILTERS_2014;
	}


	/**
	 * Window flags and the no-title feature are set before setupViews calls setContentView, since
	 * Android accepts requestWindowFeature only before content is added. A search intent that
	 * started the activity is handled only after setupViews, because doMySearch needs mMapView and
	 * mPieceGallery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		System.err.println("MapActivity.onCreate()");

		if (mBackground != null)
		{
			mBackground.recycle();
			mBackground = null;
		}
		super.onCreate(savedInstanceState);
		System.err.println("MapActivity.onCreate() Intent: " + getIntent());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Below Honeycomb the title bar is removed with a window feature; from Ice Cream Sandwich
		// on, hideActionBarIcon hides the action bar instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		hideActionBarIcon();


		// Get the intent, verify the action and get the query
		Intent intent = getIntent();


		// Volume keys then adjust the music stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Each new activity builds its own piece set, so that its pieces paint and scroll on it.
		gCompletePieceSet = null;
		setupViews();

		boolean isTestDevice = GoogleMobileAdsHelper.isTestDevice(this);

		if (isTestDevice)
		{
		}

		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}


	}

	/**
	 * Returns the static set, which is null before loadAllPieces and may be partly filled if
	 * parsing failed.
	 */
	public Vector<PuzzlePiece> getCompletePieceSet()
	{
		return gCompletePieceSet;
	}

	/**
	 * Hides the whole action bar, not only its icon, and only on Ice Cream Sandwich or later.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void hideActionBarIcon()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			ActionBar actionBar = getActionBar();

			actionBar.hide();
		}
	}

	/**
	 * Overridable; setupViews calls it after mMapView exists and the piece set is loaded, passing
	 * that set in.
	 */
	protected PieceGallery createPieceGallery(Vector<PuzzlePiece> activityPieces)
	{
		return new PieceGallery(this, mMapView, activityPieces, getGalleryPieceColor());
	}

	/**
	 * Builds or rebuilds the whole view tree; onCreate, showGallery and hideGallery call it, and
	 * each call makes a new MapView, PieceGallery, root layout, interstitial and banner while
	 * reusing the static piece set.
	 */
	protected void setupViews()
	{
		mMapView = new MapView(this, getPreferences(MODE_PRIVATE), getGameName());

		loadAllPieces();

		// Must follow loadAllPieces so the gallery receives the loaded set rather than null.
		mPieceGallery = createPieceGallery(gCompletePieceSet);
		mMapView.setPieceGallery(mPieceGallery);
		mPieceGallery.setSoundEffectsEnabled(mMapView.areSoundsEnabled());
		float galleryScaleForResolution = getGalleryScaleForResolution();
		// Sizes are computed before loadSavedPieces and the hidden check; see GALLERY_SCALES for a
		// worked value.
		gScaledGalleryHeight = Math.round(STANDARD_GALLERY_HEIGHT * galleryScaleForResolution);
		System.err.println("ScaledGalleryHeight is " + gScaledGalleryHeight);
		gScaledGalleryWidth = Math.round(STANDARD_GALLERY_WIDTH * galleryScaleForResolution);


		mMapView.loadSavedPieces(gCompletePieceSet, mPieceGallery);

		// Hiding collapses only the height, so createLinearLayout gives the top row zero height
		// while the width keeps its scaled value.
		if (gGalleryHidden)
		{
			gScaledGalleryHeight = 0;
		}

		doJigsawSplash();

		createLinearLayout(gScaledGalleryHeight, gScaledGalleryWidth);




		RelativeLayout myRelativeLayout = new RelativeLayout(this);
		// Ids 2 and 1 only need to be distinct within the RelativeLayout; the root layout is
		// placed ABOVE id 1, the banner.
		mRootLinearLayout.setId(2);
		RelativeLayout.LayoutParams mainRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams adviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		myRelativeLayout.setBackgroundColor(getPreferredBackgroundColor());


		// requestNewInterstitial starts loading at once so an ad may be ready by the time
		// showInterstitial is called.
		if (hasInterstitials())
		{
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(getInterstitialPublisherId());
			mInterstitial.setAdListener(new MapPuzzleInterstitialListener());
			requestNewInterstitial();
		}
		if (hasBannerAds())
		{
			// A rebuild for the gallery replaces the banner, so the old one is destroyed first.
			if (mAdView != null)
			{
				mAdView.destroy();
			}
			mAdView = new AdView(this);
			mAdView.setAdUnitId(getAdmobBannerPublisherId());
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setLayoutParams(adviewParams);
			// The banner is anchored to the bottom and the root layout is told to sit above it, so
			// the banner does not cover the puzzle.
			adviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mAdView.setId(1);
			myRelativeLayout.addView(mAdView, adviewParams);
			mainRelativeParams.addRule(RelativeLayout.ABOVE, mAdView.getId());

			AdRequest firstRequest = GoogleMobileAdsHelper.getAdrequest();

			mAdView.loadAd(firstRequest);

		}



		// Without banner ads mainRelativeParams carries no rule and the root layout fills the
		// whole screen.
		myRelativeLayout.addView(mRootLinearLayout,mainRelativeParams);

		// Replaces any earlier content, which is how showGallery and hideGallery swap in the
		// rebuilt tree.
		setContentView(myRelativeLayout);
	}



	/**
	 * Called after each closed, skipped or abandoned interstitial so the next one loads in the
	 * background; does nothing when the subclass has no interstitials.
	 */
	private void requestNewInterstitial()
	{
		if (hasInterstitials())
		{
			AdRequest interstitialRequest = GoogleMobileAdsHelper.getAdrequest();

			mInterstitial.loadAd(interstitialRequest);
		}
	}

	/**
	 * Reads getPieceResourceId() line by line and passes each line to PuzzlePiece.createFromCSV,
	 * so the set keeps the resource's line order.
	 */
	private void loadAllPieces()
	{
		// The piece set is static and loaded once per activity (onCreate clears it), one PuzzlePiece
		// per line of the raw resource. hideGallery and showGallery reuse it. After an exception,
		// the partly filled vector is kept and not reloaded by this activity, because it is no
		// longer null.
		if (gCompletePieceSet == null)
		{
			try
			{
				System.out.println("loadAllPieces()");
				gCompletePieceSet = new Vector<PuzzlePiece>();

				int rawPieceId = getPieceResourceId();

				InputStream in = getResources().openRawResource(rawPieceId);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String s;
				PuzzlePiece p;



				while ((s = br.readLine()) != null)
				{
					p = PuzzlePiece.createFromCSV(this, s);

					gCompletePieceSet.add(p);
				}
				br.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty hook for subclasses, called in setupViews after saved pieces are placed and before the
	 * layout is built.
	 */
	protected void doJigsawSplash()
	{

	}


	protected float getGalleryScaleForResolution()
	{
		System.err.println("The resolution is " + ApplicationPanel.getResolution());
		return GALLERY_SCALES[ApplicationPanel.getResolution()];
	}



	/**
	 * Refreshes ApplicationPanel's static resolution, then asks mMapView for the scaled
	 * "threelines.png", so mMapView must already exist; createLinearLayout treats a null icon as
	 * width 0.
	 */
	protected final Bitmap getMenuIcon()
	{
		getAssets();

		ApplicationPanel.determineResolutionStatic(this, null,false);

		return mMapView.getBitmapScaled("threelines.png");
	}


	/**
	 * Builds a bottom-aligned vertical column: a top row of scaledGalleryHeight holding the menu
	 * panel and then the gallery, a one-pixel strip in the gallery color, and a white area holding
	 * mMapView. mPieceGallery and mMapView must be created beforehand.
	 */
	protected void createLinearLayout(int scaledGalleryHeight, int scaledGalleryWidth)
	{
		Bitmap menuIcon = getMenuIcon();
		int menuIconWidth = 0;

		if (menuIcon != null)
		{
			menuIconWidth = menuIcon.getWidth();
		}

		// The menu panel is 2.8 times the icon width, truncated: a 40-pixel icon gives 112, and
		// with no icon the panel has width 0.
		int menuPanelWidth = (int) (menuIconWidth * 2.8f);



		LinearLayout.LayoutParams menuPanelParams = new LinearLayout.LayoutParams(menuPanelWidth, LinearLayout.LayoutParams.FILL_PARENT, 0f);
		// containerParams is shared by the root and the top row; the root's copy is replaced when
		// setupViews adds it to the RelativeLayout with mainRelativeParams.
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scaledGalleryHeight, 0f);
		LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0f);
		LinearLayout.LayoutParams bevelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1, 0f);
		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);

		mRootLinearLayout = new LinearLayout(this);
		mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mRootLinearLayout.setGravity(Gravity.BOTTOM);
		mRootLinearLayout.setBackgroundColor(getPreferredBackgroundColor());
		mRootLinearLayout.setLayoutParams(containerParams);

		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setBackgroundColor(getGalleryColor());
		topLayout.setLayoutParams(containerParams);
		topLayout.setGravity(Gravity.LEFT);
		mRootLinearLayout.addView(topLayout);

		LinearLayout ll = new LinearLayout(this);

		ll.setLayoutParams(menuPanelParams);
		ll.setGravity(Gravity.RIGHT);
		// getMenuIcon runs a second time here, loading the icon again for the panel view.
		ll.addView(new MenuPanelView(this,getMenuIcon()));
		topLayout.addView(ll);

		ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(getGalleryColor());
		ll.setLayoutParams(galleryParams);
		topLayout.addView(ll);
		ll.addView(mPieceGallery);


		ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(getGalleryColor());
		// The one-pixel height makes this row a thin separator between the gallery and the map.
		ll.setLayoutParams(bevelParams);
		mRootLinearLayout.addView(ll);


		ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(fillParams);

		mRootLinearLayout.addView(ll);

		ll.addView(mMapView);
	}

	/**
	 * This requires loadAllPieces to have run. The set is static and rebuilt by each new activity.
	 */
	public int getTotalPieceCount()
	{
		return gCompletePieceSet.size();
	}

	public abstract int getGalleryColor();


	public abstract int getGalleryPieceColor();

	/**
	 * Empty hook for subclasses.
	 */
	protected void selectImage()
	{
	}

	/**
	 * Rebuilds only when the state actually changes; MapPanel.gHasButton is set to the opposite of
	 * gallery visibility before setupViews rebuilds the views.
	 */
	public void showGallery()
	{
		if (gGalleryHidden)
		{
			gGalleryHidden = false;
			MapPanel.gHasButton = false;
			setupViews();
		}
	}

	/**
	 * Mirror of showGallery; the pieces are not read again from the resource, because the static
	 * set is already non-null.
	 */
	public void hideGallery()
	{
		if (!gGalleryHidden)
		{
			gGalleryHidden = true;
			MapPanel.gHasButton = true;
			setupViews();
		}
	}

	/**
	 * Resets both the map and the gallery, passing true where cleanLoosePieces passes false.
	 */
	protected void resetPuzzle()
	{
		mMapView.resetPuzzle(true);
		mPieceGallery.resetAll();
	}


	/**
	 * Does nothing in completed mode; otherwise resets with false, empties the gallery, then
	 * reapplies saved pieces from the full static set.
	 */
	protected void cleanLoosePieces()
	{
		// Do not allow in completed mode
		if (!getMapPanel().isPuzzleCompleteMode())
		{
			mMapView.resetPuzzle(false);
			mPieceGallery.resetAll();
			mMapView.loadSavedPieces(gCompletePieceSet, mPieceGallery);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		System.err.println("onSaveInstanceState() ");
		super.onSaveInstanceState(outstate);
	}

	public void onLoadInstanceState(Bundle outstate)
	{
		System.err.println("onLoadInstanceState() ");
		super.onSaveInstanceState(outstate);
	}

	/**
	 * Builds the in-game menu as an alert holding four buttons. The dialog is created before the
	 * listeners are attached because each listener dismisses it first and then runs its action;
	 * the positive button only closes it.
	 */
	public void showMenuViaAlert()
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Menu");

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		Button resetButton = new Button(this);
		resetButton.setText("Reset Puzzle");
		ll.addView(resetButton);


		Button soundsButton = new Button(this);
		soundsButton.setText("Toggle Sounds");
		ll.addView(soundsButton);


		Button cleanButton = new Button(this);
		cleanButton.setText("Clean Loose Pieces");
		ll.addView(cleanButton);

		Button highScoresButton = new Button(this);
		highScoresButton.setText("All-Time Fastest Times");
		ll.addView(highScoresButton);



		alertBuilder.setView(ll);

		alertBuilder.setPositiveButton("Back To Puzzle",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
		final AlertDialog alertDialog = alertBuilder.create();
		resetButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				resetPuzzle();
			}
		});

		soundsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				mMapView.toggleSoundEffects();
			}
		});

		cleanButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				cleanLoosePieces();
			}
		});

		highScoresButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				showHighScores();
			}
		});

		alertDialog.show();
	}



	/**
	 * Records the map's size before the system search UI appears, then lets Activity start the
	 * search.
	 */
	@Override
	public boolean onSearchRequested()
	{
		mMapView.setPreSearchSize();

		System.out.println("MAPPUZZLE: Search requested from Map View");
		return super.onSearchRequested();
	}


	/**
	 * Hands the query and the gallery to mMapView; requires setupViews to have run.
	 */
	public void doMySearch(String query)
	{
		System.out.println("MassMap Activity: User wants to search: " + query);
		mMapView.search(query, mPieceGallery);

	}

	/**
	 * Opens the all-time fastest times page for this game in whatever app handles ACTION_VIEW,
	 * appending "?action=getHighScorePage&scope=all-time&game=" plus the game name and
	 * "&duration=true" to HIGH_SCORE_URL.
	 */
	public void showHighScores()
	{
		String highScoreURL = ApplicationPanel.HIGH_SCORE_URL + "?action=getHighScorePage&scope=all-time&game=" + getGameName() + "&duration=true";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(highScoreURL));
		startActivity(i);
	}

	protected abstract String getGameName();





	/**
	 * The banner is paused before the activity pauses and, in onResume, resumed after it resumes,
	 * matching lifecycle order.
	 */
	@Override
	public void onPause()
	{
		if (mAdView != null)
		{
			mAdView.pause();
		}
		super.onPause();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		if (mAdView != null)
		{
			mAdView.resume();
		}



	}


	/**
	 * Frees the background bitmap and destroys the banner before the activity is torn down.
	 */
	@Override
	public void onDestroy()
	{
		if (mBackground != null)
		{
			mBackground.recycle();
			mBackground = null;
		}

		if (mAdView != null)
		{
			mAdView.destroy();
		}
		super.onDestroy();
	}


	/**
	 * Subclasses decide which ads exist; setupViews checks hasBannerAds and hasInterstitials on
	 * every rebuild.
	 */
	public abstract String getAdmobBannerPublisherId();
	public abstract String getInterstitialPublisherId();
	public abstract boolean hasBannerAds();
	public abstract boolean hasInterstitials();

	/**
	 * Does nothing for subclasses without interstitials.
	 */
	public void showInterstitial()
	{
		if (hasInterstitials())
		{
			showAdMobInterstitial();
		}
	}

	/**
	 * If no ad is ready, the map is told at once that the interstitial is finished and another
	 * load starts, so play continues without an ad; when one is shown, doneWithInterstitial runs
	 * from the listener once it closes or the user leaves the app.
	 */
	private void showAdMobInterstitial()
	{
		if (mInterstitial.isLoaded())
		{
			mInterstitial.show();
		}
		else
		{
			System.err.println(":Ads: Interstitial not loaded, so call doneWithInterstitial");
			mMapView.doneWithInterstitial();
			requestNewInterstitial();
		}
	}


	/**
	 * Closing and leaving the application both end the interstitial for the map and preload the
	 * next. A load failure is only logged, so no new request is made until showAdMobInterstitial
	 * finds nothing loaded.
	 */
	private class MapPuzzleInterstitialListener extends AdListener
	{
		/**
		 * Called when the interstitial is closed.
		 */
		@Override
		public void onAdClosed()
		{
			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdClosed()");
			mMapView.doneWithInterstitial();
			requestNewInterstitial();
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			System.err.println(":Ads: Ad Failed to Load! Error Code: " + errorCode + " : " + GoogleMobileAdsHelper.getErrorMessage(errorCode));
		}

		@Override
		public void onAdLeftApplication()
		{
			// Code to be executed when the user has left the app.
			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdLeftApplication()");
			mMapView.doneWithInterstitial();
			requestNewInterstitial();
		}

		@Override
		public void onAdLoaded()
		{

			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdLoaded called. Probably a pre-loaded ad that will be ready");

		}

		@Override
		public void onAdOpened()
		{
			String className = this.getClass().getName();
			System.err.println(className + ":Ads:  onAdOpened called.");
			super.onAdOpened();
		}


	}

	/**
	 * Keeps the gallery's sound setting in step with the map's; setupViews does the same on each
	 * rebuild.
	 */
	public void setGallerySounds()
	{
		mPieceGallery.setSoundEffectsEnabled(mMapView.areSoundsEnabled());

	}

	public String getScalePathForResolution(float scale)
	{
		return MapPanel.getScalePathForResolution(scale);
	}

	public float getBaseTextSize()
	{
		return STANDARD_TEXT_SIZE;
	}

	public boolean isLabelTextBold()
	{
		return false;
	}

	/**
	 * Reads the map's background, not mBackground.
	 */
	public Bitmap getPuzzleBackground()
	{
		return mMapView.getPuzzleBackground();
	}

	/**
	 * Decodes the JPEG variant of the background as a mutable RGB_565 bitmap into mBackground,
	 * from the folder chosen by the subclass scale. Any exception is printed and swallowed.
	 */
	public void loadBackground2017()
	{
		try
		{


			AssetManager am = this.getAssets();

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inMutable =true;


			String scalePath = getScalePathForResolution(getScaleForResolution());

			InputStream in = am.open(scalePath + "puzzlebackground.jpg");
			mBackground = BitmapFactory.decodeStream(in, null, options);
			in.close();

			System.err.println("DEV Bitmap. The mutable of mBackground is  "+mBackground.isMutable()+" byteCount:"+mBackground.getByteCount()+" config is "+mBackground.getConfig() );

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes a mutable copy by writing imgIn's pixels to a memory-mapped temp.tmp in external
	 * storage, recycling the source, then reading the pixels into a new bitmap of the same size
	 * and config. After success the source is recycled, so callers must use only the return value.
	 */
	public static Bitmap convertToMutableA(Bitmap imgIn)
	{
		try
		{
			//this is the file going to use temporally to save the bytes.
			// This file will not be a image, it will store the raw image data.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

			//Open an RandomAccessFile
			//Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
			//into AndroidManifest.xml file
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

			// get the width and height of the source bitmap.
			int width = imgIn.getWidth();
			int height = imgIn.getHeight();
			Bitmap.Config type = imgIn.getConfig();

			//Copy the byte to the file
			FileChannel channel = randomAccessFile.getChannel();
			// The mapped region is getRowBytes() × height bytes, exactly the pixel data: rows of
			// 2000 bytes and a height of 800 need 1,600,000 bytes.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
			imgIn.copyPixelsToBuffer(map);
			//recycle the source bitmap, this will be no longer used.
			imgIn.recycle();
			System.gc();// try to force the bytes from the imgIn to be released

			//Create a new bitmap to load the bitmap again. Probably the memory will be available.
			imgIn = Bitmap.createBitmap(width, height, type);
			// Rewinds the buffer, because copyPixelsToBuffer left its position at the end of the
			// written pixels.
			map.position(0);
			//load it back from temporary
			imgIn.copyPixelsFromBuffer(map);
			//close the temporary file and channel , then delete that also
			channel.close();
			randomAccessFile.close();

			// delete the temp file
			file.delete();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.err.println("DEV Bitmap. About to return an image: "+imgIn.isMutable());

		// return the mutable bitmap
		return imgIn;

	}

	/**
	 * Asks the decoder for a mutable bitmap where that option exists and falls back to
	 * convertToMutable otherwise; the result is null if that conversion fails.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Bitmap decodeMutableBitmapFromResourceId(Context context, int bitmapResId) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bitmapOptions.inMutable = true;
		}
		// Load the bitmap from resource ID
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				bitmapResId, bitmapOptions);

		if (!bitmap.isMutable())
		{
			bitmap = convertToMutable(context,bitmap);
		}

		return bitmap;
	}

	/**
	 * Same file round trip as convertToMutableA, but with a unique temp file in the app cache dir,
	 * a separate output bitmap, and a finally block that deletes the file on every path. Returns
	 * null on any exception; imgIn is recycled once its pixels are in the file.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
		int width = imgIn.getWidth();
		int height = imgIn.getHeight();
		Bitmap.Config type = imgIn.getConfig();

		File outputFile = null;
		File outputDir = context.getCacheDir();

		try {
			outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);

			// Ensure that the file is cleaned up anyway
			outputFile.deleteOnExit();

			//Open an RandomAccessFile using the output file.
			RandomAccessFile randomAccessFile = new RandomAccessFile(outputFile, "rw");

			//Copy the byte to the file
			FileChannel channel = randomAccessFile.getChannel();
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
			imgIn.copyPixelsToBuffer(map);
			//recycle the source bitmap, this will be no longer used.
			imgIn.recycle();

			//Create a new bitmap to load the bitmap again. Probably the memory will be available.
			Bitmap imgOut = Bitmap.createBitmap(width, height, type);
			map.position(0);
			//load it back from temporary
			imgOut.copyPixelsFromBuffer(map);
			//close the temporary file and channel , then delete that also
			channel.close();
			randomAccessFile.close();

			return imgOut;

		} catch (Exception e) {
			System.err.println("DEV Exception: "+ e.getMessage());
			e.printStackTrace();
		}
		finally {
			// Clean up the temp file
			if (outputFile != null) {
				outputFile.delete();
			}
		}

		return null;
	}



	/**
	 * Entry point used by getBackgroundImage; it delegates to the mapped-file path.
	 */
	public void loadPuzzleBackground()
	{
		loadPuzzleBackgroundClassic();
	}

	/**
	 * The first load decodes the PNG and caches its raw pixels in a mapped file through
	 * cacheBackgroundToMap, using that buffer directly; later loads remap the cached file with the
	 * stored length and dimensions. The bitmap is rebuilt as ARGB_4444 from raw bytes, so the
	 * cached pixels must be in that layout.
	 */
	public void loadPuzzleBackgroundClassic()
	{
		System.err.println("DEV loadPuzzleBackground() , gLoadBackgroundViaMapFailed = "+gLoadBackgroundViaMapFailed);

		// After one failure anywhere in the process the mapped path is not tried again.
		if (gLoadBackgroundViaMapFailed)
		{
			System.err.println("DEV Need to call loadPuzzleBackgroundAlex");
			loadPuzzleBackgroundAlex();
		}
		else
		{

			if (mBackground != null)
			{
				System.err.println("DEV mBackground is not null here : ");
				mBackground.recycle();
				mBackground = null;
			}

			try
			{
				System.err.println("About to load the map via a MappedByteBuffer");
				MappedByteBuffer bb = null;
				FileChannel fileChannel = null;
				RandomAccessFile randomAccessFile = null;
				// cacheBackgroundToMap runs only when no cache file is recorded; if it fails, bb
				// stays null and the block below tries to remap whatever file is recorded, and any
				// exception there lands in the catch.
				if (mCachedBackgroundFile == null)
				{
					bb = cacheBackgroundToMap();
				}

				if (bb == null)
				{
					randomAccessFile = new RandomAccessFile(mCachedBackgroundFile, "rw");
					fileChannel = randomAccessFile.getChannel();
					bb = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, mBackgroundMapSize);
				}


				// Dimensions come from mBackgroundSize, which cacheBackgroundToMap sets alongside
				// the cache file.
				mBackground = Bitmap.createBitmap(mBackgroundSize.getWidth(),mBackgroundSize.getHeight(),Bitmap.Config.ARGB_4444);

				// Position 0 so every pixel is read, whether the buffer was just written by
				// caching or freshly mapped.
				bb.position(0);
				mBackground.copyPixelsFromBuffer(bb);

				// close the streams
				if (fileChannel != null)
				{
					fileChannel.close();
				}

				if (randomAccessFile != null)
				{
					randomAccessFile.close();
				}

			}
			catch (Exception e)
			{
				// The flag is static, so all later loads in this process use the decode path.
				gLoadBackgroundViaMapFailed = true;
				loadPuzzleBackgroundAlex();



			}
			System.err.println("The puzzle background width: " + mBackground.getWidth());
		}

	}

	/**
	 * Non-MDPI resolutions go to loadPuzzleBackgroundOther. For MDPI it creates a blank ARGB_4444
	 * bitmap sized from a bounds-only decode when none exists, clears it to transparent and draws
	 * the decoded PNG at the origin numSegments times, here once.
	 */
	@SuppressLint("NewApi")
	public void loadPuzzleBackgroundAlex()
	{
		if (ApplicationPanel.getResolution() != ApplicationPanel.RESOLUTION_MDPI)
		{
			loadPuzzleBackgroundOther();
		}
		else
		{


		try {
			int numSegments = 1;

			AssetManager am = this.getAssets();
			String scalePath = getScalePathForResolution(getScaleForResolution());

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			// A 4 KB scratch buffer for the decoder to use while decoding with these options.
			options.inTempStorage = new byte[4 * 1024];

			if (mBackground == null)
			{
				// Only measure the image; decoding with inJustDecodeBounds yields no bitmap
				BitmapFactory.Options justbounds = new BitmapFactory.Options();
				justbounds.inJustDecodeBounds = true;


				InputStream in = am.open(scalePath + "puzzlebackground.png");
				BitmapFactory.decodeStream(in, null, justbounds);
				in.close();

				mBackground = Bitmap.createBitmap(justbounds.outWidth, justbounds.outHeight, Bitmap.Config.ARGB_4444);

			}




			Canvas bitmapCanvas = new Canvas(mBackground);
			int transparentColor = Color.argb(0, 0, 0, 0);
			// Clearing to fully transparent wipes any pixels left in a reused mBackground.
			bitmapCanvas.drawColor(transparentColor);

			Bitmap b;
			for (int segment = 0; segment < numSegments; segment++)
			{
				InputStream in = am.open(scalePath + "puzzlebackground" + ".png");
				b = BitmapFactory.decodeStream(in, null, options);
				in.close();
				bitmapCanvas.drawBitmap(b,0,0,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}




	/**
	 * Decodes the PNG once, creates mBackground from its size if needed, fills it with the
	 * subclass's preferred background color and draws the image on top, so transparent parts of
	 * the PNG show that color.
	 */
	@SuppressLint("NewApi")
	public void loadPuzzleBackgroundOther()
	{
		try
		{
			AssetManager am = this.getAssets();
			String scalePath = getScalePathForResolution(getScaleForResolution());

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inTempStorage = new byte[4 * 1024];


			InputStream in = am.open(scalePath + "puzzlebackground.png");
			Bitmap tempbg = BitmapFactory.decodeStream(in, null, options);
			in.close();


			if (mBackground == null)
			{
				mBackground = Bitmap.createBitmap(tempbg.getWidth(), tempbg.getHeight(), Bitmap.Config.ARGB_4444);
			}
			Canvas bitmapCanvas = new Canvas(mBackground);
			bitmapCanvas.drawColor(getPreferredBackgroundColor());


			bitmapCanvas.drawBitmap(tempbg,0,0,null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	/**
	 * Loads the background on first use and returns the held bitmap afterwards.
	 */
	public Bitmap getBackgroundImage()
	{
		if (mBackground == null)
		{
			loadPuzzleBackground();
		}
		return mBackground;
	}



	public abstract float getScaleForResolution();

	public abstract Point getInitialOffset();

	public abstract int getPreferredBackgroundColor();

	public abstract int getLockId();

	public abstract int getPieceResourceId();

	/**
	 * Requires the piece set to be loaded; unlocks every piece in the static set shared by all
	 * instances.
	 */
	public void unlockAllPieces()
	{
		for (int i = 0; i < gCompletePieceSet.size(); i++)
		{
			gCompletePieceSet.get(i).unlock();
		}
	}


	public void handleMenu()
	{
		showMenuViaAlert();
	}

	/**
	 * Chooses the asset folder for the given density constant and decodes path from it; any other
	 * value falls back to "hdpi_assets/". Example: RESOLUTION_LDPI reads "ldpi_assets/" + path.
	 */
	protected Bitmap getBitmap(String path, int screenDensity)
	{
		return screenDensity == ApplicationPanel.RESOLUTION_HDPI ?
				(getAssetPathBitmap(path, "hdpi_assets/")) :
				(screenDensity == ApplicationPanel.RESOLUTION_XHDPI) ?
						(getAssetPathBitmap(path, "nexus_bitmaps/")) :
						(screenDensity == ApplicationPanel.RESOLUTION_HTC_ONE) ?
								(getAssetPathBitmap(path, "htc_one_bitmaps/")) :
								(screenDensity == ApplicationPanel.RESOLUTION_QUAD_HD) ?
										(getAssetPathBitmap(path, "quad_hd_bitmaps/")) :
										(screenDensity == ApplicationPanel.RESOLUTION_NEXUS_10) ?
												(getAssetPathBitmap(path, "nexus_10_bitmaps/")) :
												(screenDensity == ApplicationPanel.RESOLUTION_LDPI) ?
														(getAssetPathBitmap(path, "ldpi_assets/")) :
														(screenDensity == ApplicationPanel.RESOLUTION_MDPI) ?
																(getAssetPathBitmap(path, "mdpi_assets/")) :
																(getAssetPathBitmap(path, "hdpi_assets/"));
	}
	/**
	 * Returns null for a null or blank path and for any decode failure, errors included, since
	 * Throwable is caught; assetPath must end with a slash because it is concatenated directly.
	 */
	public Bitmap getAssetPathBitmap(String path, String assetPath)
	{
		Bitmap b = null;
		if (path != null && !path.trim().equals(""))
		{

			AssetManager am = this.getAssets();
			String filename = assetPath + path;
			b = null;
			try
			{

				BitmapFactory.Options options = new BitmapFactory.Options();
				InputStream in = am.open(filename);
				b = BitmapFactory.decodeStream(in, null, options);
				in.close();

			} catch (Throwable t)
			{
				t.printStackTrace();

			}

		}
		return b;
	}

	/**
	 * Set by cacheBackgroundToMap and read by loadPuzzleBackgroundClassic to remap the cached
	 * pixels: the temp file, the image dimensions and the byte length of the mapping.
	 */
	private File mCachedBackgroundFile;
	private Dimension mBackgroundSize;
	private long mBackgroundMapSize = 0;

	/**
	 * Decodes the background PNG as ARGB_4444, records its size, copies its raw pixels into a
	 * mapped region of a new temp file in the cache dir and recycles the decoded bitmap. Returns
	 * the mapped buffer, which stays valid after the channel closes, or null on any exception.
	 */
	public MappedByteBuffer cacheBackgroundToMap()
	{
		System.err.println("DEV cacheBackgroundToMap()");

		MappedByteBuffer bb = null;
		try
		{
			System.err.println("DEV cacheBackgroundToMap(), in try");

			AssetManager am = this.getAssets();

			System.err.println("DEV cacheBackgroundToMap(), assets retrieved");
			String scalePath = getScalePathForResolution(getScaleForResolution());
			System.err.println("DEV cacheBackgroundToMap(), scalePath is "+scalePath);
			System.err.println("DEV cacheBackgroundToMap(), Resolution value is "+ApplicationPanel.getResolution());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inTempStorage = new byte[4 * 1024];


			InputStream in = am.open(scalePath + "puzzlebackground.png");
			Bitmap imgIn = BitmapFactory.decodeStream(in, null, options);
			in.close();

			System.err.println("Img In is " + imgIn.getWidth());
			// get the width and height of the source bitmap.
			int width = imgIn.getWidth();
			int height = imgIn.getHeight();
			mBackgroundSize = new Dimension(width,height);
			imgIn.getConfig();

			File outputFile = null;
			File outputDir = this.getCacheDir();


			// The prefix is the current time in milliseconds; a null suffix gives the file a .tmp
			// ending.
			outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);

			// Remove the cache file when the VM exits
			outputFile.deleteOnExit();

			mCachedBackgroundFile = outputFile;

			//Copy the raw pixels to the file
			RandomAccessFile randomAccessFile = new RandomAccessFile(mCachedBackgroundFile, "rw");
			FileChannel channel = randomAccessFile.getChannel();
			// The int product is stored in a long; rows of 2000 bytes and a height of 800 give
			// 1,600,000 bytes, the same length loadPuzzleBackgroundClassic maps later.
			mBackgroundMapSize = imgIn.getRowBytes() * height;
			bb = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);


			imgIn.copyPixelsToBuffer(bb);


			//recycle the source bitmap, this will be no longer used.
			imgIn.recycle();

			if (channel != null)
				channel.close();
			if (randomAccessFile != null)
				randomAccessFile.close();


		}
		catch (Exception e)
		{
			e.printStackTrace();
			bb = null;
		}

		return bb;
	}


}
