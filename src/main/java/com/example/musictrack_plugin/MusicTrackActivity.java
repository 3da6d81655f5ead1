/*
 * Runs a Unity player screen that brokers between Unity and two background services plus a
 * thumbnail helper. Lifecycle callbacks bind IntroService for a splash screen, and start and bind
 * MusicTrackService on start and resume, then unbind it on pause and destroy. Nearly all public
 * methods forward one call through the mService interface and return a fixed default while it is
 * unbound, while mCallback relays service events back to the Unity object "PlugInAudio". A worker
 * thread rebuilds six parallel audio-file lists from MediaStore and reports progress through
 * searchAFThreadStatus, which callers poll. Network checks and a store-page version lookup
 * complete the class.
 */
package com.example.musictrack_plugin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MusicTrackActivity extends UnityPlayerActivity {
	
	/**
	 * Every Log.d call in this class is guarded by this flag, so setting it true turns on all
	 * tracing at once; printStackTrace output is not affected.
	 */
	private boolean DEBUG = false;

	/**
	 * Becomes true only in stopIntroService(); until then onRestart/onResume may show the splash
	 * again and onConfigurationChanged keeps the screen locked to portrait.
	 */
	private boolean Intro_end = false;
	/**
	 * Used by some of the logging; the rest of the class logs under the fixed tag "Unity".
	 */
	private String TAG = "UnityPlug";	
	
	/**
	 * Columns requested by the audio query in the search thread; only _ID, TITLE, ARTIST, ALBUM,
	 * DATA and DURATION are read back from each row.
	 */
	private static String[] mediaProjection = { MediaStore.Audio.Media._ID , MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM
        , MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.SIZE };
	
	
	/**
	 * Only NAME is read from the per-track genre query; _ID is requested alongside it.
	 */
	private static String[] genresProjection = { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID	};

	/**
	 * Kept as fields rather than locals so the search thread's catch block can close whichever
	 * cursor is still open when a read fails.
	 */
	private static Cursor mediaCursor;
	private static Cursor genresCursor;

	/**
	 * Non-null while the intro service is bound; stopIntroService() sets it to null, which makes
	 * onPause and onDestroy skip the intro service from then on.
	 */
	Intent IntroServiceIntent;
	/**
	 * Built by startMusicTrackService() and reused by stopMusicTrackService() to stop the same
	 * service; null before the first start and after a stop.
	 */
	Intent MusicTrackServiceIntent;

	/**
	 * Set true on every startMusicTrackService() call and cleared only by doUnbindService(), which
	 * is the guard that keeps unbindService from running twice.
	 */
	private boolean mIsBound;
	/**
	 * Binder proxy to MusicTrackService, set when mConnection connects and cleared on disconnect
	 * or unbind; each forwarding wrapper checks it for null first.
	 */
	IMusicTrackService mService;
	/**
	 * Created only in musicinit(); the texture and album methods near the end call it without a
	 * null check, so musicinit() must have run before any of them.
	 */
	private Thumbnail mThumbnail;

	/**
	 * Stays null until mIntroConnection connects, which happens asynchronously after bindService,
	 * so splash show and hide calls made before that are skipped.
	 */
	private IntroService mIntroService = null;
	/**
	 * True while the splash is meant to be visible: set on create and when re-shown, cleared by
	 * onPause so the next restart or resume knows to show it again.
	 */
	private boolean isIntroShow = false;
	/**
	 * True means the next startMusicTrackService() call actually starts and binds; it turns false
	 * after one bind and back to true in doUnbindService().
	 */
	private boolean mIsStart = true;

	private ServiceConnection mIntroConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			if ( DEBUG ) Log.d(TAG, "-->mIntroConnection");

			// The cast assumes the binder is IntroService.MainServiceBinder, which holds only
			// while IntroService runs in this process and returns that binder type.
			IntroService.MainServiceBinder binder = (IntroService.MainServiceBinder) service;
			mIntroService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			if ( DEBUG ) Log.d(TAG, "-->mIntroDisConnection");

			mIntroService = null;
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Binding happens before super.onCreate; with BIND_AUTO_CREATE the service is created if
    	// needed, but the connection callback arrives later, so mIntroService is still null here.
    	IntroServiceIntent = new Intent(this, IntroService.class);
    	bindService(IntroServiceIntent, mIntroConnection, Context.BIND_AUTO_CREATE);
    	isIntroShow = true;  

    	// A missing auto-rotate setting reads as 0, so unless the user has rotation switched on
    	// (value 1) the activity is locked to portrait.
    	if( android.provider.Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1 )
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
    	}  
    	
    	if (DEBUG) {  Log.d("Unity", "-->PlayMusic onCreate <<"); }    	
        super.onCreate(savedInstanceState);        
    }

	/**
	 * Receives 1 for landscape and 0 for portrait from onConfigurationChanged; the value is only
	 * logged when DEBUG is set.
	 */
	public void sendChangeOri( int orientation )
	{
		if (DEBUG) {  Log.d("Unity" , "KPS >> sendChangeOri " +  String.valueOf(orientation) ); }	      	 
    }	
	
	/**
	 * Re-shows the splash after returning from the background, but only while the intro has not
	 * ended and onPause hid it (isIntroShow false).
	 */
	protected void onRestart() 
	{		
		if( Intro_end ==false  )
		{ 
			if(isIntroShow == false)
			{
				if( mIntroService != null)
				{
					mIntroService.showSplash();
				}
				isIntroShow = true;
			}
		}

		if( DEBUG )	Log.d("Unity", "-->onRestart" );
		super.onRestart(); 
	}  
	
   /**
    * Calls startMusicTrackService() and then binds mConnection again regardless of mIsStart, so a
    * connection attempt is made on every start.
    */
   protected void onStart() 
   {
		super.onStart();

		startMusicTrackService();
   		
		bindService( new Intent(this, MusicTrackService.class), mConnection, BIND_AUTO_CREATE);

		if( DEBUG )	Log.d("Unity", "-->onStart" );
    }

   /**
    * Music service first through the mIsBound guard, then the intro connection only if
    * stopIntroService() has not already unbound it.
    */
   protected void onDestroy()
	{
		doUnbindService(); 
		if( IntroServiceIntent != null ) unbindService(mIntroConnection);
		if (DEBUG) Log.d( TAG , "-->onDestroy");

		super.onDestroy();
	}
   
	/**
	 * Same splash rule as onRestart; startMusicTrackService() runs after super.onResume so that,
	 * once onPause has reset mIsStart, the service is started and bound again.
	 */
	@Override  
	protected void onResume()
	{
		if (DEBUG) Log.d( TAG , "-->onResume");

		if( Intro_end ==false  ) 
		{
			if( isIntroShow == false )
			{
				if( mIntroService != null)
				{
					mIntroService.showSplash();
				}
				isIntroShow = true;
			} 
		}

		super.onResume();

		startMusicTrackService();
	}	
	
	/**
	 * Unbinding here on every pause sets mIsStart back to true, which is what lets the following
	 * onResume bind the music service again.
	 */
	@Override  
	protected void onPause()
	{
		if (DEBUG) Log.d( TAG , "-->onPause");
				
		doUnbindService();
		// Only while the intro service is still bound; isIntroShow is cleared even when
		// mIsIntroService has not connected yet, so a later resume will try to show the splash.
		if ( IntroServiceIntent != null)
		{
			if (DEBUG) Log.d( TAG , "-->onPause intro stop");

			if( mIntroService != null )
			{
				mIntroService.hideSplash();
			}
			isIntroShow = false;

			if (DEBUG) Log.d( TAG , "-->onPause intro stop end");
		} 
		super.onPause();
	}	


	/**
	 * Landscape reports 1 and falls back to portrait when auto-rotate is off or the intro is still
	 * running; portrait reports 0. For example, with rotation on and Intro_end true, a turn to
	 * landscape sends 1 and leaves the orientation free.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
	    {
     		 sendChangeOri (1);
     		 if( android.provider.Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1 )
        	 {
        		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
        	 }  
 
     		 if( Intro_end ==false  ) {  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }  
	         
	    }   
	    else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
	    {
      		 sendChangeOri (0);
     		 if( Intro_end ==false  ) {  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ); }  
	    }    
	}	
	
 	/**
 	 * Linear scan of running services comparing full class names; since Android 8.0
 	 * getRunningServices returns only the caller's own services, which still include
 	 * MusicTrackService.
 	 */
 	public boolean isServiceRunningCheck(String ServiceName) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (ServiceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Example: first onStart has mIsStart true, so the service is started if needed and bound, and
	 * mIsStart becomes false; the following onResume skips straight to mIsBound = true; after
	 * onPause unbinds, the next onResume starts and binds again.
	 */
	public void startMusicTrackService()
	{
     	if(mIsStart)
		{ 
	     	MusicTrackServiceIntent = new Intent(this, MusicTrackService.class );
	    	// Matched by literal class name, so this string must be updated if MusicTrackService
	    	// is renamed or moved to another package.
	    	if( !isServiceRunningCheck("com.example.musictrack_plugin.MusicTrackService" ) )
	    	{
	    		if (DEBUG) Log.d( TAG , "-->Music track service will be started.");

	    		// Only a newly started service receives the foreground-start action; one that is
	    		// already running is just bound.
	    		MusicTrackServiceIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
	    		startService( MusicTrackServiceIntent);
	        } 
	        else
	        {
	        	if (DEBUG) Log.d( TAG , "-->Music track service already is running");
	        }

	    	// The bind result is only logged; a failed bind still leaves mIsStart false and
	    	// mIsBound true, so mService stays null and the wrappers do nothing.
	    	boolean bResult = bindService(MusicTrackServiceIntent, mConnection, BIND_AUTO_CREATE);
	        if( bResult )
	        {
	        	if (DEBUG) Log.d( TAG , "-->Music track Service bound");
	        }
	        else
	        {
	        	if (DEBUG) Log.d( TAG , "-->Music track Service not bound");        	
	        }	 
	 		mIsStart=false;    
		}
 	
	    mIsBound = true;
	}
	
    /**
     * Connects the service's callback channel: on connect mCallback is registered so service
     * events reach Unity, and on disconnect it is unregistered and mService cleared.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName className)
        {
            if ( DEBUG ) Log.d(TAG, "-->mDisConnection !!");
             
            if (mService != null) 
            {
            	try 
            	{
            		// A RemoteException here is printed and mService is still cleared on the next
            		// line.
            		mService.unregisterCallback(mCallback);
            	} 
            	catch (RemoteException e) 
            	{
            		e.printStackTrace();
            	}
                mService = null;
            }
        }
 
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // asInterface returns either the local object or a proxy; if registerCallback fails,
            // mService stays usable for calls, but no service events reach Unity.
            mService = IMusicTrackService.Stub.asInterface(service);
            if ( mService != null && DEBUG) Log.d(TAG, "-->mConnection success");
            
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    };
    
    /**
     * Each callback forwards one service event to the Unity object "PlugInAudio" under a fixed
     * method name; UnitySendMessage carries only a string, so numbers are sent in decimal form.
     */
    IMusicTrackServiceCallback mCallback = new IMusicTrackServiceCallback.Stub()
    {
		 //Service에서 전달 받은 PlayFileURL을 Unity 쪽으로 전달한다.
	    @Override
		public void sendPlayFileURL(String path) throws RemoteException 
		{
			if( DEBUG ) Log.d("Unity", "MV3D >> a1 " + path);
			UnityPlayer.UnitySendMessage("PlugInAudio",	"GetURLFromPlugIn", path  );
		}
	    
		 //Service에서 전달 받은 PlayFilePath을 Unity 쪽으로 전달한다.
	    @Override
		public void sendPlayFilePath(String path) throws RemoteException 
		{
			if( DEBUG ) Log.d("Unity", "MV3D >> a1 " + path);
			UnityPlayer.UnitySendMessage("PlugInAudio",	"GetPathFromPlugIn", path  );
		}
	    
		 //Service에서 전달한 PlayFile의 Index  Unity 쪽으로 전달한다.
	    @Override
		public void sendPlayFileIndex(int idx) throws RemoteException 
		{
			if( DEBUG ) Log.d("Unity", "MV3D >> a1 " + String.valueOf(idx) );
			// For example, index 7 reaches Unity's GetIndexFromPlugIn as the string "7".
			UnityPlayer.UnitySendMessage("PlugInAudio",	"GetIndexFromPlugIn", String.valueOf(idx) );
		}
	    
		 //Service에서 전달한 Lyric 정보를 Unity 쪽으로 전달한다.
	    @Override
		public void sendLyric(String lyric) throws RemoteException
		{
			// Lyric text is passed on as is, without logging.
			UnityPlayer.UnitySendMessage("PlugInAudio",	"GetLyricFromPlugIn", lyric  );
		}


	    @Override
		public void sendStopActivity() throws RemoteException
		{
			if( DEBUG )	Log.d("Unity", "--> StopApplication aa ");

			// Unity's StopApplication receives an empty string because the event has no payload.
			UnityPlayer.UnitySendMessage("PlugInAudio",	"StopApplication", ""  );
		}

	    @Override
		public void sendErrMessage(int err) throws RemoteException
		{
			if( DEBUG )	Log.d("Unity", "--> GetErrMessage aa " + String.valueOf(err) );

			// The error code goes to GetErrMessage as its decimal string, e.g. 3 becomes "3".
			UnityPlayer.UnitySendMessage("PlugInAudio",	"GetErrMessage",  String.valueOf(err) );
		}


    };
 
    
	/**
	 * Does nothing unless startMusicTrackService() set mIsBound. mService is cleared here without
	 * unregistering mCallback.
	 */
	void doUnbindService() {  
		
	    // Clearing mIsBound makes repeat calls no-ops, and setting mIsStart back to true lets the
	    // next startMusicTrackService() start and bind again.
	    if (mIsBound) {  
	    	if( mConnection != null)  unbindService(mConnection); 
            
            if( DEBUG ) Log.d( "Unity", "-->unbind.. ok");
            
            mService = null;
	        mIsBound = false;  
	        mIsStart = true;
	    }  
	}  
	 
	

    public void stopIntroService()
    {
		if( DEBUG ) Log.d("Unity", "--> stopIntroService ");
       
    	// After this, IntroServiceIntent being null makes onPause and onDestroy leave the intro
    	// service alone, and Intro_end stops both splash re-display and the portrait lock.
    	unbindService(mIntroConnection); 
    	stopService(IntroServiceIntent); 
    	IntroServiceIntent =null;  
    	Intro_end = true;
    } 	

    /**
     * musicStop() must run before unbinding, because after that mService no longer reaches the
     * service. doUnbindService() lets the next resume start and bind the service again.
     */
    public void stopMusicTrackService()
    {
		if( DEBUG ) Log.d("Unity", "Music Track service Stop " );

		musicStop();    	
		
    	doUnbindService();
    	
    	// Null when the service was never started from this activity or was already stopped, in
    	// which case stopService is skipped.
    	if( MusicTrackServiceIntent != null) 
    	{
    		stopService(MusicTrackServiceIntent);
    	}
    	MusicTrackServiceIntent = null;	
	}	
	
  
    public void setToast( String txt )
    {
    	// Shows the text for the long duration, centered vertically on screen.
    	Toast tMsg = Toast.makeText(this, txt, Toast.LENGTH_LONG); 
    	tMsg.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
    	tMsg.show(); 	    	 
    }

    
    public void setUrlString(String mUrlString)
    {
    	// Like every service wrapper from here on, this does nothing while mService is null and
    	// prints and swallows RemoteException, so calls made before the service connects are lost
    	// without notice.
    	if( mService != null)
		{
			try
			{
				mService.setUrlString(mUrlString);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
    }
    
    public void AudioStreamPlayer()
    {
    	if( mService != null)
		{
			try
			{
				mService.AudioStreamPlayer(); 	
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
    }
    
    public void musicinit()
	{
		// 사운드 초기화 한다.
		if( DEBUG )	Log.d(TAG, "-->music init" );
	    if( DEBUG ) Log.d("Unity", "MS3D >>f1" );

	    // Replaces any earlier Thumbnail on each call and is created even when the service is
	    // unbound, so it is what makes the texture and album methods usable.
	    mThumbnail = new Thumbnail();
	    mThumbnail.setContext(this);
	    if( DEBUG ) Log.d("Unity", "MS3D >>f2" );

		if( mService != null)
		{
			try
			{
				mService.musicinit();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		if( DEBUG ) Log.d("Unity", "MS3D >>f3" );

	}
	
	public String getPlaylist(int idx)
	{
		// Returns null when unbound or on failure, unlike the string getters further down, which
		// default to "".
		String s = null;
		if( mService != null)
		{
			try
			{
				s = mService.getPlaylist( idx );
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
   
		return s ;
	}

	public void addCurrPlaylist(String add) 
	{
		if( mService != null)
		{
			try
			{
				mService.addCurrPlaylist( add );
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public void clearCurrPlaylist() 
	{
		if( mService != null)
		{
			try
			{
				mService.clearCurrPlaylist();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
   	}
	
	public boolean isPlay() 
	{
		// False when unbound, so a disconnected service reads as not playing.
		boolean b = false;
		if( mService != null)
		{
			try
			{
				b = mService.isPlay();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return  b;
	}
	
	public int musicParamGet(int sel) 
	{
		// Returns 0 when unbound or the call fails; the selector is passed to the service
		// unchanged.
		int n = 0;
		if( mService != null)
		{
			try
			{
				n = mService.musicParamGet(sel);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return  n;
	}	
	
	public long get_sleep_time()
	{
		// Returns 0 when unbound or the call fails.
		long n = 0;
		if( mService != null)
		{
			try
			{
				n = mService.get_sleep_time();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return  n;		
	}	
	

	/**
	 * Hours, minutes and the active flag are forwarded unchanged; no range check is made here.
	 */
	public void set_sleep_time(int hours, int mins , boolean active)
	{
		if( mService != null)
		{
			try
			{
				mService.set_sleep_time(hours, mins , active);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	
	
	
	/**
	 * Forwards the three values in the same order.
	 */
	public void musicParamSet(int list, int order, int play) {
		if( mService != null)
		{
			try
			{
				mService.musicParamSet(list , order , play);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	  
	}
	
	public void musicFileAdd(String fileName) 
	{
		if( mService != null)
		{
			try
			{
				mService.musicFileAdd(fileName);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
	}
	
	public int musicGetCurrIndex() 
	{
		// Returns 0 when unbound, which callers cannot tell apart from a real index of 0.
		int n = 0;
		if( mService != null)
		{
			try
			{
				n = mService.musicGetCurrIndex(); 	
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return n;
	}
	    
	public void musicPlayIndex(int idx ) 
	{
		if( mService != null)
		{
			try
			{
				mService.musicPlayIndex(idx);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public String musicGetLyric() 
	{
		// Defaults to an empty string when unbound or the call fails.
		String ss ="";
		if( mService != null)
		{
			try
			{
				ss = mService.musicGetLyric(); 	
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return ss;
	}


	/**
	 * The float start time is passed through unchanged.
	 */
	public void musicStart(float time) 
	{
		if( mService != null)
		{
			try
			{
				mService.musicStart(time);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	} 

	public void musicChange(int fb) 
	{
		if( mService != null)
		{
			try
			{
				mService.musicChange(fb);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	/**
	 * stopMusicTrackService() relies on this running while mService is still set.
	 */
	public void musicStop()
	{
		if( mService != null)
		{
			try
			{
				mService.musicStop();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public void musicPause() 
	{
		if( mService != null)
		{
			try
			{
				mService.musicPause();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public void musicResume()
	{
		if( mService != null)
		{
			try
			{
				mService.musicResume();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public void musicResumeTime(long timelen)
	{
		if( mService != null)
		{
			try
			{
				mService.musicResumeTime(timelen);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public int musicProgressTime()
	{
		// Returns 0 when unbound or the call fails; the same default applies to musicGetDuration
		// below.
		int n = 0;

		if( mService != null)
		{
			try
			{
				n = mService.musicProgressTime();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return  n;
	}	


	public int musicGetDuration()
	{
		int n = 0;

		if( mService != null)
		{
			try
			{
				n = mService.musicGetDuration();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return  n;
	}	

	public void musicSetBufferScale(int mode )
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSetBufferScale(mode);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}			
	
	public void audioSetMute( boolean flag )
	{
		if( mService != null)
		{
			try
			{
				mService.audioSetMute(flag);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public void audioSetVolume( float vol )
	{
		if( mService != null)
		{
			try
			{
				mService.audioSetVolume(vol);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public float audioGetVolume()
	{
		// Defaults to 1.0f, so an unbound service reads as full volume rather than silence.
		float f = 1.0f;
		if( mService != null)
		{
			try
			{
				f = mService.audioGetVolume();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 

		return f;
	}
	
	
	
	public void musicSoul3DSet(boolean mode)
	{
		// The surrounding logs show whether the call got past the null check.
		if( DEBUG ) Log.d("Unity", "-->musicSoul3DSet 1");
		if( mService != null)
		{
			try
			{
				mService.musicSoul3DSet(mode);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	    if( DEBUG ) Log.d("Unity", "-->musicSoul3DSet 2");

	}
	
	public void musicEQSet(boolean mode)
	{
		if( mService != null)
		{
			try
			{
				mService.musicEQSet(mode); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public void musicSoul3D_SpeakerSet(boolean mode)
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_SpeakerSet(mode); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public boolean musicSoul3D_SpeakerGet()
	{ 
		boolean b = false;
		
		if( mService != null)
		{
			try
			{
				b = mService.musicSoul3D_SpeakerGet();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		
		return b; 
	}
	
	public void musicSoul3D_KernelType_Earphone_Set()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_KernelType_Earphone_Set(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	
	
	public void musicSoul3D_OpenType_Earphone_Set()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_OpenType_Earphone_Set();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		
	
	public void musicSoul3D_Headphone_Set()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_Headphone_Set(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		
	
	
	public void musicSoul3D_Status_Init()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_Status_Init(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		
	
	public void musicSoul3D_initialize_BassMixer()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_initialize_BassMixer(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		
	
	public void musicSoul3D_initialize_Reflector_gain()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_initialize_Reflector_gain(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	public void musicSoul3D_initialize_Reflector_time()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_initialize_Reflector_time(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	

	public void musicSoul3D_initialize_Reflector_Again()
	{ 
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_initialize_Reflector_Again(); 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	

	public void musicSoul3D_onChangeBassMix_gain( float v ,  int num )
	{
		if( mService != null)
		{
			try
			{
				// Value and slot number are forwarded as (v, num); the four onChange wrappers
				// below follow the same pattern.
				mService.musicSoul3D_onChangeBassMix_gain(v, num);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public void musicSoul3D_onChangeRef_gain( float v ,  int num )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_onChangeRef_gain(v, num);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		


	public void musicSoul3D_onChangeRef_delay( float v ,  int num )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_onChangeRef_delay(v, num);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}		

	
	public void musicSoul3D_onChangeRef_Again( float v ,  int num )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_onChangeRef_Again(v, num);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	

	
	public void musicSoul3D_onChangeEQ_gain(float v, int num)
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_onChangeEQ_gain(v, num);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	
	
	/**
	 * Forwards num and ten floats v0 to v9 in order; allpass2_feedback and allAg below use the
	 * same layout, while allpD takes n1, n2 and c followed by ten ints.
	 */
	public void musicSoul3D_SetP_BM( int num,  float v0, float v1,float v2, float v3 ,float v4, float v5, float v6, float v7, float v8,float v9 )
	{
		if( DEBUG ) Log.d(TAG, "-->MS3D : SetP_BM 1");

		if( mService != null)
		{
			if( DEBUG ) Log.d(TAG, "-->MS3D : SetP_BM 2");
			try
			{
				mService.musicSoul3D_SetP_BM(num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	

	public void musicSoul3D_SetP_allpD( int n1,  int n2, int c,int v0, int v1 ,int v2, int v3, int v4, int v5, int v6,int v7, int v8, int v9 )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_SetP_allpD(n1, n2, c, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public void musicSoul3D_SetP_allpass2_feedback( int num,  float v0, float v1,float v2, float v3 ,float v4, float v5, float v6, float v7, float v8,float v9 )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_SetP_allpass2_feedback(num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	
	
	public void musicSoul3D_SetP_allAg( int num,  float v0, float v1,float v2, float v3 ,float v4, float v5, float v6, float v7, float v8,float v9 )
	{
		if( mService != null)
		{
			try
			{
				mService.musicSoul3D_SetP_allAg(num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}  
	}	

	public void soundcloud_clear_thread_status() 
	{
		if( mService != null)
		{
			try
			{
				mService.soundcloud_clear_thread_status();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}

	public int soundcloud_get_thread_status() 
	{
		// Defaults to -1 when unbound or the call fails, unlike the local search status, which
		// starts at 0.
		int n = -1;
		if( mService != null)
		{
			try
			{
				n = mService.soundcloud_get_thread_status();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
		return  n;
	}

	public void soundcloud_get_chart( String playlist_name )
	{
		if( mService != null)
		{
			try
			{
				mService.soundcloud_get_chart(playlist_name);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 

	}

	public int soundcloud_get_track( String trackid )
	{
		// -1 is returned when unbound or the call fails.
		int n = -1;
		if( mService != null)
		{
			try
			{
				n = mService.soundcloud_get_track( trackid );
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 

		return  n;
	}

	public void sc_set_chart_To_playlist()
	{
		if( mService != null)
		{
			try
			{
				mService.sc_set_chart_To_playlist();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 

	}

	
	public String sc_get_chartlist_title(int idx)
	{
		// This and the three chart-list getters after it return "" when unbound or the call fails.
		String ss = "";
		if( mService != null)
		{
			try
			{
				ss = mService.sc_get_chartlist_title(idx);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return ss;
	}
	
	public String sc_get_chartlist_license(int idx)
	{
		String ss = "";
		if( mService != null)
		{
			try
			{
				ss = mService.sc_get_chartlist_license(idx);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return ss;
	}

	public String sc_get_chartlist_artwork_url(int idx)
	{
		String ss = "";
		if( mService != null)
		{
			try
			{
				ss = mService.sc_get_chartlist_artwork_url(idx);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return ss;
	}
	
	public String sc_get_chartlist_id(int idx)
	{
		String ss = "";
		if( mService != null)
		{
			try
			{
				ss = mService.sc_get_chartlist_id(idx);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return ss;
	}
	
	public int sc_get_chartlist_size()
	{
		// 0 when unbound, so a loop from 0 to size-1 over the chart-list getters does no work.
		int size = 0;
		if( mService != null)
		{
			try
			{
				size = mService.sc_get_chartlist_size();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return size;
	}	

	public void sc_clear_chartlist()
	{

		if( mService != null)
		{
			try
			{
				mService.sc_clear_chartlist();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	
	
	public float getVisualData( int n, int lr)
	{   
		// 0.0f when unbound or the call fails; n and lr are forwarded unchanged.
		float f = 0.0f;
		if( mService != null)
		{
			try
			{
				f = mService.getVisualData( n, lr);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
  
		return f;
	}

	public void set_impulse_response()
	{
		if( mService != null)
		{
			try
			{
				mService.set_impulse_response();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		} 
	}	

	// 네터워크 연결 상태 체크 한다. ....
	public boolean isInternet() 
	{
		// Starts true and turns false unless Wi-Fi or mobile is both available and connected or
		// connecting. For example, Wi-Fi off but mobile connected gives true; only these two
		// network types are examined.
		boolean bHasInternet = true;
		if( DEBUG ) Log.d("Unity", "DSM --> isInternet enter " );
		ConnectivityManager manager=(ConnectivityManager )this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 모바일 네트워크가 없는 기기에서는 null 이 반환된다.
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The null checks cover devices that return no NetworkInfo for a type, for example
		// Wi-Fi-only tablets with no mobile radio.
		boolean bHasMobileAvailable = mobileInfo != null && mobileInfo.isAvailable();
		boolean bHasMobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean bHasWifiAvailable = wifiInfo != null && wifiInfo.isAvailable();
		boolean bHasWifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    
		if (DEBUG) Log.d("Unity", "DSM --> isInternet e1 " );
		
    	if (( bHasWifiAvailable && bHasWifiConnected) || (bHasMobileAvailable && bHasMobileConnected))  // 네트워크 연결 되었다.
    	{
    		if( DEBUG ) Log.d("Unity", "DSM --> isInternet true " );
    	}
    	else
    	{
    		if( DEBUG ) Log.d("Unity", "DSM --> isInternet false " );
    		bHasInternet = false; 
    		
    	} 

		return bHasInternet;
	}
	
	// 네터워크 연결 상태 체크 한다. ....
	public boolean isWifi() 
	{
		// Result depends only on the Wi-Fi pair; a connected mobile network still gives false.
		boolean bHasWifi = true;
		if( DEBUG ) Log.d("Unity", "DSM --> wifi enter " );
		ConnectivityManager manager=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean bHasMobileAvailable = mobileInfo != null && mobileInfo.isAvailable();
		boolean bHasMobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean bHasWifiAvailable = wifiInfo != null && wifiInfo.isAvailable();
		boolean bHasWifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		//wifi 가 연결되었다면 
    	if (bHasWifiAvailable && bHasWifiConnected)
    	{
    		 bHasWifi = true;
    	}
    	else 
    	{
    		bHasWifi = false;
    	}
    
		return bHasWifi;
	}	

	/**
	 * This and the other thumbnail delegates below dereference mThumbnail directly and require
	 * musicinit() to have run first.
	 */
	public boolean isReady_TD()
	{
		return mThumbnail.isReady_TD();
	}
	
	public boolean isProcessEnd_TD() 
	{
		return mThumbnail.isProcessEnd_TD();
	}

	public void setStateReady_TD()
	{
		mThumbnail.setStateReady_TD();
	}

	public void TextureDecodingStart(final int ID, final String imagePath,  final int inS , boolean b_url )
	{
		mThumbnail.TextureDecodingStart(ID,imagePath, inS ,b_url);
	}

	public int updateTexture(int IDTexture) 
	{
		return mThumbnail.updateTexture(IDTexture);
		
	}

	public int getTextureID_TD()
	{
		return  mThumbnail.getTextureID_TD();
	}
	
	public void TextureDecoding(String imagePath)
	{
		mThumbnail.TextureDecoding(imagePath);
	}
	
    public void LoadImagebyIDTexture(final int id, final String path, final int inS) 
    {
    	mThumbnail.LoadImagebyIDTexture(id, path, inS);
    }   
    
    
    /**
     * Delegates to mThumbnail; the log is the only extra step.
     */
    public int existAlbumArt() 
    {
    	if( DEBUG ) Log.d( "Unity", "-->exsitAlbumArt <<"); 
    	return mThumbnail.existAlbumArt();
    }	    	
    
    /**
     * Passes the path to mThumbnail; the Get_ getters below read their values from the same
     * mThumbnail.
     */
    public void Get_AlbumInfo(String path)
    {
    	if( DEBUG ) Log.d("Unity", "Get_AlbumInfo plug" + path );
    	mThumbnail.Get_AlbumInfo(path);
    }
    
    public String Get_title()
    {
    	return mThumbnail.Get_title();
    }
    
    public String Get_album()
    {
    	return mThumbnail.Get_album(); 
    }
    
    public String Get_artist()
    {
    	return mThumbnail.Get_artist();
    }
    
    
    public String Get_genre()
    {
    	return mThumbnail.Get_genre();
    }
    
    public String Get_duration()
    {
    	return mThumbnail.Get_duration();
    }

    /**
     * Six parallel lists filled by the search thread in the same order, so index i in each list
     * describes the same track; af_data holds the file path.
     */
    private List<String> af_data = new ArrayList<String>();
    private List<String> af_title = new ArrayList<String>();
    private List<String> af_album = new ArrayList<String>();
    private List<String> af_artist = new ArrayList<String>();
    private List<String> af_genre = new ArrayList<String>();
    private List<String> af_duration = new ArrayList<String>();
    /**
     * Uses af_data as the length of all six lists.
     */
    public int get_AF_size() 
    {
    	return af_data.size();
    }
    /**
     * info selects the list, 0 path, 1 title, 2 album, 3 artist, 4 genre, 5 duration;
     * get_AF_index(2, 3) returns the artist of the third track. Any index or info out of range
     * returns "", but a stored entry may itself be null, such as a genre for a track with none.
     */
    public String get_AF_index( int index , int info  ) 
    {
    	if( index >=0 && index < af_data.size()   )
    	{ 
    		if( info == 0 )  { return af_data.get( index ) ; }
    		else if( info == 1 )  { return af_title.get( index ) ; }
    		else if( info == 2 )  { return af_album.get( index ) ; }
    		else if( info == 3 )  { return af_artist.get( index ) ; }
    		else if( info == 4 )  { return af_genre.get( index ) ; }
    		else if( info == 5 )  { return af_duration.get( index ) ; }
    	}

    	return "";
    }
    
    

	/**
	 * volatile so that the worker thread's writes are seen by the thread that polls
	 * searchAF_get_thread_status().
	 */
	volatile int searchAFThreadStatus = 0;
//    0 : Thread 초기화
//    2 : Thread 진행.
//    3 : Thread 종료.
    
	public void searchAF_clear_thread_status() 
    {
    	if( DEBUG ) Log.d("Unity", "DPMR --> clear status" );
    	searchAFThreadStatus = 0;

    }
    
    public int searchAF_get_thread_status() 
    { 
    	if( DEBUG ) Log.d("Unity", "DPMR --> searchAFThreadStatus :" + searchAFThreadStatus );
    	return searchAFThreadStatus;
    }
    
	/**
	 * Holds the worker most recently started by search_AudioFile().
	 */
	Thread searchAFThread ; 
	    
    private final String[] STAR = {"*"};
    private String[] proj = new String[] {
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
    };


	// 저장소의 오디오 파일 목록을 백그라운드에서 다시 읽어온다.
	public void search_AudioFile()
	{
		if( DEBUG ) Log.d("Unity", "DAF --> 01");

		// Set before the thread starts, so a poll made right after this call already sees the
		// search as running.
		searchAFThreadStatus = 2;
		// Worker thread that rebuilds the six af_ lists from MediaStore. It first asks the media
		// scanner to rescan and waits for the scan to finish before querying, so newly added files
		// are included. searchAFThreadStatus is the only completion signal, so callers should poll
		// searchAF_get_thread_status() until it returns 3 before reading the lists.
		searchAFThread = new Thread( new Runnable() // 파일을 찾아 항목을 만드는 부분이다.
	{ 
	@Override
		public void run()
		{    
			if( DEBUG ) Log.d("Unity", "DAF --> recsan start " );
		    try {
		    	// A rescan failure ends with status 3 before the lists are cleared, so the
		    	// previous results stay in place.
		    	rescanSdcard();
			} catch (Exception e1) {
				e1.printStackTrace();
				searchAFThreadStatus = 3;
	 		    if( DEBUG ) Log.d("Unity", "DAF --> rescan End"); 
				return;
			}      
		    if( DEBUG ) Log.d("Unity", "DAF --> rescan is");

		    // Waits in 100 ms steps until the scanner reports idle; an interrupt stops the wait
		    // and the query runs straight away.
		    while(isMediaScannerRunning ()   )
		    { 
		    	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
		    
		    }
		    if( DEBUG ) Log.d("Unity", "DAF --> rescan next");
		    
			// All six lists are cleared together so they stay the same length.
			af_data.clear();
		    af_title.clear();
		    af_album.clear();
		    af_artist.clear();
		    af_genre.clear();
		    af_duration.clear();

			if( DEBUG ) Log.d("Unity", "DAF --> 02");

	
		    try {
		    // No selection or sort order is given, so every external audio row comes back in the
		    // provider's default order.
		    mediaCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);  

			if( DEBUG ) Log.d("Unity", "DAF --> 03");


			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
			// lands in the catch below with the lists still empty.
			int       n_artist = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		    int       n_album = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		    int       n_title = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		    int       n_duration = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		    int       n_data = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		    int       n_id = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

			if( DEBUG ) Log.d("Unity", "DAF --> 04");

		    if (mediaCursor.moveToFirst()) {  
		        do {  
		        	String    mp_id = mediaCursor.getString(n_id);    
		            String   mp_title = mediaCursor.getString(n_title);    
		            String   mp_data = mediaCursor.getString(n_data);    
		            String   mp_artist = mediaCursor.getString(n_artist);    
		            String   mp_album = mediaCursor.getString(n_album);    
		            String   mp_duration = mediaCursor.getString(n_duration);    

		            // The _ID is read again as an int to build the per-track genres URI; only the
		            // first genre row is used, and mp_genre stays null when there is none.
		            int musicId = Integer.parseInt( mediaCursor.getString(n_id) );  
		            Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external",musicId);  
		            
		            genresCursor = getContentResolver().query(uri, genresProjection, null, null, null);  
		            int n_genre = genresCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);  
		            String   mp_genre = null ;
		            if (genresCursor.moveToFirst()) 
		            {  
		            	mp_genre = genresCursor.getString(n_genre);  
		            }  
		            genresCursor.close();  

		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_id);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_title);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_data);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_genre);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_artist);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_album);
		            if( DEBUG ) Log.d("Unity", "DAF -->" + mp_duration);

		            // One add per list in the same step keeps the six indexes aligned.
		            af_data.add( mp_data );
				    af_title.add( mp_title );
				    af_album.add( mp_album );
				    af_artist.add( mp_artist );
				    af_genre.add( mp_genre );
				    af_duration.add( mp_duration );
		        } while (mediaCursor.moveToNext()); 
		    } 
		    mediaCursor.close();  
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	if (mediaCursor != null) mediaCursor.close();
		    	if (genresCursor != null) genresCursor.close();
		    }
			
	 		// Set only after mediaCursor is closed, so status 3 means the lists are complete. A
	 		// failed query or read leaves the rows read before it.
	 		searchAFThreadStatus = 3;
		    if( DEBUG ) Log.d("Unity", "DAF --> End");
		
		}}); 
		
		searchAFThread.start();
	}	
	
	public void rescanSdcard() throws Exception 
	{
	    // On API 19 and later the scan-file broadcast is used for the storage root; older versions
	    // get the media-mounted broadcast, which triggers a full rescan. Exceptions from either
	    // call reach the search thread's catch.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //  API 19 : 4.4
	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() )));
		}
	    else 
	    {
	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() )));
	    }
	}	
	
	/**
	 * A first row with a non-null "volume" means a scan is running; no cursor, no row, or a null
	 * value all count as not running.
	 */
	private boolean isMediaScannerRunning() 
	{
	    Cursor cursor = getContentResolver().query(
	        MediaStore.getMediaScannerUri(),
	        new String[] {
	            "volume"
	        }, null, null, null);
	    if (null != cursor) 
	    {
	        if (cursor.moveToFirst()) 
	        {
	            final int columnIndex = cursor.getColumnIndex("volume");
	            String result = cursor.getString(columnIndex);
	            if (result != null) 
	            {
	                cursor.close();
	                return true;
	            }
	        }
	        cursor.close();
	    }
	 
	    return false;
	}

	
	/**
	 * Returns the version text scraped from the Play Store details page, or null on any exception,
	 * a non-200 response (data stays empty), or when the token is missing.
	 */
	public String getMarketVersion(String packageName) 
	{
		// Response lines are joined without separators, so the version marker is searched for
		// across the whole page as a single string.
		String data = "";
		String version = null;

		if (DEBUG) Log.d("Unity", "Market packageName: " + packageName);
		try 
		{
			URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			if (DEBUG) Log.d("Unity", "Market connect ");
			if (connection == null)
			{
				return null; // 에러발생하면 종료
			}

			if (DEBUG) Log.d("Unity", "Market connect ok ");
			// Connection time is limited to 5 seconds; the request is blocking network I/O, which
			// Android does not allow on the main thread.
			connection.setConnectTimeout(5000);
			connection.setUseCaches(false);
			connection.setDoInput(true);

			if (DEBUG) Log.d("Unity", "Market connect 2");
			// Any status other than 200 skips reading, so data stays empty and the marker search
			// below yields null.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				if (DEBUG) Log.d("Unity", "Market response Code ok ");
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				while (true)
				{
					String line = reader.readLine();
					if (line == null)
					{

						if (DEBUG) Log.d("Unity", "Market readLine ");
						break;
					}
					data += line;
				}

				reader.close();
			}

			if (DEBUG) Log.d("Unity", "Market close ");
			connection.disconnect();

		} catch (Exception ex)
		{
			ex.printStackTrace();
			if (DEBUG) Log.d("Unity", "Market exception ");
			return null;
		}

		// HTML Source를 가져와서 버전이 있는 문자열을 파싱한다
		String startToken = "softwareVersion\">";
		String endToken = "<";
		// Takes the text after the marker up to the next "<", trimmed: a page containing
		// softwareVersion"> abc </div> yields "abc"; without the marker the result is null.
		int index = data.indexOf(startToken);
		if (index == -1) 
		{
			version = null;
		} 
		else 
		{
			version = data.substring(index + startToken.length(), index + startToken.length() + 100);
			version = version.substring(0, version.indexOf(endToken)).trim();
		}

		if (DEBUG) Log.d("Unity", "Market version " + version);
		return version;
	}	
}
