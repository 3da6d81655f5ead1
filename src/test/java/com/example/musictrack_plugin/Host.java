package com.example.musictrack_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.example.mediastore.MediaStoreProvider;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's part for the tests and the example: makes IntroService and MusicTrackService, hands
 * their binders to bindService, registers the media store stand-in, starts MusicTrackActivity and
 * delivers the start commands it sends.
 */
class Host
{
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<IntroService> intro = Robolectric.buildService(IntroService.class).create();
    final ServiceController<MusicTrackService> music = Robolectric.buildService(MusicTrackService.class).create();
    final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    final ActivityController<MusicTrackActivity> controller;
    final MusicTrackActivity activity;

    Host()
    {
        UnityPlayer.messages.clear();
        Intent introIntent = new Intent(app, IntroService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(introIntent, introIntent.getComponent(), intro.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicTrackService.class), music.get().onBind(null));
        controller = Robolectric.buildActivity(MusicTrackActivity.class).setup();
        activity = controller.get();
        deliverStarts();
    }

    /** Delivers each start command sent to MusicTrackService, then lets the main looper run. */
    void deliverStarts()
    {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (MusicTrackService.class.getName().equals(i.getComponent().getClassName()))
                music.withIntent(i).startCommand(0, 1);
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An audio file of that length in dir, with a .lrc beside it when lyric isn't null. */
    static String track(File dir, String name, int durationMs, String lyric) throws IOException
    {
        File f = new File(dir, name + ".mp3");
        write(f, "audio");
        if (lyric != null) write(new File(dir, name + ".lrc"), lyric);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f.getPath();
    }

    static void write(File f, String text) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(f))
        {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** The messages Unity got for that method, in order. */
    static List<String> sent(String method)
    {
        List<String> out = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages)
            if (m[1].equals(method)) out.add(m[2]);
        return out;
    }
}
