/*
 * Hosts the native skate game in one activity and connects it to Android, billing, push
 * registration, analytics, ads and GameCircle services. onCreate wires up the view, the audio
 * thread, the download manager and the purchase manager, then starts billing one second later on
 * the UI thread. Work meant for the native game is not run directly: UI handlers, download threads
 * and service callbacks add ProcessingInterface items to the static processingQueue, and
 * processQueue runs them on whatever thread drains it. onCreate, onStart, onResume, onPause,
 * onStop and onDestroy each run the matching ...SkateActivity method first and then pass the event
 * to Kiwi. Dialogs are shown by id through showDialog, with their text staged in mDialogMessage
 * before the show runs on the UI thread. The game resumes only when the state is RESUMED and the
 * window has focus, whichever of those arrives last.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.android.Kiwi;
import com.amazon.device.ads.AdRegistration;
import com.fusepowered.fuseapi.FuseAPI;
import com.google.android.gcm.GCMRegistrar;
import com.briderex.sys.Input;
import com.briderex.sys.XSysAudioStreamer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements SensorEventListener so it can register itself for accelerometer updates in onResume
 * and unregister itself in onPause.
 */
public class SkateActivity extends Activity implements SensorEventListener 
{
    /**
     * onCreate picks this key when isFreemiumVersion is true and the premium key below otherwise,
     * and passes it to FuseAPI.startSession.
     */
    private static final String FUSE_API_KEY = "YOUR_FUSE_API_KEY";
    private static final String FUSE_API_KEY_PREMIUM = "YOUR_FUSE_API_KEY_PREMIUM";
    /**
     * Given to AdRegistration.setAppKey in onCreate, before registerApp is called with the
     * application context.
     */
    private static final String AMAZON_ADS_KEY = "YOUR_AMAZON_ADS_APP_KEY";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Appended to the preference keys install_ver_ and review_ver_, so the install and review
	 * timestamps are kept per value; with "1" the keys are install_ver_1 and review_ver_1.
	 */
	private static final String VERSION_ID = "1";
	
	/**
	 * askForRating converts this to milliseconds in long arithmetic: 3 * 86400 * 1000 =
	 * 259,200,000 ms after the stored install time.
	 */
	private static final int REVIEW_TIME_DAYS = 3;		// time to wait before showing the review bribe
	/**
	 * askForRatingOrBribe compares elapsed time against this in int arithmetic: 4*24*60*60*1000 =
	 * 345,600,000, which fits in an int.
	 */
	private static final int BRIBE_TIME_DAYS = 4;		// time to wait before showing the bribe
	/**
	 * showInviteFriendsReminder uses it twice, as the minimum age since install and as the minimum
	 * gap between reminders: 2 * 86400 * 1000 = 172,800,000 ms.
	 */
	private static final int INVITE_REMINDER_TIME_DAYS = 2;
	
	private static final int DAILY_PLAY_REWARD_THRESHOLD = 5;
	
	/**
	 * Boolean preference written as true when OK is pressed in the createFacebookBribeDialog
	 * dialog; once it is set, askForRatingOrBribe no longer shows that dialog.
	 */
	private static final String FACEBOOK_PREF = "ClickedFacebook";
	private static final String PINTEREST_PREF = "ClickedPinterest";
	private static final String TWITTER_PREF = "ClickedTwitter";
	
	/**
	 * Set in onCreateSkateActivity; because it is static it outlives an instance while the process
	 * lives, so a non-null value on entry marks a re-creation. Static helpers such as
	 * getPropertyValue, and isTabletDevice, read resources through it, so they need onCreate to
	 * have run.
	 */
	public static SkateActivity sActivity = null;
	/**
	 * Hand-off from UI, download and service callback threads to whoever calls processQueue; the
	 * concurrent queue lets producers add while the consumer removes.
	 */
	public static ConcurrentLinkedQueue<ProcessingInterface> processingQueue;
	/**
	 * Absolute path of the app's private files directory, given to SkateDownloadManager as its
	 * base.
	 */
	private static String sFilesDir;
	
	/**
	 * Ids passed to showDialog; onCreateDialogSkateActivity maps each to a builder, and
	 * onPrepareDialog refreshes the message for every id except DIALOG_ORDER_FAILED and
	 * DIALOG_IAP.
	 */
	public static final int DIALOG_OK_CANCEL = 1;  	
	public static final int DIALOG_ORDER_FAILED = 2;  	
	public static final int DIALOG_DELETE_GAME = 3;
	public static final int DIALOG_QUIT_GAME = 4;
	public static final int DIALOG_QUIT_APP = 5;
	public static final int DIALOG_GENERIC = 6;
	public static final int DIALOG_RATE_APP = 7;
	public static final int DIALOG_IAP = 8;
	public static final int DIALOG_ACTIVITY = 9;
	public static final int DIALOG_INSUFFICIENT_TOKENS = 10;
	public static final int DIALOG_ADCOLONY_OPTION = 11;
	public static final int DIALOG_GENERIC_2_BUTTONS = 12;
	public static final int DIALOG_INVITE_FRIENDS = 13;
	public static final int DIALOG_FACEBOOK_BRIBE = 14;
	
	public boolean mInterstitialAdDisplayed = false;
	
	private SkateProgressDialog m_loading_dialog;		// the loading dialog
	/**
	 * displayActivityDialog dismisses the previous one before replacing it, and onPause dismisses
	 * both this and the loading dialog; the references are never cleared.
	 */
	private SkateProgressDialog m_progress_dialog;		// the activity dialog
	
	/**
	 * Set inside the UI runnables that show each dialog, so each appears at most once per activity
	 * instance; neither flag is persisted.
	 */
	private boolean showedFacebookBribe = false;
	private boolean showedReviewBribe = false;
	
	/**
	 * mUsingController is only ever set to true, when Input handles a key from a DPAD-source
	 * device; mUsingRemoteControl is reassigned on every such handled key.
	 */
	private boolean mUsingController = false;
	private boolean mUsingRemoteControl = false;
	
	/**
	 * Written by the download thread in downloadGameSave and read by serverFileWasOlder; it holds
	 * the outcome of the most recent download only.
	 */
	private SkateDownloadManager mDownloadManager;
	private SkateDownloadManager.DownloadResult mLastDownloadResult;
	
	/**
	 * Fetched in onCreate; onResume registers for the default accelerometer and onPause
	 * unregisters the same sensor.
	 */
	SensorManager sensorManager = null;
	
	/**
	 * The game's SkateView from the layout; its post and postDelayed calls are used to run billing
	 * start and the GameCircle overlays on the UI thread.
	 */
	SkateView mOrderUpView;
	SkatePurchaseManager purchaseManager = null;
	
	/**
	 * Text for the next showDialog call, read on the UI thread by onCreateDialogSkateActivity and
	 * onPrepareDialog, so callers assign it before or inside the runnable that shows the dialog.
	 */
	private String mDialogMessage;
	private String mDialogButton1;
	private String mDialogButton2;
	
	/**
	 * Starts as STARTUP and only turns RESUMED from PAUSED, so the first onResume after creation
	 * never calls resumeGame; only a resume that follows a pause does.
	 */
	private ActivityState mActivityState = ActivityState.STARTUP;
	/**
	 * Set true in onStart and updated by onWindowFocusChanged; paired with mActivityState to gate
	 * resumeGame.
	 */
	private boolean mHasFocus = false;
	private int mActivityIndicatorCount = 1;
	private ProgressBar mActivityProgressBar;
	
	private FrameLayout mSplashScreenSVS = null;
	/**
	 * Counts destroySplashScreen calls; only the call that brings it to 1 hides the splash view.
	 */
	private int mSplashScreenCount = 0;
	
	private String mPopupURL;
	private View mEventPopupView;
	/**
	 * Stored by setScreenScaleX and setScreenScaleY and returned by the getters; 1.0 means
	 * unscaled until a setter runs.
	 */
	private float mScreenScaleX = 1.0f;
	private float mScreenScaleY = 1.0f;
	
	/**
	 * mAdInProgress is set by displayAdColonyOption and cleared on resume, by cancelling that
	 * dialog and by each show...Video or Offers call; mIAPInProgress follows
	 * setProcessingRequestPurchase.
	 */
	private boolean mAdInProgress = false;
	private boolean mIAPInProgress = false;
	
	private View mInboxLayout;
	private ListView mInboxListView;
	
	private int mCurrentCurrency;
	/**
	 * Audio thread: created in onCreate, stopped and nulled in onPause and onDestroy, and created
	 * again by resumeGame when null.
	 */
	private SkateAudio mAudio = null;
	
	private FacebookController mFacebook;
	
	private static final byte[] SALT = new byte[]
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	static boolean retrievedGameDataMap = false;

	/**
	 * Lifecycle phase used together with mHasFocus to decide when resumeGame may run.
	 */
	private enum ActivityState
	{
		STARTUP,
		PAUSED,
		RESUMED
	}
	
	/**
	 * Called from onCreate before Kiwi.onCreate. Builds the activity in order: static pointers,
	 * layout, optional Facebook controller, ads, splash, download manager, push registration,
	 * audio thread, analytics session and purchase manager, with billing started a second later.
	 */
	public void onCreateSkateActivity(Bundle savedInstanceState) 
	{
		// A non-null sActivity here means an earlier instance ran in this process, so the splash
		// image was already shown and sized.
		boolean firstTimeCreated = true;
		
		// check whether this is the first creation
		if (sActivity != null) 
			firstTimeCreated = false;
		
		super.onCreate(savedInstanceState);
		
		// Register the orientation sensor manager
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		// Used only to size the splash image from the display height.
		Display display = getWindowManager().getDefaultDisplay();
		
		// lock the orientation to sensor landscape
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    }
		
		// A new empty queue on each onCreate, so items still queued by an earlier instance are
		// discarded.
		processingQueue = new ConcurrentLinkedQueue<ProcessingInterface>();
		
