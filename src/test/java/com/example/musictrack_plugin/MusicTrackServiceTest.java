/*
 * Drives the music service through the activity's Unity-facing methods. host.music is a
 * Robolectric ServiceController whose get() exposes the service's MediaPlayer, Visualizer and DSP
 * object. Time is simulated: idleFor advances the main looper clock, and ShadowMediaPlayer
 * positions and track ends follow that clock. Each test starts with two tracks in the file list:
 * a, 3000 ms with a lyric, and b, 4000 ms without one. c, 600000 ms, is kept aside for the
 * playlist. Host.sent reads back the messages sent to Unity for one method name, oldest first.
 */
package com.example.musictrack_plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/** MusicTrackService through MusicTrackActivity, called as Unity calls it, bound as Android binds it. */
@RunWith(RobolectricTestRunner.class)
public class MusicTrackServiceTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Host host;
    MusicTrackActivity unity;
    String a, b, c;

    @Before
    public void start() throws Exception
    {
        host = new Host();
        unity = host.activity;
        unity.musicinit();
        // The arguments are folder, name, the duration in ms the player reports, and lyric text or
        // null, as the playback and lyric tests show.
        a = Host.track(tmp.getRoot(), "a", 3000, "lyric a");
        b = Host.track(tmp.getRoot(), "b", 4000, null);
        c = Host.track(tmp.getRoot(), "c", 600000, "lyric c");
        unity.musicFileAdd(a);
        unity.musicFileAdd(b);
    }

    /**
     * Advances the main looper clock by ms and runs the tasks due in that span, so a 3000 ms track
     * ends within idleFor(3000).
     */
    static void idleFor(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MediaPlayer player()
    {
        // Read fresh on each call, so volume and error checks see the service's current player.
        return host.music.get().mPlayer;
    }

    @Test
    public void connectionRunsForegroundAndStops()
    {
        // The notification is checked for its id, title and content intent, and for three buttons
        // in the order prev, play, next, which press relies on.
        Notification n = shadowOf(host.music.get()).getLastForegroundNotification();
        assertEquals(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, shadowOf(host.music.get()).getLastForegroundNotificationId());
        assertEquals("MusicTrack", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Constants.ACTION.MAIN_ACTION, shadowOf(n.contentIntent).getSavedIntent().getAction());
        assertEquals("Prev Play Next", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);

        // While the activity is paused, the play call has no effect: the index stays 0, and no
        // index message is sent, since the later list holds only "1".
        host.controller.pause();
        unity.musicPlayIndex(1);
        assertEquals(0, unity.musicGetCurrIndex());
        // After resuming and delivering the pending starts, the same call plays and reports index
        // 1.
        host.controller.resume();
        host.deliverStarts();
        unity.musicPlayIndex(1);
        assertEquals(asList("1"), Host.sent("GetIndexFromPlugIn"));

        // Stopping ends playback and stops the service. The lifecycle run that follows has to
        // connect again, which leaves mService set.
        unity.stopMusicTrackService();
        assertFalse(host.music.get().mBinder.isPlay());
        assertEquals(MusicTrackService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        host.controller.pause().stop().restart().start().resume();
        Host.idle();
        assertNotNull(unity.mService);
    }

    void press(int button)
    {
        // Takes the intent saved in the button's PendingIntent and delivers it as a start command
        // with flags 0 and start id 2, as a tap would.
        Notification n = shadowOf(host.music.get()).getLastForegroundNotification();
        host.music.withIntent(shadowOf(n.actions[button].actionIntent).getSavedIntent()).startCommand(0, 2);
    }

    @Test
    public void notificationButtonsActOnTheService()
    {
        unity.musicPlayIndex(0);
        press(2);
        assertEquals(1, unity.musicGetCurrIndex());
        press(0);
        assertEquals(0, unity.musicGetCurrIndex());
        press(1);
        assertFalse(unity.isPlay());
        press(1);
        assertTrue(unity.isPlay());
        // The stop action ends playback, leaves the foreground and stops the service itself.
        host.music.withIntent(new android.content.Intent(Constants.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 3);
        assertFalse(unity.isPlay());
        assertTrue(shadowOf(host.music.get()).isForegroundStopped());
        assertTrue(shadowOf(host.music.get()).isStoppedBySelf());
    }

    @Test
    public void listsAndParameters()
    {
        // All parameters start at 0, and an unknown index such as 9 reads as 0.
        assertEquals(asList(0, 0, 0, 0), asList(unity.musicParamGet(0), unity.musicParamGet(1), unity.musicParamGet(2), unity.musicParamGet(3)));
        unity.addCurrPlaylist(c);
        // musicParamSet sets parameters 0, 1 and 2 in that order. Parameter 0 at 1 makes
        // getPlaylist read the list built by addCurrPlaylist, where c is index 0.
        unity.musicParamSet(1, 0, 2);
        assertEquals(asList(1, 0, 2, 0), asList(unity.musicParamGet(0), unity.musicParamGet(1), unity.musicParamGet(2), unity.musicParamGet(9)));
        assertEquals(c, unity.getPlaylist(0));
        assertNull(unity.getPlaylist(1));
        // musicinit keeps that list: c is still there afterwards.
        unity.musicinit();
        assertEquals(c, unity.getPlaylist(0));
        unity.clearCurrPlaylist();
        assertNull(unity.getPlaylist(0));
        // With parameter 0 back at 0, getPlaylist reads the musicFileAdd list, where b is index 1.
        // A negative index gives null.
        unity.musicParamSet(0, 0, 0);
        assertEquals(b, unity.getPlaylist(1));
        assertNull(unity.getPlaylist(-1));
    }

    @Test
    public void playback()
    {
        // The duration is 0 until a track is loaded.
        assertEquals(0, unity.musicGetDuration());
        unity.musicPlayIndex(1);
        assertTrue(unity.isPlay());
        assertEquals(asList("1"), Host.sent("GetIndexFromPlugIn"));
        assertEquals(asList(b), Host.sent("GetPathFromPlugIn"));
        assertEquals(4000, unity.musicGetDuration());
        // Progress trace: 1000 ms played, then 1000 ms paused adds nothing, giving 1000. Resuming
        // and running 500 ms gives 1500. The seek sets 2500, and stop resets to 0.
        idleFor(1000);
        unity.musicPause();
        idleFor(1000);
        assertFalse(unity.isPlay());
        assertEquals(1000, unity.musicProgressTime());
        unity.musicResume();
        idleFor(500);
        assertEquals(1500, unity.musicProgressTime());
        unity.musicResumeTime(2500);
        Host.idle();
        assertEquals(2500, unity.musicProgressTime());
        unity.musicStop();
        Host.idle();
        assertFalse(unity.isPlay());
        assertEquals(0, unity.musicProgressTime());
        // musicStart takes seconds: 1.5f starts playback at 1500 ms.
        unity.musicStart(1.5f);
        Host.idle();
        assertTrue(unity.isPlay());
        assertEquals(1500, unity.musicProgressTime());
    }

    @Test
    public void changeWrapsAndIgnoresOutOfRange()
    {
        unity.musicPlayIndex(1);
        // Index 2 is past the two-track list, so the call is ignored and sends no message.
        unity.musicPlayIndex(2);
        assertEquals(1, unity.musicGetCurrIndex());
        // With two tracks, changing from index 1 gives 0 and from 0 gives 1, so the list wraps at
        // its ends. The index messages are 1, 0, 1.
        unity.musicChange(1);
        assertEquals(0, unity.musicGetCurrIndex());
        unity.musicChange(0);
        assertEquals(1, unity.musicGetCurrIndex());
        assertEquals(asList("1", "0", "1"), Host.sent("GetIndexFromPlugIn"));
    }

    @Test
    public void trackEndFollowsOrderAndRepeat()
    {
        unity.musicPlayIndex(0);
        // With default parameters, the end of a at 3000 ms moves to b, and the end of b stops
        // playback at the end of the list.
        idleFor(3000);
        assertEquals(1, unity.musicGetCurrIndex());
        idleFor(4000);
        assertFalse(unity.isPlay());
        assertEquals(asList("0", "1"), Host.sent("GetIndexFromPlugIn"));

        // Parameter 2 at 1 sends the end of b back to a.
        unity.musicParamSet(0, 0, 1);
        unity.musicPlayIndex(1);
        idleFor(4000);
        assertEquals(0, unity.musicGetCurrIndex());

        // Parameter 2 at 2 replays a when it ends, staying at index 0 and playing.
        unity.musicParamSet(0, 0, 2);
        idleFor(3000);
        assertEquals(0, unity.musicGetCurrIndex());
        assertTrue(unity.isPlay());

        // Parameter 1 at 1 keeps playing past b's end. Only the first six index messages are
        // checked, because this test does not pin down which track follows.
        unity.musicParamSet(0, 1, 0);
        unity.musicPlayIndex(1);
        idleFor(4000);
        assertTrue(unity.isPlay());
        assertEquals(asList("0", "1", "1", "0", "0", "1"), Host.sent("GetIndexFromPlugIn").subList(0, 6));
    }

    @Test
    public void streamAndErrors()
    {
        String url = "http://localhost/stream.mp3";
        // Registers the URL as a 9000 ms source, so preparing the stream succeeds without a
        // network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(9000, 0));
        unity.setUrlString(url);
        unity.AudioStreamPlayer();
        assertTrue(unity.isPlay());
        // A stream sends its URL and an empty lyric but no index message.
        assertEquals(asList(url), Host.sent("GetURLFromPlugIn"));
        assertEquals(asList(""), Host.sent("GetLyricFromPlugIn"));
        assertEquals("", unity.musicGetLyric());
        assertEquals(Collections.emptyList(), Host.sent("GetIndexFromPlugIn"));

        // A missing file at index 2 fails to play and reports MEDIA_ERROR_IO. A later player error
        // is reported with its own code. Both go out as decimal strings.
        unity.musicFileAdd(tmp.getRoot() + "/missing.mp3");
        unity.musicPlayIndex(2);
        assertFalse(unity.isPlay());
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(asList("" + MediaPlayer.MEDIA_ERROR_IO, "" + MediaPlayer.MEDIA_ERROR_SERVER_DIED), Host.sent("GetErrMessage"));
    }

    @Test
    public void volumeAndMute()
    {
        assertEquals(1.0f, unity.audioGetVolume(), 0);
        // A volume set before playing is applied when the player starts.
        unity.audioSetVolume(0.4f);
        unity.musicPlayIndex(0);
        assertEquals(0.4f, shadowOf(player()).getRightVolume(), 0);
        // Mute zeroes the player's volume but keeps the stored 0.4, which unmute puts back.
        unity.audioSetMute(true);
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0);
        assertEquals(0.4f, unity.audioGetVolume(), 0);
        unity.audioSetMute(false);
        assertEquals(0.4f, shadowOf(player()).getLeftVolume(), 0);
    }

    @Test
    public void lyricsOnEachTrackStart()
    {
        unity.musicPlayIndex(0);
        assertEquals("lyric a", unity.musicGetLyric());
        unity.musicPlayIndex(1);
        // A track without a lyric yields an empty string, and that empty string is also sent to
        // Unity.
        assertEquals("", unity.musicGetLyric());
        assertEquals(asList("lyric a", ""), Host.sent("GetLyricFromPlugIn"));
    }

    @Test
    public void sleepTimerStopsReplacesAndCancels()
    {
        unity.addCurrPlaylist(c);
        // Plays c, 600000 ms long, from the added playlist, so no track end interferes with the
        // timer.
        unity.musicParamSet(1, 0, 0);
        unity.musicPlayIndex(0);
        // The arguments read as hours, minutes and on: 0 h 1 min gives 60000 ms.
        unity.set_sleep_time(0, 1, true);
        assertEquals(60000, unity.get_sleep_time());
        // The second call replaces the first. After 60000 ms of a 120000 ms timer, 60000 remain
        // and playback goes on. After another 60000 ms it stops, reads 0 and sends StopApplication
        // once.
        unity.set_sleep_time(0, 2, true);
        idleFor(60000);
        assertEquals(60000, unity.get_sleep_time());
        assertTrue(unity.isPlay());
        idleFor(60000);
        assertFalse(unity.isPlay());
        assertEquals(0, unity.get_sleep_time());
        assertEquals(asList(""), Host.sent("StopApplication"));

        unity.musicResume();
        unity.set_sleep_time(1, 0, true);
        // Setting with false cancels the timer: the remaining time is 0, and an hour later no
        // second StopApplication has been sent.
        unity.set_sleep_time(1, 0, false);
        assertEquals(0, unity.get_sleep_time());
        idleFor(3600000);
        assertEquals(1, Host.sent("StopApplication").size());
    }

    @Test
    public void soul3DCallsReachTheStandIn()
    {
        assertFalse(unity.musicSoul3D_SpeakerGet());
        unity.musicSoul3D_SpeakerSet(true);
        assertTrue(unity.musicSoul3D_SpeakerGet());
        unity.musicSoul3DSet(true);
        unity.musicEQSet(false);
        unity.musicSoul3D_KernelType_Earphone_Set();
        unity.musicSoul3D_OpenType_Earphone_Set();
        unity.musicSoul3D_Headphone_Set();
        unity.musicSoul3D_Status_Init();
        unity.musicSoul3D_initialize_BassMixer();
        unity.musicSoul3D_initialize_Reflector_gain();
        unity.musicSoul3D_initialize_Reflector_time();
        unity.musicSoul3D_initialize_Reflector_Again();
        unity.musicSoul3D_onChangeBassMix_gain(0.5f, 1);
        unity.musicSoul3D_onChangeRef_gain(0.6f, 2);
        unity.musicSoul3D_onChangeRef_delay(0.7f, 3);
        unity.musicSoul3D_onChangeRef_Again(0.8f, 4);
        unity.musicSoul3D_onChangeEQ_gain(0.9f, 5);
        unity.musicSoul3D_SetP_BM(1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        unity.musicSoul3D_SetP_allpD(1, 2, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        unity.musicSoul3D_SetP_allpass2_feedback(2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        unity.musicSoul3D_SetP_allAg(3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        unity.set_impulse_response();
        unity.musicSetBufferScale(2);
        // Each call reaches the DSP object under its own name with its arguments boxed.
        // assertArrayEquals compares with equals, so Float and Integer differ, and these arrays
        // fix which parameters are floats. For example, SetP_BM takes one int then ten floats,
        // while SetP_allpD passes ints throughout.
        com.example.soul3d.Soul3D dsp = host.music.get().mSoul3D;
        assertArrayEquals(new Object[] { true }, dsp.get("musicSoul3DSet"));
        assertArrayEquals(new Object[] { false }, dsp.get("musicEQSet"));
        for (String call : new String[] { "KernelType_Earphone_Set", "OpenType_Earphone_Set", "Headphone_Set", "Status_Init",
                "initialize_BassMixer", "initialize_Reflector_gain", "initialize_Reflector_time", "initialize_Reflector_Again" })
            assertArrayEquals(new Object[0], dsp.get("musicSoul3D_" + call));
        assertArrayEquals(new Object[0], dsp.get("set_impulse_response"));
        assertArrayEquals(new Object[] { 0.5f, 1 }, dsp.get("musicSoul3D_onChangeBassMix_gain"));
        assertArrayEquals(new Object[] { 0.6f, 2 }, dsp.get("musicSoul3D_onChangeRef_gain"));
        assertArrayEquals(new Object[] { 0.7f, 3 }, dsp.get("musicSoul3D_onChangeRef_delay"));
        assertArrayEquals(new Object[] { 0.8f, 4 }, dsp.get("musicSoul3D_onChangeRef_Again"));
        assertArrayEquals(new Object[] { 0.9f, 5 }, dsp.get("musicSoul3D_onChangeEQ_gain"));
        assertArrayEquals(new Object[] { 1, 0f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f }, dsp.get("musicSoul3D_SetP_BM"));
        assertArrayEquals(new Object[] { 1, 2, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, dsp.get("musicSoul3D_SetP_allpD"));
        assertArrayEquals(new Object[] { 2, 0f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f }, dsp.get("musicSoul3D_SetP_allpass2_feedback"));
        assertArrayEquals(new Object[] { 3, 0f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f }, dsp.get("musicSoul3D_SetP_allAg"));
        assertArrayEquals(new Object[] { 2 }, dsp.get("musicSetBufferScale"));
    }

    @Test
    public void visualDataIsTheFftMagnitude()
    {
        // Fills bytes in the Visualizer FFT layout: byte 0 is the real DC term, and for k of 1 and
        // up, bytes 2k and 2k+1 are bin k's real and imaginary parts.
        shadowOf(host.music.get().mVisualizer).setSource(new ShadowVisualizer.VisualizerSource()
        {
            @Override
            public int getFft(byte[] fft)
            {
                fft[0] = -7;
                fft[1] = 2;
                fft[2] = 3;
                fft[3] = 4;
                return 0;
            }
        });
        // Before playback there is no data, so the result is 0.
        assertEquals(0f, unity.getVisualData(1, 0), 0);
        unity.musicPlayIndex(0);
        // Bin 0 is |−7| = 7, and bin 1 is √(3²+4²) = 5. The second argument does not change the
        // result here. Indexes below 0 or past the data give 0.
        assertEquals(7f, unity.getVisualData(0, 0), 0);
        assertEquals(5f, unity.getVisualData(1, 0), 0);
        assertEquals(5f, unity.getVisualData(1, 1), 0);
        assertEquals(0f, unity.getVisualData(-1, 0), 0);
        assertEquals(0f, unity.getVisualData(100000, 0), 0);
    }
}
