/*
 * Supplies a fallback album-art bitmap, looked up by drawable name at runtime, along with the
 * intent action strings and a fixed foreground notification id shared across the plugin.
 */
package com.example.musictrack_plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Constants
{
    /**
     * A smallImage of 0 selects the "default_album_art" drawable, and any other value selects
     * "ic_launcher". The resource id is resolved by name through getIdentifier in the app's own
     * package, so no compile-time R reference is needed. Any Error or Exception thrown during
     * lookup or decoding is swallowed, and the method then returns null, so callers must handle a
     * null bitmap.
     */
    public static Bitmap getDefaultAlbumArt(Context context, int smallImage)
    {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = context.getResources();
        try
        {
            if (smallImage == 0)
                bm = BitmapFactory.decodeResource(context.getResources(),
                        res.getIdentifier("default_album_art","drawable", context.getPackageName()), options);
            else
                bm = BitmapFactory.decodeResource(context.getResources(),
                        res.getIdentifier("ic_launcher","drawable", context.getPackageName()), options);
        }
        catch (Error ee) { }
        catch (Exception e) { }

        return bm;
    }

    /**
     * Intent action strings, each prefixed with the package name so they stay distinct from other
     * apps' actions.
     */
    public interface ACTION
    {
        public static String MAIN_ACTION = "com.example.musictrack_plugin.action.main";
        public static String INIT_ACTION = "com.example.musictrack_plugin.action.init";
        public static String STARTFOREGROUND_ACTION = "com.example.musictrack_plugin.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.example.musictrack_plugin.action.stopforeground";
        public static String PREV_ACTION = "com.example.musictrack_plugin.action.prev";
        public static String PLAY_ACTION = "com.example.musictrack_plugin.action.play";
        public static String NEXT_ACTION = "com.example.musictrack_plugin.action.next";
    }

    public interface NOTIFICATION_ID
    {
        /**
         * Fixed notification id; every use of it refers to the same notification slot.
         */
        public static int FOREGROUND_SERVICE = 101;
    }
}
