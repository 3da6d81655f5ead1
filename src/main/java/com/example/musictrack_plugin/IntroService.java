/*
 * Shows a full-screen splash layout as an overlay window and removes it after a fixed delay.
 * onCreate adds the view through WindowManager, then starts a background thread that sleeps 8000
 * ms and posts back to a main-thread Handler, which removes the view and stops the service. Bound
 * clients reach the instance through MainServiceBinder and can call hideSplash or showSplash, and
 * showSplash starts a new timer if none is running. splashView and params are shared by every add
 * and remove call.
 */
package com.example.musictrack_plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntroService extends Service
{
    /**
     * When true, the timer's end is logged under the "Unity" tag.
     */
    private boolean DEBUG = false;

    /**
     * Created with the service, so it is tied to the Looper of the thread that constructs the
     * service and posts work back onto it.
     */
    private Handler mHandler = new Handler();

    private final IBinder mBinder = new MainServiceBinder();

    Thread introTimer = null;

    /**
     * Set to null only by deleteSplash. hideSplash detaches the view but keeps this reference, so
     * showSplash can add it again.
     */
    private LinearLayout splashView = null;
    /**
     * The same window parameters are reused by setSplash and showSplash, so every add uses the
     * same settings.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    private ImageView splash;
    private LinearLayout linear;
    private TextView tv;

    private Class cls;
    private Object windowManagerImpl;

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The overlay is added before the timer starts, so the timer always has a view to remove.
        setSplash();
        checkIntroEndTime();
    }

    @Override
    public void onDestroy ()
    {
        deleteSplash();
        super.onDestroy();
    }

    public class MainServiceBinder extends Binder
    {
        IntroService getService()
        {
            return IntroService.this;
        }
    }

    // Removes the splash overlay and stops the service after a fixed delay.
    private void checkIntroEndTime()
    {
        // A new timer starts only if there is none or the previous one has finished. A call while
        // a timer is running does not extend the delay.
        if (introTimer == null || !introTimer.isAlive() )
        {
            introTimer = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(8000);
                    }
                    catch (InterruptedException e)
                    {
                        // If the thread is interrupted, it skips the rest of the wait and removes
                        // the splash at once.
                        e.printStackTrace();
                    }

                    // The view is removed on the Handler's thread, not on this worker thread.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (DEBUG)    Log.d("Unity", "--> IntroService thread end ");
                            deleteSplash();
                            // stopSelf leads to onDestroy, whose deleteSplash call does nothing
                            // because splashView is already null.
                            stopSelf();
                        }
                    });
                }
            });
            introTimer.setPriority(Thread.MAX_PRIORITY);
            introTimer.start();
        }
    }

    /**
     * Decodes the "background" drawable by name and returns null if anything fails, the same
     * pattern as Constants.getDefaultAlbumArt.
     */
    public static Bitmap getSplashBitmap(Context context)
    {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = context.getResources();
        try
        {
            bm = BitmapFactory.decodeResource(context.getResources(),
                                        res.getIdentifier("background","drawable", context.getPackageName()), options);
        }
        catch (Error ee) { }
        catch (Exception e) { }

        return bm;
    }
    
    private void setSplash()
    {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;

        // Not focusable and not touchable, so input passes to the windows underneath. The screen
        // stays on while the overlay is shown, and the layout may extend beyond screen insets.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        params.gravity = Gravity.TOP | Gravity.RIGHT;

        Resources res=getResources();

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root leaves sizing to the window parameters and to layout2 below.
        splashView = (LinearLayout)li.inflate(res.getIdentifier("intro_activity", "layout", getPackageName()), null);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The window wraps its content, so layout2 is given the display's pixel size to make the
        // overlay cover the screen. For example, a 1080×1920 display gives layout2 a size of
        // 1080×1920.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(width, height) ;
        LinearLayout layout2 = splashView.findViewById(res.getIdentifier("layout2", "id", getPackageName()));
        layout2.setLayoutParams(layout2Params);

        wm.addView(splashView, params);
    }

    private void deleteSplash()
    {
        // The null check makes repeat calls do nothing. An exception from removeView, for example
        // when hideSplash has already detached the view, is ignored. The reference is cleared
        // either way.
        if (splashView != null)
        {
            try
            {
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(splashView);
            }
            catch (Exception e)  {}
            splashView = null;
        }
    }

    /**
     * Detaches the overlay without clearing splashView and without stopping a running timer.
     */
    public void hideSplash()
    {
        if (splashView != null)
        {
            try
            {
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(splashView);
            }
            catch (Exception e)  {}
        }
    }

    /**
     * Does nothing after deleteSplash, because splashView is then null. Otherwise it adds the kept
     * view again with the shared params and starts a new timer if none is running.
     */
    public void showSplash()
    {
        if (splashView != null)
        {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            wm.addView(splashView, params);

            checkIntroEndTime();
        }
    }
}