		sFilesDir = getFilesDir().getAbsolutePath();
		// Must be set before isTabletDevice and any getPropertyValue call below, because both read
		// resources through sActivity.
		sActivity = this;
		isTabletDevice();

		// The layout must be set before the findViewById calls that follow.
		setContentView(R.layout.endlessskater);

		// lets the view reach the activity
		SkateView.sActivity = this;
		
		// The Facebook controller is created only when the build is not Amazon or is freemium;
		// onResume and onActivityResultSkateActivity check mFacebook for null before use.
		if (!isAmazonBuild() || isFreemiumVersion())
		{
			mFacebook = new FacebookController();
	
			// Static back-pointer assigned before Create(this) runs.
			FacebookController.sActivity = this;
			mFacebook.Create(this);
		}
		
		// Amazon ads
		AdRegistration.setAppKey(AMAZON_ADS_KEY);
        AdRegistration.registerApp(getApplicationContext());
		
		// hide the activity progress bar
		mActivityProgressBar = (ProgressBar)findViewById(R.id.skate_activity_progress_bar);
		// Stays hidden until showActivityIndicator(true) is called.
		mActivityProgressBar.setVisibility(View.GONE);
		
		mOrderUpView = (SkateView)findViewById(R.id.skate_view);
		mInboxLayout = findViewById(R.id.modal_overlay_container);

