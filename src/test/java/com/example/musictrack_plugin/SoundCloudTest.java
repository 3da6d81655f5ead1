/*
 * Runs the SoundCloud chart and track jobs against a local HTTP server that serves the temporary
 * folder. The tests expect each mp3 in a genre folder to become a track, and a jpg of the same
 * name to give it artwork. Each test points the plugin at that server through shared preferences,
 * runs a chart job, waits on its status and reads the results through the activity.
 */
package com.example.musictrack_plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;

import com.example.soundcloud.SoundCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The chart and track jobs against the SoundCloud stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SoundCloudTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SoundCloudServer server;
    MusicTrackActivity unity;

    @Before
    public void start() throws Exception
    {
        File rock = tmp.newFolder("rock");
        Host.write(new File(rock, "one.mp3"), "1");
        Host.write(new File(rock, "one.jpg"), "art");
        Host.write(new File(rock, "two.mp3"), "22");
        server = new SoundCloudServer(tmp.getRoot());
        unity = new Host().activity;
        point(server.base);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    void point(String api)
    {
        // Writes the API base and client id to the preferences the plugin reads. commit writes
        // synchronously, so both are in place before the next job starts.
        unity.getSharedPreferences("MusicTrackService", Context.MODE_PRIVATE).edit()
                .putString("soundcloud_api_url", api).putString("soundcloud_client_id", "key").commit();
    }

    void chart(String genre) throws Exception
    {
        // Status 2 (running) is asserted while the server's monitor is held. After that, the job
        // is polled up to 100 times 50 ms for status 3.
        synchronized (server)
        {
            unity.soundcloud_get_chart(genre);
            assertEquals(2, unity.soundcloud_get_thread_status());
        }
        for (int i = 0; i < 100 && unity.soundcloud_get_thread_status() != 3; i++) Thread.sleep(50);
        assertEquals(3, unity.soundcloud_get_thread_status());
    }

    @Test
    public void chartFillsTheListAndThePlaylist() throws Exception
    {
        chart("rock");
        assertEquals(2, unity.sc_get_chartlist_size());
        assertEquals(asList("one", "two"), asList(unity.sc_get_chartlist_title(0), unity.sc_get_chartlist_title(1)));
        String one = unity.sc_get_chartlist_id(0), two = unity.sc_get_chartlist_id(1);
        assertNotEquals(one, two);
        // Only "one" has artwork, because only one.jpg exists. "two" gets an empty URL and the
        // license all-rights-reserved, and a title past the end of the list is empty.
        assertEquals(server.base + "/tracks/" + one + "/artwork", unity.sc_get_chartlist_artwork_url(0));
        assertEquals("", unity.sc_get_chartlist_artwork_url(1));
        assertEquals("all-rights-reserved", unity.sc_get_chartlist_license(1));
        assertEquals("", unity.sc_get_chartlist_title(2));
        unity.soundcloud_clear_thread_status();
        assertEquals(0, unity.soundcloud_get_thread_status());

        // Copies the chart into the playlist. Parameter 0 at 1 makes getPlaylist read it, each
        // entry as the track's stream URL carrying the client id.
        unity.sc_set_chart_To_playlist();
        unity.musicParamSet(1, 0, 0);
        assertEquals(server.base + "/tracks/" + two + "/stream?client_id=key", unity.getPlaylist(1));
        unity.sc_clear_chartlist();
        assertEquals(0, unity.sc_get_chartlist_size());
    }

    @Test
    public void trackThenStream() throws Exception
    {
        chart("rock");
        String url = server.base + "/tracks/" + unity.sc_get_chartlist_id(1) + "/stream?client_id=key";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A known id returns 0 and an unknown one returns -1. The failed lookup leaves the first
        // URL in place, and AudioStreamPlayer then plays it.
        assertEquals(0, unity.soundcloud_get_track(unity.sc_get_chartlist_id(1)));
        assertEquals(-1, unity.soundcloud_get_track("12"));
        unity.AudioStreamPlayer();
        assertEquals(asList(url), Host.sent("GetURLFromPlugIn"));
    }

    @Test
    public void failedChartEndsEmptyWithTheError() throws Exception
    {
        chart("rock");
        // A wrong API path empties the list the previous chart filled and sends HTTP status 404.
        // An address where connecting fails sends -1.
        point(server.base + "/none");
        chart("rock");
        assertEquals(0, unity.sc_get_chartlist_size());
        assertEquals(asList("404"), Host.sent("GetErrMessage"));
        point("http://127.0.0.1:1");
        chart("rock");
        assertEquals(asList("404", "-1"), Host.sent("GetErrMessage"));
    }
}
