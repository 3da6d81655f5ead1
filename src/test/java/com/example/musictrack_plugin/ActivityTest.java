/*
 * Runs MusicTrackActivity and IntroService under Robolectric, each test on a fresh Host, and
 * checks their results through shadows. The tests cover the splash overlay window and its removal,
 * the orientation requested during and after the intro, the network checks, the store-page version
 * lookup served from a loopback HTTP server, toasts, and the callback binder's mapping of each
 * call to a UnityPlayer message.
 */
package com.example.musictrack_plugin;

import static android.content.pm.ActivityInfo.*;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

/** The jobs MusicTrackActivity and IntroService hold on their own, with the services bound as Android binds them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest
{
    /** The windows holding layout2: the splash overlay. */
    static List<View> overlay(Host host)
    {
        // Takes the windows added through the intro service's window manager and keeps those
        // containing the layout2 view.
        WindowManager wm = (WindowManager) host.intro.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> v.findViewById(layout2(host)) == null);
        return views;
    }

    static int layout2(Host host)
    {
        // Resolves the layout2 id by name within the app's package.
        return host.app.getResources().getIdentifier("layout2", "id", host.app.getPackageName());
    }

    @Test
    public void splashShowsHidesAndEnds() throws Exception
    {
        Host host = new Host();
        assertEquals(1, overlay(host).size());
        View layout2 = overlay(host).get(0).findViewById(layout2(host));
        Point size = new Point();
        host.activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The overlay covers the full display size.
        assertEquals(asList(size.x, size.y), asList(layout2.getLayoutParams().width, layout2.getLayoutParams().height));
        // Pausing the activity takes the overlay down, and resuming shows it again while the intro
        // runs.
        host.controller.pause();
        assertEquals(0, overlay(host).size());
        host.controller.resume();
        assertEquals(1, overlay(host).size());
        assertEquals(48, IntroService.getSplashBitmap(host.app).getWidth());

        // Waits up to 9 s for the intro timer thread, then idles the main looper before checking
        // that the overlay is gone and the service stopped itself.
        host.intro.get().introTimer.join(9000);
        Host.idle();
        assertEquals(0, overlay(host).size());
        assertTrue(shadowOf(host.intro.get()).isStoppedBySelf());
    }

    @Test
    public void stopIntroServiceEndsItEarly()
    {
        Host host = new Host();
        host.activity.stopIntroService();
        // stopIntroService stops IntroService; once the service is destroyed the overlay is gone,
        // and a later pause and resume don't bring it back.
        assertEquals(IntroService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        host.intro.destroy();
        assertEquals(0, overlay(host).size());
        host.controller.pause().resume();
        assertEquals(0, overlay(host).size());
    }

    static int turn(Host host, int orientation)
    {
        // Copies the current configuration, changes only orientation, and returns the orientation
        // the activity requests after the change.
        Configuration c = new Configuration(host.activity.getResources().getConfiguration());
        c.orientation = orientation;
        host.controller.configurationChange(c);
        return host.activity.getRequestedOrientation();
    }

    @Test
    public void orientationIsLockedAndForcedDuringTheIntro()
    {
        Host host = new Host();
        // With auto-rotation off, portrait is requested before and after the intro, whichever way
        // the device turns.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, turn(host, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, turn(host, Configuration.ORIENTATION_PORTRAIT));
        host.activity.stopIntroService();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, turn(host, Configuration.ORIENTATION_LANDSCAPE));

        // With auto-rotation on, a new activity starts unspecified, but turning to landscape
        // during the intro requests portrait.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Host rotating = new Host();
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, rotating.activity.getRequestedOrientation());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, turn(rotating, Configuration.ORIENTATION_LANDSCAPE));
    }

    @Test
    public void networkState()
    {
        MusicTrackActivity unity = new Host().activity;
        ConnectivityManager cm = (ConnectivityManager) unity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State up = NetworkInfo.State.CONNECTED, down = NetworkInfo.State.DISCONNECTED;
        // Three cases: wifi only, mobile only, neither; isInternet is true when either is
        // connected, and isWifi only when wifi is.
        for (boolean[] wifiMobile : new boolean[][] { { true, false }, { false, true }, { false, false } })
        {
            shadowOf(cm).setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, wifiMobile[0] ? up : down));
            shadowOf(cm).setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, 0, true, wifiMobile[1] ? up : down));
            assertEquals(wifiMobile[0] || wifiMobile[1], unity.isInternet());
            assertEquals(wifiMobile[0], unity.isWifi());
        }
    }

    @Test
    public void marketVersionFromTheStorePage() throws Exception
    {
        HttpServer store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/store/apps/details", ex -> {
            // Only a query ending with this package id gets the version markup; any other id gets
            // a page without it.
            String page = ex.getRequestURI().getQuery().endsWith("=com.example.musictrack_plugin") ? "softwareVersion\">  1.2.3  </div>" : "";
            byte[] body = (page + " ".repeat(200)).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        store.start();
        // setURLStreamHandlerFactory works once per JVM and throws an Error after that, which is
        // ignored; the port sits in a system property so an already installed handler still
        // reaches this server.
        System.setProperty("market.loopback", "http://127.0.0.1:" + store.getAddress().getPort());
        try
        {
            // The code's store URL is fixed: https is routed to the loopback page for this JVM.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
            {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException
                {
                    return new URL(System.getProperty("market.loopback") + u.getFile()).openConnection();
                }
            });
        }
        catch (Error alreadySet)
        {
        }
        MusicTrackActivity unity = new Host().activity;
        // The spaces around the version are trimmed away, and a page without the marker gives
        // null.
        assertEquals("1.2.3", unity.getMarketVersion(unity.getPackageName()));
        assertNull(unity.getMarketVersion("other.app"));
        store.stop(0);
    }

    @Test
    public void toastShowsTheText()
    {
        new Host().activity.setToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackCallsFromARemotePeerLandOnTheirMethods() throws RemoteException
    {
        // Wraps the activity's callback binder in a second Binder that forwards each transaction,
        // so asInterface returns a proxy and every call is parceled as if from another process.
        final Binder local = (Binder) new Host().activity.mCallback;
        Binder remote = new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                return local.transact(code, data, reply, flags);
            }
        };
        IMusicTrackServiceCallback peer = IMusicTrackServiceCallback.Stub.asInterface(remote);
        assertNotSame(local, peer);
        peer.sendPlayFileURL("http://x/1");
        peer.sendPlayFilePath("/a.mp3");
        peer.sendPlayFileIndex(3);
        peer.sendLyric("la");
        peer.sendStopActivity();
        peer.sendErrMessage(-5);
        List<String> got = new ArrayList<String>();
        // Fields 1 and 2 of each UnityPlayer message are compared as method and argument;
        // sendStopActivity sends an empty argument.
        for (String[] m : UnityPlayer.messages) got.add(m[1] + " " + m[2]);
        assertEquals(asList("GetURLFromPlugIn http://x/1", "GetPathFromPlugIn /a.mp3", "GetIndexFromPlugIn 3",
                "GetLyricFromPlugIn la", "StopApplication ", "GetErrMessage -5"), got);
    }
}