		// size the splash screen on first creation, hide it otherwise
		mSplashScreenSVS = (FrameLayout)findViewById(R.id.splashscreen_svs);
		// On first creation the splash image is made square from the display height; a display
		// reporting height 720 gets a 720×720 image.
		if(firstTimeCreated)
		{
			// hard-coding to say 1:1
			ImageView svs_image = (ImageView)mSplashScreenSVS.findViewById(R.id.svs_image);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)svs_image.getLayoutParams();
			params.width = display.getHeight();
			params.height = display.getHeight();
			svs_image.setLayoutParams(params);
		}
		else
		{
			// already showing from when first created
			mSplashScreenSVS.setVisibility(View.GONE);
		}

		// Needs sFilesDir, which is set above.
		mDownloadManager = new SkateDownloadManager(sFilesDir);
		
		// GCM setup (if needed)
		if (!isAmazonBuild())
		{
			// Skipped for Amazon builds. An empty registration id means the device was never
			// registered, so register is called; otherwise the server side is checked and
			// registration redone if GCMIntentService reports it missing. GCMRegistrar.checkDevice
			// throws UnsupportedOperationException on devices that cannot use GCM, caught below so
			// startup continues.
			try
			{
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				if (regId.equals(""))
				{
					// Automatically registers application on startup.
					System.out.println("GCM - not registered");
					GCMRegistrar.register(this, "YOUR_GCM_PROJECT_NUMBER");
				} else
				{
					// Device is already registered on GCM, check server.
					if (GCMIntentService.isRegisteredOnServer(this, regId))
					{
						// Skips registration.
						System.out.println("GCM - Already registered");
					} else
					{
						// Try to register again.
						GCMIntentService.serverRegister(this, regId);
					}
				}
			} catch (UnsupportedOperationException e)
			{
				System.out.println("GCM - UnsupportedOperationException " + e);
			}
	
			// Assigned only on non-Amazon builds, after the registration attempt, whether or not
			// it succeeded.
			GCMIntentService.sActivity = this;
		}

		// Same priority as the thread resumeGame creates after a pause.
		mAudio = new SkateAudio(Thread.MAX_PRIORITY);
		mAudio.start();
		
		// The session starts with the key chosen by build type before the API is initialized;
		// onRestart initializes it again.
		FuseAPI.startSession(isFreemiumVersion() ? FUSE_API_KEY : FUSE_API_KEY_PREMIUM, this, getApplicationContext(), null);
		FuseAPI.initializeFuseAPI(this, getApplicationContext());

		// The billing backend is chosen by the amazon property; both managers are obtained through
		// getInstance.
		if (isAmazonBuild())
		{
			purchaseManager = SkateAmazonIAPManager.getInstance();
		} else
		{
			purchaseManager = SkateIABManager.getInstance();
		}
		
		// start the billing after a delay
		mOrderUpView.postDelayed(
				new Runnable() 
				{
					@Override
					public void run() 
					{
							// Runs on the UI thread about one second after posting;
							// purchaseManager is already assigned because the post comes after the
							// choice above.
							purchaseManager.initializeBilling(sActivity);
					}
				}, 1000);  // 1 second
	}

	/**
	 * Restarts the audio thread if onPause stopped it, then queues the stream and native resume
	 * for the processQueue consumer instead of calling native code on the UI thread. onResume and
	 * onWindowFocusChanged can both call it in one resume, each adding its own item.
	 */
	public void resumeGame()
	{
		System.out.println("AL-> resumeGame()");
		if (mAudio == null)
		{
			mAudio = new SkateAudio(Thread.MAX_PRIORITY);
			mAudio.start();
		}
		
		processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process() 
			{
				// Audio streams resume before the native game resumes.
				XSysAudioStreamer.getStreamer().resumeAll();
				SkateJNILib.resume();
			}
		});
	}
	
	/**
	 * Called from onResume before Kiwi.onResume.
	 */
	protected void onResumeSkateActivity()
	{
		super.onResume();
		
		 // Start listening to the accelerometer
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        
     	// The accelerometer listener registered above is removed in onPause, so tilt reaches the
     	// native side only while the activity is resumed.
     	mOrderUpView.onResume();

		// Any ad flow still marked active when the activity was left counts as finished on return.
		setAdInProgress(false);
		
		FuseAPI.resumeSession(null);
		
		if (mFacebook != null)
			mFacebook.Resume();
		
		// Only PAUSED becomes RESUMED; STARTUP stays as it is, so first launch does not call
		// resumeGame here.
		if (mActivityState == ActivityState.PAUSED)
			mActivityState = ActivityState.RESUMED;

		System.out.println("AL-> onResume() mActivityState: " + mActivityState + ", mHasFocus: " + mHasFocus);
		
		// Same gate as onWindowFocusChanged: whichever of resume and focus gain comes last
		// triggers resumeGame.
		if (mActivityState == ActivityState.RESUMED && mHasFocus)
		{
			resumeGame();
		}
		
		// Initialized on every resume to match the release in onPause; agsGameClient is set only
		// when the callback reports the service ready.
		AmazonGamesClient.initialize(this, agsGameCallback, agsGameFeatures);

		getGameData();
	}

	/**
	 * Initializes the Fuse API again when the activity comes back from stopped; unlike the other
	 * lifecycle overrides it does not call Kiwi.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
	
		FuseAPI.initializeFuseAPI(this, getApplicationContext());
	}
	
	/**
	 * Focus is recorded first so the gate below sees the new value; losing focus only records
	 * false and never pauses anything.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		mHasFocus = hasFocus;
		
		System.out.println("AL-> onWindowFocusChanged() mActivityState: " + mActivityState + ", mHasFocus: " + mHasFocus);
		
		if (mActivityState == ActivityState.RESUMED && mHasFocus)
		{
			resumeGame();
		}
	}
	
	/**
	 * Called by onDestroy before Kiwi.onDestroy. Shuts GameCircle down if a client was ready,
	 * unregisters GCM on non-Amazon builds, stops the audio thread and ends the Fuse session, then
	 * calls the platform onDestroy last.
	 */
	public void onDestroySkateActivity() 
	{
		if (agsGameClient != null)
		{
			AmazonGamesClient.shutdown();
			agsGameClient = null;
		}
		
		if (!isAmazonBuild())
		{
			GCMRegistrar.onDestroy(this);
		}
		
		System.out.println("AL-> onDestroy()");
		if (mAudio != null)
		{
			// mAudio is nulled after the stop so a later resumeGame creates a new thread.
			mAudio.requestExitAndWait();
			mAudio = null;
		}

		FuseAPI.endSession();
		
		super.onDestroy();
	}

	/**
	 * Called from onPause before Kiwi.onPause. The order matters: services and dialogs are
	 * released, the audio pause is queued and given time, and only then is the state marked PAUSED
	 * and the view paused.
	 */
	protected void onPauseSkateActivity()  
	{
		super.onPause();
		
		System.out.println("AL-> onPause()");

		// Only released here; the full shutdown happens in onDestroy.
		if (agsGameClient != null)
			AmazonGamesClient.release();
		
		if (mAudio != null)
		{
			mAudio.requestExitAndWait();
			mAudio = null;
		}
		
		// Both progress dialogs are dismissed so neither outlives the pause; the references are
		// kept and may be dismissed again later.
		if (m_progress_dialog != null)
		{
			m_progress_dialog.dismiss();
		}
		
		if(m_loading_dialog != null)
		{
			m_loading_dialog.dismiss();
		}	

		processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process() 
			{
				XSysAudioStreamer.getStreamer().pauseAll();
			}
		});

		// give the queued pause some time to be processed
		try 
		{
			// The wait happens on the UI thread and only gives the queue consumer a chance to run
			// pauseAll; nothing confirms that the item ran.
			Thread.sleep(200);
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

		// Marked PAUSED before the view pauses, so the next onResume moves the state to RESUMED
		// and can call resumeGame.
		mActivityState = ActivityState.PAUSED;
		mOrderUpView.onPause();
		
		FuseAPI.suspendSession();
		
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Called from onStart before Kiwi.onStart. mHasFocus is forced true before super.onStart, so
	 * an onResume after a stop can resume the game without waiting for a focus event.
	 */
	protected void onStartSkateActivity() 
	{
		System.out.println("AL-> onStart()");
		mHasFocus = true;
		super.onStart();
		
		if (purchaseManager != null)
			purchaseManager.onStart();
	}

	/**
	 * Called from onStop before Kiwi.onStop; lets the purchase manager stop alongside the activity
	 * when one exists.
	 */
	protected void onStopSkateActivity() 
	{
		System.out.println("AL-> onStop()");
		super.onStop();
		
		if (purchaseManager != null)
			purchaseManager.onStop();
	}

	/**
	 * Logs the new orientation and otherwise leaves handling to the platform.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    System.out.println("AL-> onConfigurationChanged(): " + newConfig.orientation);
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Maps a device-axis vector into screen axes for a display rotation: dimX and dimY choose
	 * which input component feeds each output and axsX and axsY give its sign, while z passes
	 * through. Example, ROTATION_90 with canVec {2, 5, 9}: dimX=1, axsX=-1 gives -5; dimY=0,
	 * axsY=-1 gives -2; so screenVec is {-5, -2, 9}. Any rotation outside the four cases keeps the
	 * ROTATION_0 mapping {x, -y}. Both arrays need at least three elements.
	 */
	private void canonicalToScreen(int displayRotation, float[] canVec, float[] screenVec)
	{
		float axsX = 1.0f;
		float axsY = -1.0f;
		int dimX = 0;
		int dimY = 1;
		
		switch (displayRotation)
		{
		case Surface.ROTATION_0:
			break;
		
		case Surface.ROTATION_90:
			axsX = -1;
			axsY = -1;
			dimX = 1;
			dimY = 0;
			break;
		
		case Surface.ROTATION_180:
			axsX = -1;
			axsY = 1;
			dimX = 0;
			dimY = 1;
			break;
		
		case Surface.ROTATION_270:
			axsX = 1;
			axsY = 1;
			dimX = 1;
			dimY = 0;
			break;
		}
		
		screenVec[0] = canVec[dimX] * axsX;
		screenVec[1] = canVec[dimY] * axsY;
	    screenVec[2] = canVec[2];
	}

	
	/**
	 * Only accelerometer events pass; all three axes are negated before SkateJNILib.tilt, so a
	 * reading of (0, 9.8, 0) is sent as (0, -9.8, 0).
	 */
	@Override
    public void onSensorChanged(SensorEvent event)
    {        	              	
 		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
 		{
 	        SkateJNILib.tilt(-event.values[0], -event.values[1], -event.values[2]);
 		}
 	}
	
	/**
	 * Loads the raw resource skate as a Properties file on every call and returns the named value,
	 * or null when the key is absent or loading fails. Needs sActivity to be set, so it works only
	 * once onCreateSkateActivity has begun.
	 */
	public static String getPropertyValue(String property_name)
	{
		String build_value = null;
		
		try 
		{
			Properties prop = new Properties();
			InputStream rawResource = sActivity.getResources().openRawResource(R.raw.skate);
			prop.load(rawResource);
			rawResource.close();
			build_value = prop.getProperty(property_name);
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return build_value;
	}
	
	/**
	 * Only the exact, case-sensitive string true turns it on; a missing key, True or yes all give
	 * false. Each call reads the resource again.
	 */
	public boolean isAmazonBuild()
	{
		String build_type = getPropertyValue("amazon");
		return build_type != null && build_type.equals("true");
	}

	public boolean isJoymoaBuild()
	{
		return false;
	}
	
	/**
	 * Same rule as isAmazonBuild, applied to the tstore key.
	 */
	public boolean isTStoreBuild()
	{
		String build_type = getPropertyValue("tstore");
		return build_type != null && build_type.equals("true");
	}
	
	public boolean isKDDIBuild()
	{
		return false;
	}

	/**
	 * Same rule as isAmazonBuild on the freemium key; it selects the Fuse key and, together with
	 * the amazon flag, decides whether the Facebook controller is built.
	 */
	public boolean isFreemiumVersion()
	{
		String build_type = getPropertyValue("freemium");
		return build_type != null && build_type.equals("true");
	}
	
	public boolean isASBVersion()
	{
		// Same rule on the asb key; a true value also makes usingController return true whatever
		// input has been seen.
		String build_type = getPropertyValue("asb");
		return build_type != null && build_type.equals("true");
	}
	
	/**
	 * Left empty so the platform never finishes the activity on back; the key is forwarded to the
	 * game as a touch in onKeyDown and onKeyUp instead.
	 */
	@Override
	public void onBackPressed()
	{
		// Don't call super when overriding this function
	}
	
	/**
	 * Back becomes a native touch with the same arguments as in onKeyUp but a true last flag.
	 * Other keys from a device with a DPAD source bit go to Input first; if Input handles them the
	 * controller flags are updated, otherwise the platform handles the key. Back and handled keys
	 * return true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Can be null, so both device tests below check it before reading sources.
    	InputDevice device = event.getDevice();
    	int id = event.getDeviceId();
    	boolean result = true;
	
    	// override the back button behavior so that it is handled by the game
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		SkateJNILib.touch(0,3,0,0,true); 
    	}
    	else
    	{
    		boolean handled = false;
    		// This test passes when any bit of SOURCE_DPAD is present in the device's sources.
    		if (device != null && (device.getSources() & InputDevice.SOURCE_DPAD) != 0) 
    		{
    			handled = Input.getInput().onKeyDown(keyCode, event);
    			if (handled) 
    			{
    				mUsingController = true;
    				// The remote-control check needs every bit of SOURCE_DPAD and a non-alphabetic
    				// keyboard type, such as a device with direction keys but no letter keys; a
    				// handled key from any other qualifying device clears the flag.
    				if (((device.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) && 
    						device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC)
    				{
    					mUsingRemoteControl = true;
    				}
    				else
    				{
    					mUsingRemoteControl = false;
    				}
    			}
    		}

    		if (!handled)
    		{
    			result = super.onKeyDown(keyCode, event);
    		}
    	}
    	return result;
    }

    /**
     * Mirrors onKeyDown: back is sent as a touch with a false last flag, and DPAD-source keys go
     * to Input first. Key-up never changes the controller flags.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	InputDevice device = event.getDevice();
    	boolean result = true;
	
    	// override the back button behavior so that it is handled by the game
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		SkateJNILib.touch(0,3,0,0,false);
    	}
    	else
    	{
    		boolean handled = false;
    		if (device != null && (device.getSources() & InputDevice.SOURCE_DPAD) != 0) 
    		{
    			handled = Input.getInput().onKeyUp(keyCode, event);
    		}

    		if (!handled)
    		{
    			result = super.onKeyUp(keyCode, event);
    		}
    	}
    	return result;
    }

    /**
     * Hat axis values are only logged; every motion event goes to Input and then to the platform,
     * whose result is returned.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) 
    {
    	if(event.getAxisValue(MotionEvent.AXIS_HAT_X) != 0)
    		System.out.println("Got Axis Hat X\n");
    	if(event.getAxisValue(MotionEvent.AXIS_HAT_Y) != 0)
    		System.out.println("Got Axis Hat Y\n");
 
    	// This call will result in processing an axis event, if applicable.
    	Input.getInput().onGenericMotionEvent(event);

    	return super.onGenericMotionEvent(event);
    }

	/**
	 * Reached from onCreateDialog(int) when Kiwi builds nothing for the id. Message-based dialogs
	 * read mDialogMessage when created, and an unlisted id returns null. The platform keeps a
	 * created dialog for its id, so later showDialog calls reuse it and onPrepareDialog updates
	 * its text.
	 */
	protected Dialog onCreateDialogSkateActivity(int id) 
	{
		Dialog dialog = null;
		
		switch (id) 
		{
			case DIALOG_OK_CANCEL:
				dialog = createOKCancelDialog(mDialogMessage);
				break;
			
			case DIALOG_ORDER_FAILED:
				// Fixed text, and onPrepareDialog leaves this id alone.
				dialog = createDialog("Purchase could not be completed.  Please try again later.");
				break;
			
			case DIALOG_DELETE_GAME:
				dialog = createDeleteGameDialog(mDialogMessage);
				break;
			
			case DIALOG_QUIT_GAME:
				dialog = createQuitGameDialog(mDialogMessage);
				break;
			
			case DIALOG_QUIT_APP:
				dialog = createQuitAppDialog(mDialogMessage);
				break;
			
			case DIALOG_GENERIC:
				dialog = createDialog(mDialogMessage);
				break;

			case DIALOG_RATE_APP:
				dialog = createRateAppDialog(mDialogMessage);
				break;
				
			case DIALOG_IAP:
				// Built by the purchase manager, so it needs purchaseManager to be set.
				dialog = purchaseManager.createIAPDialog(this);
				break;
			
			case DIALOG_ACTIVITY:
				dialog = createActivityDialog(mDialogMessage);
				break;
			
			case DIALOG_INSUFFICIENT_TOKENS:
				dialog = createInsufficientTokensDialog(mDialogMessage);
				break;
			
			case DIALOG_ADCOLONY_OPTION:
				dialog = createAdColonyOptionDialog(mDialogMessage);
				break;

			case DIALOG_GENERIC_2_BUTTONS:
				dialog = createDialog2Buttons(mDialogMessage, mDialogButton1, mDialogButton2);
				break;
			
			case DIALOG_INVITE_FRIENDS:
				dialog = createInviteFriendsDialog(mDialogMessage);
				break;
			
			case DIALOG_FACEBOOK_BRIBE:
				dialog = createFacebookBribeDialog(mDialogMessage);
				break;
		}
		
		return dialog;
		
	}
	
	// This function updates the dialog message if it is currently showing
	// or is shown later
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch(id) 
        {
		case DIALOG_OK_CANCEL:
		case DIALOG_DELETE_GAME:
		case DIALOG_QUIT_GAME:
		case DIALOG_QUIT_APP:
		case DIALOG_GENERIC:
		case DIALOG_RATE_APP:
		case DIALOG_ADCOLONY_OPTION:
		case DIALOG_ACTIVITY:
		case DIALOG_INSUFFICIENT_TOKENS:
		case DIALOG_INVITE_FRIENDS:
		case DIALOG_FACEBOOK_BRIBE:
		case DIALOG_GENERIC_2_BUTTONS:
            // Every id listed here is built through AlertDialog.Builder, so the cast holds.
            AlertDialog alertDialog = (AlertDialog)dialog;
            alertDialog.setMessage(mDialogMessage);
            if(id == DIALOG_GENERIC_2_BUTTONS)
            {
            	// The labels and listeners are set again too; the labels of a box already shown stay
            	// as first built, which is why displayGenericDialogWith2Buttons builds it anew.
            	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mDialogButton1, new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int id)  {
         				SkateJNILib.selectMenuElement("messagebox_button_1");
         			}
         		});
            	
            	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mDialogButton2, new DialogInterface.OnClickListener() {
               			public void onClick(DialogInterface dialog, int id)  {
               				SkateJNILib.selectMenuElement("messagebox_button_2");
               			}
               		});
            }
            break;
		}
        super.onPrepareDialog(id, dialog);
    }
    
    /**
     * Drains the queue on the calling thread in insertion order. Items added while it runs are
     * also run before it returns, because the loop checks for emptiness each time. An exception
     * thrown by one item stops the loop and leaves later items queued.
     */
    public static void processQueue()
    {
	    while(!processingQueue.isEmpty())
	    {
	    	ProcessingInterface process = processingQueue.remove();
	    	process.process();
	    }
    }

    public SkateView getView()
    {
    	return mOrderUpView;
    }
    
    /**
     * Turns off touches on the view while a purchase is in progress; clearing the flag also tells
     * the native side to select refresh_currencies_button.
     */
    public void setProcessingRequestPurchase( boolean flag )
    {
    	mIAPInProgress = flag;
    	mOrderUpView.enableTouches(!mIAPInProgress);
    	
    	if (!mIAPInProgress)
    	{
    		SkateJNILib.selectMenuElement("refresh_currencies_button");
    	}
    }

    /**
     * The manufacturer is dropped when the model already starts with it, and the test is
     * case-sensitive: manufacturer acme with model acme X1 gives Acme X1, while model Z2 gives
     * Acme Z2.
     */
    public String getDeviceName() 
    {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) 
	  {
	    return capitalize(model);
	  } else 
	  {
	    return capitalize(manufacturer) + " " + model;
	  }
	}

	/**
	 * Null or empty input gives an empty string; only the first character is upper-cased, so abc
	 * becomes Abc and Abc is returned as is.
	 */
	private String capitalize(String s) 
	{
	  if (s == null || s.length() == 0) 
	  {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) 
	  {
	    return s;
	  } else 
	  {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 

    /**
     * A null message shows as empty text. OK calls cancel, which runs the cancel listener, so OK
     * and back both report messagebox_button_1.
     */
    public Dialog createDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message != null ? message : "")
    	       .setTitle("")
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
        	   {
       				public void onCancel(DialogInterface dialog)  
       				{
       					SkateJNILib.selectMenuElement("messagebox_button_1");
       				}
       		   })
    	       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
    	       {
               	   public void onClick(DialogInterface dialog, int id) 
               	   {
               		   dialog.cancel();
               	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }

    /**
     * OK selects facebook_like_button and commits FACEBOOK_PREF as true before cancelling; Cancel
     * and back only close the dialog.
     */
    public Dialog createFacebookBribeDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
        	   {
       				public void onCancel(DialogInterface dialog)  
       				{
       					dialog.dismiss();
       				}
       		   })
               .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		dialog.cancel();
                 	}
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                 		SkateJNILib.selectMenuElement("facebook_like_button");
                 		
         				SharedPreferences.Editor editor = prefs.edit();
         				editor.putBoolean(FACEBOOK_PREF, true);
         				editor.commit();
         				
                 		dialog.cancel();
                 	}
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }

    /**
     * Not cancelable, so back does nothing and a button must be chosen; the buttons report
     * messagebox_button_1 or messagebox_button_2.
     */
    public Dialog createDialog2Buttons(String name, final String button1Name, final String button2Name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(false)
    	       .setPositiveButton(button1Name, new DialogInterface.OnClickListener() 
    	       {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   SkateJNILib.selectMenuElement("messagebox_button_1");
            	   }
    	       })
    	       .setNegativeButton(button2Name, new DialogInterface.OnClickListener() 
    	       {
               	   public void onClick(DialogInterface dialog, int id) 
               	   {
               		   SkateJNILib.selectMenuElement("messagebox_button_2");
               	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    }

    /**
     * The buttons report yes_button or no_button; back cancels without reporting either.
     */
    public Dialog createOKCancelDialog(String name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(true)
    	       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
    	       {
    	    	   			public void onClick(DialogInterface dialog, int id)  
    	    	   			{
    	    	   				SkateJNILib.selectMenuElement("no_button");
    	    	   				dialog.cancel();
    	    	   			}
    	       })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   SkateJNILib.selectMenuElement("yes_button");
            		   dialog.cancel();
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    }

    /**
     * OK reports the element name delete_button_ with nothing appended.
     */
    public Dialog createDeleteGameDialog(String name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(true)
               .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.cancel();
            	   }
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   String button_name = "delete_button_";
            		   SkateJNILib.selectMenuElement(button_name);
            		   dialog.cancel();
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    }

    /**
     * Cancel and back go through the cancel listener and report unpause_button; OK reports
     * quit_button and then dismisses, which does not run the cancel listener, so unpause is not
     * also sent.
     */
    public Dialog createQuitGameDialog(String name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
      		   {
   				public void onCancel(DialogInterface dialog)  
    			{
   					SkateJNILib.selectMenuElement("unpause_button");
    			}
      		   })
    	       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
    	       {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.cancel();
            	   }
    	       })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   SkateJNILib.selectMenuElement("quit_button");
            		   dialog.dismiss();
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    }

    /**
     * OK sends the task to the back instead of finishing the activity, and nothing is reported to
     * the native side.
     */
    public Dialog createQuitAppDialog(String name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
   		   {
			   		public void onCancel(DialogInterface dialog)  
			   		{
			   			dialog.dismiss();
			   		}
   		   })
		       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.cancel();
            	   }
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
                	public void onClick(DialogInterface dialog, int id) 
                	{
                		dialog.cancel();
                		moveTaskToBack(true);
                	}
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    }

    /**
     * OK reports rate_app_button and records the server-adjusted time under review_ver_ plus
     * VERSION_ID, which stops askForRating from asking again for this version; then it opens the
     * store page for this package. Cancel and back store nothing.
     */
    public Dialog createRateAppDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
        	   {
       				public void onCancel(DialogInterface dialog)  
       				{
       					dialog.dismiss();
       				}
       		   })
               .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		dialog.cancel();
                 	}
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		SkateJNILib.selectMenuElement("rate_app_button");
                 		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                 		String review_version_str = "review_ver_" + VERSION_ID;
                 		
                 		Date cur_date = new Date();
        				// Local clock plus SkateJNILib.getServerEpochTimeDiff; the install,
        				// review, invite and bribe timestamps all use this sum, so stored and
        				// current times stay comparable.
        				long cur_time = cur_date.getTime() + SkateJNILib.getServerEpochTimeDiff();
        				
         				SharedPreferences.Editor editor = prefs.edit();
         				editor.putLong(review_version_str, cur_time);
         				editor.commit();
         				
                 		dialog.cancel();
                 		openAppStoreLink(getPackageName());
                 	}
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }
    
    /**
     * OK closes the dialog and then reports friends_button; Cancel and back only close it.
     */
    public Dialog createInviteFriendsDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
       		   {
    	   			public void onCancel(DialogInterface dialog)  
    	   			{
    	   				dialog.dismiss();
    	   			}
       		   })
       		   .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		dialog.cancel();
                 	}
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.cancel();
            		   SkateJNILib.selectMenuElement("friends_button");
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }
    
    /**
     * The positive button is labelled from get_more_tokens and reports get_more_tokens_button
     * after closing.
     */
    public Dialog createInsufficientTokensDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
       		   {
    	   			public void onCancel(DialogInterface dialog)  
    	   			{
    	   				dialog.dismiss();
    	   			}
       		   })
       		   .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		dialog.cancel();
                 	}
               })
               .setPositiveButton(getResources().getString(R.string.get_more_tokens), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.cancel();
            		   SkateJNILib.selectMenuElement("get_more_tokens_button");
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }
    
    /**
     * Cancel and back clear mAdInProgress through the cancel listener; OK dismisses, which skips
     * that listener, and calls showAdColonyVideo, which clears the flag too.
     */
    public Dialog createAdColonyOptionDialog(String message) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message)
    	       .setCancelable(true)
    	       .setOnCancelListener(new DialogInterface.OnCancelListener()
    		   {
    				public void onCancel(DialogInterface dialog)  
    				{
    					dialog.dismiss();
    					setAdInProgress(false);
    				}
    		   })
    		   .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
                 	public void onClick(DialogInterface dialog, int id)
                 	{
                 		dialog.cancel();
                 	}
               })
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int id) 
            	   {
            		   dialog.dismiss();
            		   
                       showAdColonyVideo();
            	   }
               });
    	AlertDialog alert = builder.create();
      
    	return alert;
    	
    }
    
    public void purchaseComplete(String price, String currency)
    {

    }
     
    /**
     * Not cancelable and has no buttons, so it closes only when code dismisses it. The no-title
     * feature is requested after create but before the dialog is first shown.
     */
    public Dialog createActivityDialog(String name) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(name)
    	       .setCancelable(false);
    	
    	AlertDialog activity_dialog = builder.create();
    	
    	activity_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    WindowManager.LayoutParams WMLP = activity_dialog.getWindow().getAttributes();
  	    WMLP.y = -100;
  	    activity_dialog.getWindow().setAttributes(WMLP);
      
    	return activity_dialog;
    }
    
    // called from JNI layer
    public void displayDialog(final int id)
    {
    	  // showDialog must run on the UI thread; any message fields the id uses need to be set
    	  // before this call.
    	  runOnUiThread(new Runnable() {
              public void run()
              {
            	  showDialog(id);
              }
    	  });
    }
    
    /**
     * A null or empty message becomes Press OK. The text is stored on the calling thread before
     * posting, so a second call before the runnable runs changes the text both shows use. Any
     * activity dialog is dismissed first.
     */
    public void displayGenericDialog(String message)  
    {
    	mDialogMessage = (message == null || message.compareToIgnoreCase("") == 0) ? "Press OK" : message;

    	runOnUiThread(new Runnable() {
            public void run()
            {
            	if (m_progress_dialog != null)
            	{
        			m_progress_dialog.dismiss();
            	}

          	  	showDialog(DIALOG_GENERIC);
            }
  	  	});
    }
    
    public void displayGenericDialogWith2Buttons(String message, String button1, String button2)  
    {
    	// Concatenation turns a null message into the text null rather than failing.
    	mDialogMessage = "" + message;
    	mDialogButton1 = button1;
    	mDialogButton2 = button2;

    	runOnUiThread(new Runnable() {
            public void run()
            {
            	if (m_progress_dialog != null)
            	{
        			m_progress_dialog.dismiss();
            	}

            	// A box once shown keeps its buttons' first text, so it is built anew for these labels.
            	removeDialog(DIALOG_GENERIC_2_BUTTONS);
            	showDialog(DIALOG_GENERIC_2_BUTTONS);
            }
  	  	});
    }
    
    // helper for handling activity indicators properly
    public void displayActivityDialog(final String message)  
    {
    	// Replaces any current activity dialog with a new SkateProgressDialog on sActivity with an
    	// empty title.
    	runOnUiThread(new Runnable() {
            public void run()
            {
            	if (m_progress_dialog != null)
            	{
        			m_progress_dialog.dismiss();
            	}

            	m_progress_dialog = SkateProgressDialog.show(
			                    sActivity, "",
			                    message, true, false);
            }
  	  	});
    }
    
    // helper for handling activity indicators properly
    public void dismissActivityDialog()  
    {
    	// The reference is kept after dismissing, so isActivityDialogVisible relies on isShowing
    	// rather than on null.
    	runOnUiThread(new Runnable() {
            public void run()
            {
            	if (m_progress_dialog != null)
            	{
        			m_progress_dialog.dismiss();
            	}
            }
  	  	});
    }
    
    /**
     * True only while a progress dialog exists and is currently showing.
     */
    public boolean isActivityDialogVisible()
    {
    	boolean activityDialogVisible = false;
    	
    	if (m_progress_dialog != null && m_progress_dialog.isShowing())
    	{
    		activityDialogVisible = true;
    	}
    	
    	return activityDialogVisible;
    }

    // helper for handling activity indicators properly
    public void showLoadingIndicator(boolean show)  
    {
		// Same replace-then-show pattern as displayActivityDialog, but with the loading string and
		// m_loading_dialog; hiding dismisses without clearing the reference.
		if (show) 
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					String message = getResources().getString(R.string.loading);

					if (m_loading_dialog != null) 
					{
						m_loading_dialog.dismiss();
					}

							m_loading_dialog = SkateProgressDialog.show(
									sActivity, "", message, true, false);
				}
			});
		} 
		else 
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (m_loading_dialog != null) 
					{
							m_loading_dialog.dismiss();
					}
				}
			});
		}
    }
    
    public void showNewAdOffers()
    {
  
    }
    
    /**
     * Delegates with the argument 3 to displayCurrencyMenu, whose body is empty.
     */
    public void displayIAPMenu()
    {
    	displayCurrencyMenu(3);
    }
    
    
    /**
     * outFile is the source path and inFile the target: an existing target is deleted first, then
     * the source is renamed. Returns false when the source does not exist or renameTo fails.
     */
    public boolean renameFile(String currentFile, String newFile)
    {
    	boolean result = false;
    	
    	File outFile = new File(currentFile);
    	
    	if (outFile.exists()) 
        {
        	
        	File inFile = new File(newFile);
        	
        	if (inFile.exists()) 
        	{ 
        		inFile.delete();
            }
        	
        	result = outFile.renameTo(inFile);
        }
    	
    	return result;
    }
    
    /**
     * The download runs on a new thread, and the result goes back through processingQueue, so
     * loadComplete(type, downloaded) runs on the queue consumer. mLastDownloadResult is stored
     * before queuing, and the concurrent queue makes that write visible to whoever removes the
     * item, so serverFileWasOlder reflects this download once loadComplete has run.
     */
    public void downloadGameSave( final String saveRemoteFilename, final String saveLocalFilename, 
    		final int type, final boolean testSaveDate )
    {
    	Thread downloadThread = new Thread( new Runnable()
    	{
			public void run() 
			{
				SkateDownloadManager.DownloadResult result = mDownloadManager.DownloadSaveFile(saveRemoteFilename, saveLocalFilename, testSaveDate);
				final boolean downloadResult = result.mDownloaded;
				mLastDownloadResult = result;
				
				SkateActivity.processingQueue.add(new ProcessingInterface()
				{
					@Override
					public void process() 
					{
						SkateJNILib.loadComplete(type, downloadResult);
					}
				});
			}
    	} );
    	
    	downloadThread.start();
    }
    
    /**
     * Overrides Context.deleteFile but takes a full path rather than a name in the private files
     * directory; returns false when the file is absent or cannot be deleted.
     */
    @Override
    public boolean deleteFile(String fileName)
    {
    	boolean result = false;
    	
    	File inFile = new File(fileName);
        
        if (inFile.exists()) 
        {
        	result = inFile.delete();
        }
    	
    	return result;
    }

    /**
     * Upload on a new thread; saveComplete(type, result) is queued for the processQueue consumer
     * in the same way as the download.
     */
    public void uploadGameSave( final String saveLocalFilename, final String saveRemoteFilename, final int type )
    {
    	Thread uploadThread = new Thread( new Runnable()
    	{
			public void run() 
			{
				final boolean result = mDownloadManager.UploadSaveFile(saveLocalFilename, saveRemoteFilename);
				
				SkateActivity.processingQueue.add(new ProcessingInterface()
				{
					@Override
					public void process() 
					{
						SkateJNILib.saveComplete(type, result);
					}
				});
			}
    	} );
    	
    	uploadThread.start();
    }
    


    /**
     * Sends the whole task to the back instead of finishing the activity.
     */
    public void moveTaskToBack()
    {
    	moveTaskToBack(true);
 
    }
    
    /**
     * Only the first call hides the splash; later calls just increment the counter.
     */
    public void destroySplashScreen()
    {
     	mSplashScreenCount++;
	    if (mSplashScreenCount == 1)
	    {
	        runOnUiThread(new Runnable() 
	    	{
	        	public void run() 
	        	{
	        		mSplashScreenSVS.setVisibility(View.GONE);
	        	}
	    	});
	    }		
    }

    /**
     * The visibility change is posted to the UI thread, so callers on other threads may use it.
     */
    public void showActivityIndicator(final boolean show)
    {
        runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		mActivityProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        	}
    	});
    }
    
    // displays a dialog saying 'Insufficient tokens'
    public void displayInsufficientTokensMessage()
    {
    	// The message is set inside the runnable, on the UI thread, just before showDialog reads
    	// it.
    	runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		mDialogMessage = getResources().getString(R.string.insufficient_tokens);
        		showDialog(DIALOG_INSUFFICIENT_TOKENS);
        	}
    	});
    }

    // displays a dialog asking the user whether they wish to watch an AdColony
    // ad for tokens
    public void displayAdColonyOption()
    {
    	// Marked active on the calling thread before the dialog appears, so isAdInProgress is true
    	// from this call until the dialog is cancelled or a show... method runs.
    	setAdInProgress(true);
    	
    	runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		mDialogMessage = getResources().getString(R.string.watch_video_option);
        		showDialog(DIALOG_ADCOLONY_OPTION);
        	}
    	});
    }
  
    /**
     * Pairs keys and values by index into a map and registers the event with Fuse. param_values
     * must be at least as long as param_keys and every element must be a String, or the cast or
     * index fails; a repeated key keeps its last value.
     */
    public void postAnalytics(String eventName, Object[] param_keys, Object[] param_values)
    {
    	HashMap<String, String> param_map = new HashMap<String, String>();
    	String eventSuffix = "";
    	
    	for(int i = 0; i < param_keys.length; i++)
    	{
    		param_map.put(((String) param_keys[i]), ((String) param_values[i]));
    		
    		// build a suffix from the event values, skipping the final
    		// parameter of a start_turn event
    		if( !( eventName.compareTo("start_turn") == 0 && i == (param_keys.length-1) ) )
    			eventSuffix += ("_" + ((String) param_values[i]));
    	}
    	
    	FuseAPI.registerEvent(eventName, param_map);
    }
    
    public void triggerCashSlide()
    {
    }
    
    public void reportTutorialCompleted()
    {
    }
    
    /**
     * Opens the URL with ACTION_VIEW from the UI thread; if no installed app handles the URI,
     * startActivity throws ActivityNotFoundException.
     */
    public void openURL(final String url)
    {
    	runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		startActivity(browserIntent);
        	}
    	});
    }
    
    /**
     * When isAmazonBuild is true it opens the web store link in a new task; otherwise it uses the
     * market scheme with NO_HISTORY, so the store page is not kept in the back stack once the user
     * leaves it.
     */
    private void openAppStoreLink(String package_name)
    {
    	if (isAmazonBuild())
    	{
	    	/* this is AMAZON's market protocol */
	    	
	    	Intent goToAppstore = new Intent(Intent.ACTION_VIEW, 
	    	                                 Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + 
	    	                                		  package_name));
	    	goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(goToAppstore);
	    	
    	} else
    	{
	    	/* this is GOOGLE's market protocol */
    	
	    	String url = "market://details?id=" + package_name;
	    	Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	    	marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	    	        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	
	    	startActivity(marketIntent);
    	}
    }
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, so reaching the next
	 * line means the package is installed.
	 */
	public boolean isAppInstalled(String packageName) 
	{
		boolean check = false;
		
		try
		{
			getPackageManager().getApplicationInfo(packageName, 0);
			check = true;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			check = false;
		}
		
		return check;
	}
	
	/**
	 * An empty url opens this app's own store page; any other value is treated as a package name,
	 * which is launched when installed and otherwise opened in the store.
	 */
	public void openAppLink(String url)
	{
		if (url.contentEquals(""))
			openAppStoreLink(getPackageName());
		else
		{
			if(isAppInstalled(url))
			{
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(url);
				startActivity(launchIntent);
			}
			else
			{
				openAppStoreLink(url);
			}
		}
	}
	
	/**
	 * Defers the message to the queue consumer, so it reaches native code on the same thread as
	 * the other queued work.
	 */
	public void receivedPushNotification(final String message)
	{
		processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process() 
			{
				SkateJNILib.receivedPushNotification(message);
			}
		});
		
	}
	
	/**
	 * The message is loaded from resources on the UI thread just before the quit dialog is shown.
	 */
	public void displayQuitMenu()
	{
    	runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		mDialogMessage = getResources().getString(R.string.quit_game);
        		showDialog(DIALOG_QUIT_GAME);
        	}
    	});
	}

	/**
	 * Same pattern as displayQuitMenu, using the quit_app string and the dialog that sends the
	 * task to the back.
	 */
	public void displayQuitAppMenu()
	{
    	runOnUiThread(new Runnable() 
    	{
        	public void run() 
        	{
        		mDialogMessage = getResources().getString(R.string.quit_app);
        		showDialog(DIALOG_QUIT_APP);
        	}
    	});
	}

	public void displayMainMenu()
	{
	}

	public void dismissMainMenu()
	{
	}

	public void displayWelcomeMenu()
	{
	}

	public void dismissWelcomeMenu()
	{
	}

	/**
	 * Null until GameCircle reports ready, and nulled in onDestroy after shutdown. login checks
	 * it, while showLeaderboards, postLeaderboardScore, showAchievements and unlockAchievement use
	 * it directly and expect the service to be ready.
	 */
	AmazonGamesClient agsGameClient;
	/**
	 * Features requested from GameCircle on every onResume initialize call.
	 */
	EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);
	/**
	 * When the service is ready the client is stored; when it is not, a long toast with the status
	 * appears and the field keeps its previous value.
	 */
	AmazonGamesCallback agsGameCallback = new AmazonGamesCallback() 
	{
		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) 
		{
			agsGameClient = amazonGamesClient;
		}

		@Override
		public void onServiceNotReady(AmazonGamesStatus amazonGamesStatus) 
		{
			String s = "GameCircle not ready: " + amazonGamesStatus;
			Toast.makeText(SkateActivity.this, s, Toast.LENGTH_LONG).show();
			
		}
	};

	protected void getGameData()
	{
	}
	
	/**
	 * With no ready client it reports failure at once, on the calling thread rather than through
	 * the queue. Otherwise it requests the local player profile, and both outcomes are queued so
	 * loginComplete runs on the queue consumer. On success the id is ags_ plus the player id, so a
	 * player id 42 gives ags_42; the alias is only logged.
	 */
	public void login()
	{
		Log.i("Skate", "GameCircleGetPlayerAlias");
		
		if (agsGameClient == null)
		{
			SkateJNILib.loginComplete(false, "");
			return;
		}

		// request the local player profile from GameCircle
		agsGameClient.getProfilesClient().getLocalPlayerProfile().setCallback(new AGResponseCallback<RequestPlayerProfileResponse>()
		{
			@Override
			public void onComplete(RequestPlayerProfileResponse result) 
			{
				if(result.isError()) 
				{ 
					// error
					Log.i("Skate", "GameCircleGetPlayerAlias ERROR: " + result.getError());

					processingQueue.add(new ProcessingInterface()
					{
						@Override
						public void process() 
						{
							SkateJNILib.loginComplete(false, "");
						}
					});
				} 
				else 
				{
					Log.i("Skate", "GameCircleGetPlayerAlias OK");

					final String alias = result.getPlayer().getAlias();
					Log.i("Skate", "alias: " + alias);

					Log.i("Skate", "playerid: " + result.getPlayer().getPlayerId());
					final String playerId = "ags_" + result.getPlayer().getPlayerId();
					
					processingQueue.add(new ProcessingInterface()
					{
						@Override
						public void process() 
						{
							SkateJNILib.loginComplete(true, playerId);
						}
					});
				}					
			}
		});
	}

	/**
	 * Forwards the result to the Facebook controller's authorize callback when one was created.
	 */
	public void onActivityResultSkateActivity(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mFacebook != null)
			mFacebook.AuthorizeCallback(requestCode, resultCode, data);
	}
	   
	/**
	 * Kiwi looks at the result first; only results it returns false for reach the activity's own
	 * handling.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		// Figure out who is responding
		if( !Kiwi.onActivityResult(this, requestCode, resultCode, data) ) 
		{
			onActivityResultSkateActivity(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The activity's own setup runs before Kiwi.onCreate sees the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		onCreateSkateActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	/**
	 * Kiwi may build a dialog for the id; when it returns null the activity's own switch builds
	 * it.
	 */
	@Override
	public Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		if( (dialog=Kiwi.onCreateDialog(this, id)) == null ) 
		{
			return onCreateDialogSkateActivity(id);
		}
		return dialog;
	}
	
	/**
	 * The platform default of this overload calls onCreateDialog(int), so when Kiwi returns null
	 * here it is asked once more there before the activity's switch runs.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) 
	{
		Dialog dialog;
		if( (dialog=Kiwi.onCreateDialog(this, id)) == null ) 
		{
			return super.onCreateDialog(id, args);
		}
		return dialog;
	}
	
	/**
	 * Same wrapper order as the other lifecycle overrides: the activity's own teardown runs first,
	 * then Kiwi.
	 */
	@Override
	public void onDestroy() 
	{
		onDestroySkateActivity();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() 
	{
		onPauseSkateActivity();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() 
	{
		onResumeSkateActivity();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() 
	{
		onStartSkateActivity();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() 
	{
		onStopSkateActivity();
		Kiwi.onStop(this);
	}

	/**
	 * Posted to the view so the overlay opens on the UI thread; agsGameClient must be ready when
	 * the runnable runs.
	 */
	public void showLeaderboards()
	{
		mOrderUpView.post(new Runnable()
		{
			@Override
			public void run()
			{
				agsGameClient.getLeaderboardsClient().showLeaderboardsOverlay();
			}				
		});
	}
	
	/**
	 * A null id is ignored; the score is submitted with no callback, so its outcome is never seen
	 * here.
	 */
	public void postLeaderboardScore(String id, int score)
	{
		if (id != null)
			agsGameClient.getLeaderboardsClient().submitScore(id, score, null);
	}
	
	public void showAchievements()
	{
		mOrderUpView.post(new Runnable()
		{
			@Override
			public void run()
			{
				agsGameClient.getAchievementsClient().showAchievementsOverlay();
			}				
		});
	}
	
	/**
	 * Progress 100.0 marks the achievement complete; an error in the response is received and
	 * ignored.
	 */
	public void unlockAchievement(String id)
	{
		if (id != null)
		{
			AchievementsClient acClient = agsGameClient.getAchievementsClient();
			acClient.updateProgress(id, 100.0f, new AGResponseCallback<UpdateProgressResponse>()
			{
		        @Override
		        public void onComplete(UpdateProgressResponse result) 
		        {
		        	if (result.isError()) 
		        	{
		        	}
		        }			
			});
		}
	}

	public void displayCurrencyMenu(int openIAPMenu)
	{
	}

	public void dismissCurrencyMenu()
	{
	}

	public void refreshCurrencyMenu(final int openIAPMenu)
	{
	}

	public void displayFacebookInviteFriendsMenu()
	{
	}
	
	public void displayKakaoInviteFriendsMenu()
	{
	}
	
	public void refreshKakaoInviteFriendsMenu()
	{
	}
	
	public void dismissFacebookInviteFriendsMenu()
	{
	}
	
	public void dismissKakaoInviteFriendsMenu()
	{
	}

	public void displayFacebookPlayFriendsMenu()
	{
	}
	
	public void displayKakaoPlayFriendsMenu()
	{
	}	

	public void dismissFacebookPlayFriendsMenu()
	{		
	}
	
	public void dismissKakaoPlayFriendsMenu()
	{		
	}

	public void displayAccountMenu()
	{
	}

	public void dismissAccountMenu()
	{
	}

	public void displayOptionsMenu()
	{
	}

	public void dismissOptionsMenu()
	{
	}

	public void updateSoundOption()
	{
	}

	public void updateMusicOption()
	{
	}

	/**
	 * Runs both option update hooks on the UI thread; both hooks have empty bodies.
	 */
	public void refreshOptionsMenu()
	{
	   	runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	SkateActivity.this.updateSoundOption();
		    	SkateActivity.this.updateMusicOption();
		    }
		});
	}
	
	/**
	 * The first call with no install time stores one and returns false. After two days since
	 * install it returns true whenever no reminder was recorded or the last was over two days ago,
	 * even when the dialog is skipped because invites already reached the star maximum; only a
	 * shown dialog updates invite_friends. Trace: install at day 0, call at day 3 with no reminder
	 * gives a dialog and a stored time; a call at day 4 is one day later and returns false.
	 */
	private boolean showInviteFriendsReminder()
	{
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	String install_version_str = "install_ver_" + VERSION_ID;
    	String invite_friends_str = "invite_friends";

		Date cur_date = new Date();
		long cur_time = cur_date.getTime() + SkateJNILib.getServerEpochTimeDiff();
		
		// 0 is the default for a missing key and means no install time has been stored yet.
		long install_time = prefs.getLong(install_version_str, 0);
		
 		if( install_time == 0 )
		{
			// install time hasn't been set, set it
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(install_version_str, cur_time);
			editor.commit();
		}
		else
		{
			long waited_time = cur_time - install_time;
			long time_to_wait = ((long)INVITE_REMINDER_TIME_DAYS) * 86400 * 1000;				
			
	 		if( waited_time >= time_to_wait )
	 		{
	 			// now check if the last invite friends reminder was over
	 			// time_to_wait ago
	 			long invite_time = prefs.getLong(invite_friends_str, 0);
	 			if( invite_time == 0 || ((cur_time - invite_time) > time_to_wait) )
	 			{
	 				if( SkateJNILib.getNumFriendsInvited() < SkateJNILib.getMaxFriendsInvitedForStars() )
	 				{
	 					// remember when the invite friends reminder was shown
			            SharedPreferences.Editor editor = prefs.edit();
					    editor.putLong(invite_friends_str, cur_time);
					    editor.commit();
	 					
	 					runOnUiThread(new Runnable() {
	 			            public void run()
	 			            {
	 			        		mDialogMessage = getResources().getString(R.string.invite_friends_bribe);
	 			        		showDialog(DIALOG_INVITE_FRIENDS);
	 			            }
	 					});
	 				}
	 				
	 				return true;
	 			}
	 		}
		}
	
		return false;
	}
	
	/**
	 * Shares install_ver_ seeding with the invite reminder. Once three days have passed since
	 * install and review_ver_ is still 0, it shows the rate dialog; only that dialog's OK writes
	 * review_ver_, so declining lets a later activity instance ask again, while showedReviewBribe
	 * stops repeats within this one. Example: install stored at day 0, a call at day 2.5 does
	 * nothing, a call at day 3 shows the dialog.
	 */
	private void askForRating()
	{
		if( showedReviewBribe )
			return;
		
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	String install_version_str = "install_ver_" + VERSION_ID;
    	String review_version_str = "review_ver_" + VERSION_ID;
		
		Date cur_date = new Date();
		long cur_time = cur_date.getTime() + SkateJNILib.getServerEpochTimeDiff();
		
		long install_time = prefs.getLong(install_version_str, 0);
		
 		if( install_time == 0 )
		{
			// install time hasn't been set, set it!
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(install_version_str, cur_time);
			editor.commit();
		}
		else
		{
			long waited_time = cur_time - install_time;
			long time_to_review = ((long)REVIEW_TIME_DAYS) * 86400 * 1000;	
			
	 		if( waited_time >= time_to_review )
	 		{
	 			// it's time to ask for a review (if it hasn't been done already);
	 			long review_time = prefs.getLong(review_version_str, 0);
	 			
	 			if( review_time == 0 ) 
	 			{
	 				runOnUiThread(new Runnable() {
			            public void run()
			            {
			        		mDialogMessage = getResources().getString(R.string.rate_us);
			        		showDialog(DIALOG_RATE_APP);
			        		showedReviewBribe = true;
			            }
					});
	 			}
	 		}
		}
	}
	
	/**
	 * The bribe check comes first: if this instance has not shown it and four days have passed
	 * since BRIBE_TIME, BRIBE_TIME is reset to now, and the dialog appears only when FACEBOOK_PREF
	 * is unset and getLanguageCode returns Korean. Only a shown bribe skips the rating prompt, so
	 * on other languages the call still falls through to askForRating.
	 */
	public void askForRatingOrBribe()
	{
		boolean spawned_bribe = false;
		
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		Date cur_date = new Date();
		long cur_time = cur_date.getTime() + SkateJNILib.getServerEpochTimeDiff();
		
		// 0 when never stored, so elapsed time is the full server-adjusted clock and the first
		// call always passes the four-day test.
		long bribe_time = prefs.getLong("BRIBE_TIME", 0);
		long elapsed_time = cur_time - bribe_time;
 		
 		if( !showedFacebookBribe )
 		{
	 		if( elapsed_time >= (BRIBE_TIME_DAYS*24*60*60*1000) )
	 		{
	 			boolean clicked_facebook = prefs.getBoolean(FACEBOOK_PREF, false);
	 			
	 			if( !clicked_facebook && getLanguageCode().compareTo("Korean") == 0 )
	 			{
	 				// show the facebook bribe
	 				runOnUiThread(new Runnable() {
			            public void run()
			            {
			        		mDialogMessage = getResources().getString(R.string.facebook_bribe);
			        		showDialog(DIALOG_FACEBOOK_BRIBE);
			        		showedFacebookBribe = true;
			            }
					});
	 				
	 				spawned_bribe = true;
	 			}
	 				
	 			// update the last time bribed
	 			SharedPreferences.Editor editor = prefs.edit();
	 			editor.putLong("BRIBE_TIME", cur_time);
	 			editor.commit();
	 		}
 		}
	
		if( !spawned_bribe )
	 		askForRating();
	}

	public void displayFuseNotifications()
	{	
	}
	
	public void displayCreateGamesMenu()
	{
	}
	
	public void dismissCreateGamesMenu()
	{
	}

	public void displayCustomizeMenu()
	{
	}
	
	public void dismissCustomizeMenu()
	{
	}

	public void refreshUpgradeListUIView()
	{
	}

	public void displaySubmitTurnMenu()
	{
	}
	
	public void dismissSubmitTurnMenu()
	{
	}
	
	public void displayEmailLoginMenu()
	{
	}
	
	public void displayPasswordLoginMenu()
	{
	}
	
	public void dismissPasswordLoginMenu()
	{
	}

	public void displayGetPasswordMenu()
	{
	}
	
	public void dismissGetPasswordMenu()
	{
	}
	
	public void displayUsernameMenu()
	{
	}
	
	public void displayUserEmailMenu()
	{
	}
	
	public void displayFreeTokensMenu()
	{
	}
	
	public void dismissFreeTokensMenu()
	{
	}
	
	public void refreshTokenCountdown(final boolean show, final String countdown)
	{
		if( show )
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
				}
			});
		}
	}
	
	public void refreshTokenCount(int token_count)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
			}
		});
	}
	
	
	public void displayMatchScreenMenu()
	{
	}
	
	public void dismissMatchScreenMenu()
	{
	}
	
	public void displayMatchHistoryMenu()
	{
	}
	
	public void dismissMatchHistoryMenu()
	{
	}
	
	public void refreshMatchHistoryMenu()
	{
	}
	
    /**
     * Clears the ad flag and shows nothing.
     */
    public void showFuseAd()
    {
		setAdInProgress(false);
    }
    
    public String getFuseValue(String key)
    {
    	String value = FuseAPI.getGameConfigurationValue(key);
    	if (value == null)
    	{
    		value = "<none>";
    	}
    	return value;
    }
    
	/**
	 * Reads resources through sActivity, so it needs sActivity set. The size values are compared
	 * by masking: NORMAL (2) gives 2 & 4 = 0 and 2 & 3 = 2, neither matching, so false; LARGE (3)
	 * matches the second test and XLARGE (4) the first.
	 */
	public boolean isTabletDevice()
	{
		boolean isTablet = false;
		
		Configuration config = sActivity.getResources().getConfiguration();
		if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
		   (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			isTablet = true;
		
		return isTablet;
	}
	
	/**
	 * True once any controller key was handled, or for the asb build.
	 */
	public boolean usingController()
	{
		return mUsingController || isASBVersion();
	}

	public boolean usingRemoteControl()
	{
		return mUsingRemoteControl;
	}

	public void showAdColonyVideo()
	{
		setAdInProgress(false);
	}

	public void showFlurryVideo()
	{
		setAdInProgress(false);
	}
	public void showTapjoyOffers()
	{
		setAdInProgress(false);
	}   

	public boolean isAdColonyVideosReady()
	{
		return false;
	}
	
	
	public boolean isFlurryVideosReady()
	{
		return false;
	}
	
	
	/**
	 * A plain field write, read by isAdInProgress.
	 */
	void setAdInProgress(boolean active)
	{
		mAdInProgress = active;
	}
	
	public boolean isAdInProgress()
	{
		return mAdInProgress;
	}

	public boolean isIAPInProgress()
	{
		return mIAPInProgress;
	}

	/**
	 * These three pass straight to the purchase manager, which onCreate sets; the index is handed
	 * on unchecked.
	 */
	public int getNumIAP()
	{
		return purchaseManager.getSkuCount();
	}

	public String getIAPCost(int purchaseIndex)
	{
		return purchaseManager.getVirtualCurrencyCost(purchaseIndex);
	}

	public String getIAPReward(int purchaseIndex)
	{
		return purchaseManager.getVirtualCurrencyQuantity(purchaseIndex);
	}
	
	/**
	 * Infers a region suffix from the currency symbol in the first product's formatted cost: the
	 * won sign gives _kr, the yen sign _jp and a dollar sign _us, so any dollar currency, such as
	 * CA$, maps to _us. No purchase manager or no match gives an empty string.
	 */
	public String getRegion()
	{
		if (purchaseManager != null)
		{
			String cost = purchaseManager.getVirtualCurrencyCost(0);
			
			if (cost.contains("\u20a9"))
			{
				return "_kr";
			}
			else if (cost.contains("\u00a5"))
			{
				return "_jp";
			}
			else if (cost.contains("$"))
			{
				return "_us";
			}
		}
		return "";
	}
	
	/**
	 * Blocks touches and marks the purchase in progress before posting the click to the UI thread;
	 * the flag stays set until setProcessingRequestPurchase(false) is called.
	 */
	public void buyIAP(final int purchaseIndex)
	{
		setProcessingRequestPurchase(true);

		// start the purchase from the ui thread
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				purchaseManager.onClickBuy(purchaseIndex);
			}
		});
	}

	public void displayEventPopupMenu(int item_id)
	{
	}

	public void displayLoginRewardMenu()
	{
	}
	
	public void clearAllUIViews()
	{
	}
	
	public void refreshGamesListUIView()
	{
	}
	
	public void displayVersusMenu()
	{
	}
	
	public void dismissVersusMenu()
	{
	}
	
	/**
	 * Calls the three dismiss hooks first, then shows the overlay container on the UI thread.
	 */
	public void displayInboxMenu()
	{
		dismissKakaoPlayFriendsMenu();
		dismissKakaoInviteFriendsMenu();
		dismissVersusMenu();
		
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mInboxLayout.setVisibility( View.VISIBLE );
			}
		});
	}
	
	public void dismissInboxMenu()
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mInboxLayout.setVisibility( View.GONE );
			}
		});
	}
	
	public void refreshInboxMenu() 
	{
	}
	
	/**
	 * Only stores the value; unlike setScreenScaleY it posts nothing.
	 */
	public void setScreenScaleX( float scale_x )
	{
		mScreenScaleX = scale_x;
	}
	
	public void setScreenScaleY( float scale_y )
	{
		mScreenScaleY = scale_y;

		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}
		});
	}
	
	public float getScreenScaleX()
	{
		return mScreenScaleX;
	}
	
	public float getScreenScaleY()
	{
		return mScreenScaleY;
	}
	
	/**
	 * Meaningful only after downloadGameSave has stored a result.
	 */
	public boolean serverFileWasOlder()
	{
		return mLastDownloadResult.mFileWasOlder;
	}

	public boolean deleteGameSave(String filename)
	{
		return mDownloadManager.DeleteSaveFile(filename);
	}

	
	/**
	 * Formats the current time as EEE, dd MMM yyyy HH:mm:ss z in GMT with English day and month
	 * names, the first pattern parseDateFromString tries.
	 */
	public String getDateTime()
	{
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
			    "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();
		// HTTP format date time
		String date_time = dateFormat.format(date);

		return date_time;
	}
	
	/**
	 * Returns the manifest versionName, or 0 when the package lookup fails.
	 */
	public String getAppVersion()
	{
	    PackageInfo pInfo = null;
	    String version = "0";
	    
	    try 
	    {
			pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			version = pInfo.versionName;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
			System.out.println("NameNotFoundException - " + e);
		}
		
		return version;
	}
	
	public String decodeBase64String(String enc)
	{
		String dec = enc;
		
		return dec;
	}
	
	public String encodeBase64String(String dec)
	{
		String enc = dec;

		return enc;
	}
	
	/**
	 * Lower-cased language codes from the JDK locales, compared with the default locale's language
	 * by the language helpers below.
	 */
	private static final String ENGLISH_LANGUAGE = Locale.ENGLISH.getLanguage().toLowerCase();
	private static final String JAPANESE_LANGUAGE = Locale.JAPANESE.getLanguage().toLowerCase();
	private static final String KOREAN_LANGUAGE = Locale.KOREAN.getLanguage().toLowerCase();
	private static final String FRENCH_LANGUAGE = Locale.FRENCH.getLanguage().toLowerCase();
	private static final String CHINESE_LANGUAGE = Locale.CHINESE.getLanguage().toLowerCase();	

	
	/**
	 * Tries three patterns in turn: with a zone, without one, then with a single s for seconds.
	 * SimpleDateFormat parsing is lenient by default and reads from the start without needing to
	 * consume the whole string, so the first pattern that fits wins. Without a zone the default
	 * time zone applies. If every pattern fails, the current time is returned, so callers never
	 * get null.
	 */
	public Date parseDateFromString(String date_str)
	{
		Date date = null;
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
			    "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	    
		try 
		{
			date = dateFormat.parse(date_str);
		} 
		catch (ParseException e) 
		{
			dateFormat = new SimpleDateFormat(
				    "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
			try 
			{
				date = dateFormat.parse(date_str);
			} 
			catch (ParseException e2) 					
			{
				dateFormat = new SimpleDateFormat(
					    "EEE, dd MMM yyyy HH:mm:s", Locale.ENGLISH);
				try 
				{
					date = dateFormat.parse(date_str);
				} 
				catch (ParseException e3) 					
				{
					date = new Date();
				}
			}
		}
		
		return date;
	}
	
	/**
	 * The string is parsed with the same fallbacks, so an unparsable date is compared as the
	 * current time.
	 */
	public int compareSaveFileToModifiedDate(String local_filename, String date_str) throws ParseException
	{
		int status = 0;
		Date date = parseDateFromString(date_str);
		status = mDownloadManager.CompareSaveFileToModifiedDate(local_filename, date);
		return status;
	}
	
	/**
	 * Negative when the first date is earlier, 0 when equal and positive when later; unparsable
	 * strings count as the current time at the moment each is parsed.
	 */
	public int compareDates(String date1_str, String date2_str)
	{
		Date date1 = parseDateFromString(date1_str);
		Date date2 = parseDateFromString(date2_str);

		return date1.compareTo(date2);
	}
	
	/**
	 * Cutoff = now − days × 86,400,000 ms in long arithmetic, so 7 days moves it back 604,800,000
	 * ms. True only when the date is strictly before the cutoff; an unparsable date becomes the
	 * parse-time clock, so it is never older for days of 1 or more.
	 */
	public boolean isDateOlderThanNumDays(String date_str, int days)
	{
		Date old_date = parseDateFromString(date_str);
		long cutoff_time = getEpochTime() - (86400L*1000*days);
		long old_time = old_date.getTime();

		if( cutoff_time > old_time )
			return true;
		else
			return false;
	}
	
	/**
	 * Local device clock only, without the server offset the rating and bribe timers add.
	 */
	public long getEpochTime()
	{
		Date cur_date = new Date();
		return cur_date.getTime();
	}
	
	/**
	 * Delegates to the download manager, which works under sFilesDir.
	 */
	public void removeFilesWithExtOlderThan(String ext, int days)
	{
		mDownloadManager.RemoveFilesWithExtOlderThan(ext, days);
	}
	
	/**
	 * When isAmazonBuild is true the token is always the string 0; other builds ask
	 * GCMIntentService.
	 */
	public String getPushDeviceToken()
	{
		return isAmazonBuild() ? "0" : GCMIntentService.getPushDeviceToken(this);
	}
	
	/**
	 * Maps the default locale's language to a name; any other language, Chinese included, reports
	 * English.
	 */
	public String getLanguageCode()
	{
		String language = Locale.getDefault().getLanguage().toLowerCase();
		
		if( language.compareTo(KOREAN_LANGUAGE) == 0 )
			return "Korean";
		else if( language.compareTo(JAPANESE_LANGUAGE) == 0 )
			return "Japanese";
		else if( language.compareTo(FRENCH_LANGUAGE) == 0 )
			return "French";
		else
			return "English";
	}

	/**
	 * Decided from the device locale, not from a build property.
	 */
	public boolean isKoreanBuild()
	{
		String language = Locale.getDefault().getLanguage().toLowerCase();
		return (language.compareTo(KOREAN_LANGUAGE) == 0);
	}
	
	/**
	 * Unlike getLanguageCode and getLanguageTag, Chinese gets its own value here, cn.
	 */
	public String getLanguageSuffix()
	{
		String language = Locale.getDefault().getLanguage().toLowerCase();
		
		if( language.compareTo(JAPANESE_LANGUAGE) == 0 )
			return "jp";
		else if( language.compareTo(KOREAN_LANGUAGE) == 0 )
			return "kr";
		else if( language.compareTo(CHINESE_LANGUAGE) == 0 )
			return "cn";
		else
			return "en";
	}

	/**
	 * Only Japanese and Korean get their own tag; every other language, Chinese included, gives
	 * _en.
	 */
	public String getLanguageTag()
	{
		String language = Locale.getDefault().getLanguage().toLowerCase();
		
		if( language.compareTo(JAPANESE_LANGUAGE) == 0 )
			return "_jp";
		else if( language.compareTo(KOREAN_LANGUAGE) == 0 )
			return "_kr";
		else
			return "_en";
	}

	/**
	 * Reads the address of the current WiFi connection through WifiManager; it is the fallback for
	 * getMACAddress.
	 */
	public String getMACAddressFromWiFi()
	{
		// get wifi manager
	    WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	    // get wifi info
	    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// get mac address
	    String mac = wifiInfo.getMacAddress();

	    return mac;
	}
	
	public String getMACAddress()
	{
		InetAddress ip;
		String hardwareAddress = null;
		
		// try getting MAC address from Inet address.
	    try {
			ip = InetAddress.getLocalHost();
			// grab the MAC address as hexadecimal pairs joined by ':'; none leaves it null.
			// No interface holds the address (a host name on 127.0.1.1, say): the WiFi manager answers.
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);
			byte[] mac = network != null ? network.getHardwareAddress() : null;
			// Each pass builds on the previous value; bytes 0A 1B 2C make the string grow 0a, then
			// 0a:1b, then 0a:1b:2c.
			for( int i = 0; mac != null && i < mac.length; i++ )
				hardwareAddress = (i == 0 ? "" : hardwareAddress + ":") + String.format("%02x", mac[i]);

			// Null covers both a missing interface and one without a hardware address; either
			// falls back to the WiFi manager, as does the literal text null.
			if( hardwareAddress == null || hardwareAddress.compareTo("null") == 0 )
				hardwareAddress = getMACAddressFromWiFi();
		} 
	    catch (SocketException e2) 
	    {
			// try getting MAC address from WiFi Manager
			hardwareAddress = getMACAddressFromWiFi();
		} 
	    catch (UnknownHostException e1) 
	    {
			// try getting MAC address from WiFi Manager
			hardwareAddress = getMACAddressFromWiFi();
		}
    
		return hardwareAddress;
	}
	
	// combines build info, the android id and the MAC address into a device identifier
	public String getUUID() 
	{
		// A missing MAC becomes empty, so it adds nothing to the joined identifier.
		String mac_addr = getMACAddress();
		
		if( mac_addr == null )
			mac_addr = "";
		
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String serial = Build.SERIAL;
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		// The parts are joined with no separator, and a null serial or android id appears as the
		// text null.
		return  (manufacturer) + (model)+(serial)+(android_id)+(mac_addr);
	}
}
