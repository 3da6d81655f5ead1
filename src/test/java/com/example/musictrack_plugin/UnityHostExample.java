/*
 * Shows the order a host needs. The activity is paused and resumed with its pending starts
 * delivered, then musicinit runs, tracks are added and one is played. The test then prints the
 * player state and every message sent to Unity.
 */
package com.example.musictrack_plugin;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android's part as Host does it, then the calls a Unity script makes. Run by the
 * README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception
    {
        Host host = new Host();
        // Without this cycle a play call has no effect, as MusicTrackServiceTest shows with the
        // index staying at 0.
        host.controller.pause().resume();
        host.deliverStarts();
        MusicTrackActivity unity = host.activity;

        unity.musicinit();
        // The lyric texts carry a [00:00.00] time prefix, and the tracks last 3000 and 4500 ms.
        unity.musicFileAdd(Host.track(tmp.getRoot(), "first", 3000, "[00:00.00] first lyric"));
        unity.musicFileAdd(Host.track(tmp.getRoot(), "second", 4500, "[00:00.00] second lyric"));
        unity.musicPlayIndex(1);

        System.out.println("isPlay(): " + unity.isPlay());
        System.out.println("musicGetCurrIndex(): " + unity.musicGetCurrIndex());
        System.out.println("musicGetDuration(): " + unity.musicGetDuration());
        System.out.println("getPlaylist(0): " + unity.getPlaylist(0));
        System.out.println("musicGetLyric(): " + unity.musicGetLyric());
        for (String[] m : UnityPlayer.messages)
            System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
    }
}
