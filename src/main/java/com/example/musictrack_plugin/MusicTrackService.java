/*
 * Keeps one MediaPlayer playing entries from either the added file list or the current playlist,
 * chosen by mList, and exposes its controls through MusicTrackBinder, which clients reach via
 * onBind. Each track start, error or sleep-timer stop is pushed to all registered callbacks
 * through broadcast. A track end picks what follows from mPlay and mOrder, and notification
 * buttons arrive as start commands that call the same binder methods. Chart lookups run on a
 * worker thread that publishes a fresh mChart list and then sets mScStatus, which clients poll.
 * Effect settings are forwarded to mSoul3D by key name.
 */
package com.example.musictrack_plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.example.soul3d.Soul3D;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the file list or the current playlist for MusicTrackActivity, in a process of its own.
 * The activity drives it over IMusicTrackService and hears back through the registered
 * IMusicTrackServiceCallback objects.
 */
public class MusicTrackService extends Service
{
    /**
     * RemoteCallbackList drops a client whose process dies; every broadcast goes through broadcast
     * so beginBroadcast and finishBroadcast stay paired.
     */
    private final RemoteCallbackList<IMusicTrackServiceCallback> mCallbacks = new RemoteCallbackList<IMusicTrackServiceCallback>();
    /**
     * Main-looper handler; it runs only the sleep timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    /**
     * One binder instance, shared by onBind and onStartCommand.
     */
    final MusicTrackBinder mBinder = new MusicTrackBinder();

    /**
     * Paths or URLs appended by musicFileAdd; it is the playing list whenever mList is not 1.
     */
    private final List<String> mFileList = new ArrayList<String>();
    private final List<String> mCurrPlaylist = new ArrayList<String>();
    // list 0 file list, 1 current playlist; order 0 in order, 1 shuffle; play 0 stop, 1 repeat list, 2 repeat track.
    private int mList, mOrder, mPlay;
    /**
     * Index last chosen in the playing list; playEntry sets it before opening, so it moves even
     * when the open fails.
     */
    private int mCurrIndex;
    private String mCurrPath;
    /**
     * URL played by AudioStreamPlayer; set by setUrlString or soundcloud_get_track.
     */
    private String mUrlString;
    /**
     * True after AudioStreamPlayer opens a URL; it stops onTrackEnd from advancing and makes
     * musicGetLyric return an empty string.
     */
    private boolean mStream;

    MediaPlayer mPlayer;
    Visualizer mVisualizer;
    final Soul3D mSoul3D = new Soul3D();
    /**
     * True only after open succeeded on the current player; transport calls check it before
     * touching mPlayer.
     */
    private boolean mLoaded;
    /**
     * Volume and mute are kept apart so unmuting restores the last volume; applyVolume combines
     * them.
     */
    private float mVolume = 1.0f;
    private boolean mMute;
    private boolean mForeground;
    /**
     * uptimeMillis at which the sleep timer fires, or 0 when none is set.
     */
    private long mSleepAt;

    /**
     * Replaced whole rather than edited: the chart thread builds a new list and assigns it, so a
     * reader that copies the reference sees one complete list.
     */
    private volatile List<JSONObject> mChart = new ArrayList<JSONObject>();
    /**
     * 0 idle, 2 while a chart request runs, 3 once it has finished, with or without error.
     */
    private volatile int mScStatus;

    /**
     * Runs on the main looper when the sleep timer ends: clears mSleepAt so get_sleep_time reports
     * 0, pauses at the track start and asks each client to stop.
     */
    private final Runnable mSleepEnd = new Runnable()
    {
        @Override
        public void run()
        {
            mSleepAt = 0;
            mBinder.musicStop();
            broadcast(new Event() { public void send(IMusicTrackServiceCallback cb) throws RemoteException { cb.sendStopActivity(); } });
        }
    };

    /**
     * One callback call, run by broadcast once per registered client.
     */
    private interface Event
    {
        void send(IMusicTrackServiceCallback cb) throws RemoteException;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The player exists from creation on, so binder methods never see a null mPlayer.
        setupPlayer();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A START_STICKY restart can deliver a null intent; action is then null and no branch
        // runs.
        String action = intent == null ? null : intent.getAction();
        if (Constants.ACTION.STARTFOREGROUND_ACTION.equals(action))
        {
            mForeground = true;
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
        }
        else if (Constants.ACTION.PREV_ACTION.equals(action))
            mBinder.musicChange(0);
        else if (Constants.ACTION.NEXT_ACTION.equals(action))
            mBinder.musicChange(1);
        else if (Constants.ACTION.PLAY_ACTION.equals(action))
        {
            // The notification's single Play button toggles: it pauses while playing and resumes
            // otherwise.
            if (mBinder.isPlay()) mBinder.musicPause();
            else mBinder.musicResume();
        }
        else if (Constants.ACTION.STOPFOREGROUND_ACTION.equals(action))
        {
            mBinder.musicStop();
            // With mForeground false, playEntry no longer re-posts the notification after it is
            // removed.
            mForeground = false;
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Removed first so the sleep timer can't run against a released player.
        mHandler.removeCallbacks(mSleepEnd);
        // The Visualizer is attached to the player's audio session, so it is released before the
        // player.
        if (mVisualizer != null) mVisualizer.release();
        mPlayer.release();
        mCallbacks.kill();
        super.onDestroy();
    }

    private Notification buildNotification()
    {
        // Titled with the last path segment of the current track, or the app name before any track
        // has opened.
        String title = mCurrPath == null ? getString(R.string.app_name) : new File(mCurrPath).getName();
        // Tapping the notification opens the activity in a new task, clearing any existing one.
        Intent main = new Intent(this, MusicTrackActivity.class).setAction(Constants.ACTION.MAIN_ACTION)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(Constants.getDefaultAlbumArt(this, 0))
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous, "Prev", serviceAction(Constants.ACTION.PREV_ACTION))
                .addAction(android.R.drawable.ic_media_play, "Play", serviceAction(Constants.ACTION.PLAY_ACTION))
                .addAction(android.R.drawable.ic_media_next, "Next", serviceAction(Constants.ACTION.NEXT_ACTION))
                .build();
    }

    private PendingIntent serviceAction(String action)
    {
        // All buttons share request code 0; their actions differ, so Android keeps a separate
        // PendingIntent for each.
        return PendingIntent.getService(this, 0, new Intent(this, MusicTrackService.class).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * synchronized because RemoteCallbackList allows one broadcast at a time, and broadcasts come
     * from the main thread, binder threads and the chart worker thread through sendErr.
     */
    private synchronized void broadcast(Event event)
    {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++)
        {
            try
            {
                event.send(mCallbacks.getBroadcastItem(i));
            }
            catch (RemoteException e)
            {
                // A failing client is skipped so the rest still get the event.
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    private void sendErr(final int err)
    {
        broadcast(new Event() { public void send(IMusicTrackServiceCallback cb) throws RemoteException { cb.sendErrMessage(err); } });
    }

    // A fresh player, with the Visualizer on its session and the Soul3D stand-in attached to it.
    private void setupPlayer()
    {
        // Old objects are released before new ones are made, and mLoaded is cleared so nothing
        // uses the new player until open succeeds.
        if (mVisualizer != null) mVisualizer.release();
        if (mPlayer != null) mPlayer.release();
        mLoaded = false;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                onTrackEnd();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                sendErr(what);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion and move on to another track.
                return true;
            }
        });
        applyVolume();
        // A new player has a new session id, so mSoul3D is given it on every rebuild.
        mSoul3D.set("audioSession", mPlayer.getAudioSessionId());
        try
        {
            mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(1024);
            mVisualizer.setEnabled(true);
        }
        catch (RuntimeException e)
        {
            // If the Visualizer can't be made or configured it stays null, and getVisualData then
            // returns 0.
            mVisualizer = null;
        }
    }

    private void applyVolume()
    {
        // Mute wins over volume: mVolume 0.6 with mMute true sets 0 on both channels.
        float v = mMute ? 0f : mVolume;
        mPlayer.setVolume(v, v);
    }

    private List<String> playingList()
    {
        // mList 1 picks the current playlist; any other value picks the file list.
        return mList == 1 ? mCurrPlaylist : mFileList;
    }

    private static boolean isUrl(String path)
    {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    // Opens path and plays it from ms; a source that can't be opened is reported as MEDIA_ERROR_IO.
    private boolean open(String path, int ms)
    {
        try
        {
            // reset returns a used player to the idle state that setDataSource requires.
            mPlayer.reset();
            applyVolume();
            mPlayer.setDataSource(path);
            // prepare is synchronous, so for a URL the calling thread waits on the network.
            mPlayer.prepare();
            mPlayer.seekTo(ms);
            mPlayer.start();
            mLoaded = true;
            // mCurrPath changes only on success, so a failed open leaves the previous path for
            // lyrics and the notification.
            mCurrPath = path;
            return true;
        }
        catch (Exception e)
        {
            // Any failure, a missing file or a prepare error alike, leaves the player unloaded.
            mLoaded = false;
            sendErr(MediaPlayer.MEDIA_ERROR_IO);
            return false;
        }
    }

    /**
     * Plays entry idx of the playing list from ms and sends each client the index, the path or
     * URL, and the lyric; an index out of range does nothing.
     */
    private void playEntry(final int idx, int ms)
    {
        List<String> list = playingList();
        if (idx < 0 || idx >= list.size()) return;
        mCurrIndex = idx;
        final String path = list.get(idx);
        if (!open(path, ms)) return;
        mStream = false;
        // Read once before broadcasting so every client gets the same text; a URL entry gives an
        // empty lyric.
        final String lyric = lyricOf(path);
        broadcast(new Event()
        {
            public void send(IMusicTrackServiceCallback cb) throws RemoteException
            {
                cb.sendPlayFileIndex(idx);
                if (isUrl(path)) cb.sendPlayFileURL(path);
                else cb.sendPlayFilePath(path);
                cb.sendLyric(lyric);
            }
        });
        // The ongoing notification is rebuilt only while in the foreground, to show the new title.
        if (mForeground)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
    }

    /**
     * Checked in order: repeat-track replays mCurrIndex; shuffle picks any index, possibly the
     * same; otherwise the next index; at the last entry repeat-list wraps to 0. With n 3,
     * mCurrIndex 2, mPlay 0 and mOrder 0 no branch runs and playback ends.
     */
    private void onTrackEnd()
    {
        int n = playingList().size();
        // A finished stream is never followed by a list entry.
        if (mStream || n == 0) return;
        if (mPlay == 2) playEntry(mCurrIndex, 0);
        else if (mOrder == 1) playEntry(mRandom.nextInt(n), 0);
        else if (mCurrIndex + 1 < n) playEntry(mCurrIndex + 1, 0);
        else if (mPlay == 1) playEntry(0, 0);
    }

    // The text of the .lrc file beside a local track, "" when there is none.
    private static String lyricOf(String path)
    {
        if (path == null || isUrl(path)) return "";
        int dot = path.lastIndexOf('.');
        // The extension is cut only when its dot follows the last slash: /m/song.mp3 gives
        // /m/song.lrc, while /m/a.b/song gives /m/a.b/song.lrc.
        String lrc = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc";
        try
        {
            // A missing .lrc throws FileNotFoundException, an IOException, so it yields an empty
            // lyric.
            return readAll(new FileInputStream(lrc));
        }
        catch (IOException e)
        {
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read returns no more bytes, then decodes everything as
            // UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
        finally
        {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }

    /** A GET answered with anything but 200, with its code. */
    static class HttpStatusException extends IOException
    {
        /**
         * The HTTP status, which soundcloud_get_chart hands to clients as the error code.
         */
        final int code;

        HttpStatusException(int code)
        {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static String httpGet(String url) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            // A 5-second connect timeout; getResponseCode sends the GET and waits for the status
            // line.
            c.setConnectTimeout(5000);
            int code = c.getResponseCode();
            // A non-200 status throws with its code, so callers can tell it apart from other
            // IOExceptions.
            if (code != HttpURLConnection.HTTP_OK) throw new HttpStatusException(code);
            return readAll(c.getInputStream());
        }
        finally
        {
            // The connection is released on success and on error alike.
            c.disconnect();
        }
    }

    private SharedPreferences prefs()
    {
        // Both SoundCloud settings are read from this private file on each request, so a change
        // takes effect on the next call.
        return getSharedPreferences("MusicTrackService", MODE_PRIVATE);
    }

    private String scApi()
    {
        return prefs().getString("soundcloud_api_url", "https://api.soundcloud.com");
    }

    private String scClientId()
    {
        // The client id is URL-encoded before it goes into a query; it defaults to an empty string
        // when unset.
        return enc(prefs().getString("soundcloud_client_id", ""));
    }

    private static String enc(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is supported on every Java platform, so this is unreachable.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a field of chart entry idx from one snapshot of mChart; an index out of range, a
     * missing key and a JSON null all give an empty string.
     */
    private String chartField(int idx, String name)
    {
        List<JSONObject> chart = mChart;
        if (idx < 0 || idx >= chart.size() || chart.get(idx).isNull(name)) return "";
        return chart.get(idx).optString(name);
    }

    /**
     * Methods run on the calling thread; for a client in another process that is a binder pool
     * thread.
     */
    class MusicTrackBinder extends IMusicTrackService.Stub
    {
        public void registerCallback(IMusicTrackServiceCallback cb)
        {
            // A null callback is ignored rather than registered.
            if (cb != null) mCallbacks.register(cb);
        }

        public void unregisterCallback(IMusicTrackServiceCallback cb)
        {
            if (cb != null) mCallbacks.unregister(cb);
        }

        public void setUrlString(String mUrlString)
        {
            // The parameter shares the field's name, so the field is reached through the outer
            // instance.
            MusicTrackService.this.mUrlString = mUrlString;
        }

        /**
         * Plays the stored URL from the start, marks it as a stream so its end doesn't advance a
         * list, and sends clients the URL with an empty lyric; nothing happens when no URL is set
         * or it fails to open.
         */
        public void AudioStreamPlayer()
        {
            final String url = mUrlString;
            if (url == null || !open(url, 0)) return;
            mStream = true;
            broadcast(new Event()
            {
                public void send(IMusicTrackServiceCallback cb) throws RemoteException
                {
                    cb.sendPlayFileURL(url);
                    cb.sendLyric("");
                }
            });
        }

        public void musicinit()
        {
            // Rebuilds the player and Visualizer; whatever was loaded must be opened again.
            setupPlayer();
        }

        public String getPlaylist(int idx)
        {
            List<String> list = playingList();
            // Returns null for an index outside the playing list.
            return idx >= 0 && idx < list.size() ? list.get(idx) : null;
        }

        public void addCurrPlaylist(String add)
        {
            // Appended as given; duplicates are kept.
            mCurrPlaylist.add(add);
        }

        public void clearCurrPlaylist()
        {
            mCurrPlaylist.clear();
        }

        public boolean isPlay()
        {
            // mLoaded is checked first so isPlaying is asked only after a successful open.
            return mLoaded && mPlayer.isPlaying();
        }

        public int musicParamGet(int sel)
        {
            // sel 0 gives the list choice, 1 the order, 2 the play mode, and any other value 0.
            return sel == 0 ? mList : sel == 1 ? mOrder : sel == 2 ? mPlay : 0;
        }

        public long get_sleep_time()
        {
            // Remaining milliseconds, clamped at 0 if the deadline has already passed.
            return mSleepAt == 0 ? 0 : Math.max(0, mSleepAt - SystemClock.uptimeMillis());
        }

        public void set_sleep_time(int hours, int mins, boolean active)
        {
            // Any earlier timer is cancelled first, so active false only cancels.
            mHandler.removeCallbacks(mSleepEnd);
            mSleepAt = 0;
            if (active)
            {
                // 1 hour 30 minutes gives 90 × 60000 = 5,400,000 ms; uptimeMillis is the clock
                // Handler delays use, so get_sleep_time matches when the runnable fires.
                long ms = (hours * 60L + mins) * 60000L;
                mSleepAt = SystemClock.uptimeMillis() + ms;
                mHandler.postDelayed(mSleepEnd, ms);
            }
        }

        public void musicParamSet(int list, int order, int play)
        {
            // Stored unchecked; they take effect at the next track end or change.
            mList = list;
            mOrder = order;
            mPlay = play;
        }

        public void musicFileAdd(String fileName)
        {
            mFileList.add(fileName);
        }

        public int musicGetCurrIndex()
        {
            return mCurrIndex;
        }

        public void musicPlayIndex(int idx)
        {
            playEntry(idx, 0);
        }

        public String musicGetLyric()
        {
            // A stream has no lyric; otherwise the .lrc is read from disk again on each call.
            return mStream ? "" : lyricOf(mCurrPath);
        }

        public void musicStart(float time)
        {
            // time is in seconds: 12.5 reopens the current entry at 12500 ms.
            playEntry(mCurrIndex, (int) (time * 1000));
        }

        /**
         * fb 1 steps forward and any other value back, wrapping: with n 5, back from 0 gives (0 +
         * 5 - 1) % 5 = 4 and forward from 4 gives 0. Shuffle ignores fb and picks a random index.
         */
        public void musicChange(int fb)
        {
            int n = playingList().size();
            if (n == 0) return;
            if (mOrder == 1) playEntry(mRandom.nextInt(n), 0);
            else if (fb == 1) playEntry((mCurrIndex + 1) % n, 0);
            else playEntry((mCurrIndex + n - 1) % n, 0);
        }

        public void musicStop()
        {
            // pause plus seekTo(0) instead of stop keeps the player prepared, so musicResume can
            // start it again without another prepare.
            if (!mLoaded) return;
            mPlayer.pause();
            mPlayer.seekTo(0);
        }

        public void musicPause()
        {
            if (mLoaded) mPlayer.pause();
        }

        public void musicResume()
        {
            if (mLoaded) mPlayer.start();
        }

        public void musicResumeTime(long timelen)
        {
            if (!mLoaded) return;
            // timelen is a position in milliseconds, narrowed to int.
            mPlayer.seekTo((int) timelen);
            mPlayer.start();
        }

        public int musicProgressTime()
        {
            // Position in milliseconds, or 0 when nothing is loaded.
            return mLoaded ? mPlayer.getCurrentPosition() : 0;
        }

        public int musicGetDuration()
        {
            return mLoaded ? mPlayer.getDuration() : 0;
        }

        public void musicSetBufferScale(int mode)
        {
            mSoul3D.set("musicSetBufferScale", mode);
        }

        public void audioSetMute(boolean flag)
        {
            mMute = flag;
            applyVolume();
        }

        public void audioSetVolume(float vol)
        {
            mVolume = vol;
            applyVolume();
        }

        public float audioGetVolume()
        {
            // Returns the stored volume even while muted.
            return mVolume;
        }

        /**
         * Each effect setter forwards to mSoul3D with its own name as key and its arguments in
         * order.
         */
        public void musicSoul3DSet(boolean mode) { mSoul3D.set("musicSoul3DSet", mode); }
        public void musicEQSet(boolean mode) { mSoul3D.set("musicEQSet", mode); }
        public void musicSoul3D_SpeakerSet(boolean mode) { mSoul3D.set("musicSoul3D_SpeakerSet", mode); }

        public boolean musicSoul3D_SpeakerGet()
        {
            Object[] v = mSoul3D.get("musicSoul3D_SpeakerSet");
            // False when mSoul3D holds nothing for the key; otherwise the first stored value, cast
            // to Boolean.
            return v != null && (Boolean) v[0];
        }

        public void musicSoul3D_KernelType_Earphone_Set() { mSoul3D.set("musicSoul3D_KernelType_Earphone_Set"); }
        public void musicSoul3D_OpenType_Earphone_Set() { mSoul3D.set("musicSoul3D_OpenType_Earphone_Set"); }
        public void musicSoul3D_Headphone_Set() { mSoul3D.set("musicSoul3D_Headphone_Set"); }
        public void musicSoul3D_Status_Init() { mSoul3D.set("musicSoul3D_Status_Init"); }
        public void musicSoul3D_initialize_BassMixer() { mSoul3D.set("musicSoul3D_initialize_BassMixer"); }
        public void musicSoul3D_initialize_Reflector_gain() { mSoul3D.set("musicSoul3D_initialize_Reflector_gain"); }
        public void musicSoul3D_initialize_Reflector_time() { mSoul3D.set("musicSoul3D_initialize_Reflector_time"); }
        public void musicSoul3D_initialize_Reflector_Again() { mSoul3D.set("musicSoul3D_initialize_Reflector_Again"); }
        public void musicSoul3D_onChangeBassMix_gain(float v, int num) { mSoul3D.set("musicSoul3D_onChangeBassMix_gain", v, num); }
        public void musicSoul3D_onChangeRef_gain(float v, int num) { mSoul3D.set("musicSoul3D_onChangeRef_gain", v, num); }
        public void musicSoul3D_onChangeRef_delay(float v, int num) { mSoul3D.set("musicSoul3D_onChangeRef_delay", v, num); }
        public void musicSoul3D_onChangeRef_Again(float v, int num) { mSoul3D.set("musicSoul3D_onChangeRef_Again", v, num); }
        public void musicSoul3D_onChangeEQ_gain(float v, int num) { mSoul3D.set("musicSoul3D_onChangeEQ_gain", v, num); }

        public void musicSoul3D_SetP_BM(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9)
        {
            mSoul3D.set("musicSoul3D_SetP_BM", num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
        }

        public void musicSoul3D_SetP_allpD(int n1, int n2, int c, int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9)
        {
            mSoul3D.set("musicSoul3D_SetP_allpD", n1, n2, c, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
        }

        public void musicSoul3D_SetP_allpass2_feedback(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9)
        {
            mSoul3D.set("musicSoul3D_SetP_allpass2_feedback", num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
        }

        public void musicSoul3D_SetP_allAg(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9)
        {
            mSoul3D.set("musicSoul3D_SetP_allAg", num, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
        }

        public void set_impulse_response() { mSoul3D.set("set_impulse_response"); }

        public void soundcloud_clear_thread_status()
        {
            mScStatus = 0;
        }

        public int soundcloud_get_thread_status()
        {
            return mScStatus;
        }

        /**
         * Starts a worker thread that fetches the top chart for genre playlist_name and keeps each
         * entry's track object in a new list; mScStatus stays 2 until it finishes, then becomes 3.
         */
        public void soundcloud_get_chart(final String playlist_name)
        {
            mScStatus = 2;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<JSONObject> chart = new ArrayList<JSONObject>();
                    int err = 0;
                    try
                    {
                        // The genre prefix and name are encoded together; each element of the
                        // collection array must hold a track object, or parsing fails like any
                        // other error.
                        JSONArray items = new JSONObject(httpGet(scApi() + "/charts?kind=top&genre="
                                + enc("soundcloud:genres:" + playlist_name) + "&client_id=" + scClientId()))
                                .getJSONArray("collection");
                        for (int i = 0; i < items.length(); i++)
                            chart.add(items.getJSONObject(i).getJSONObject("track"));
                    }
                    catch (HttpStatusException e)
                    {
                        // A non-200 status reaches clients as the code itself, such as 401; any
                        // other failure, network or JSON, as -1.
                        err = e.code;
                    }
                    catch (Exception e)
                    {
                        err = -1;
                    }
                    if (err != 0)
                    {
                        // A partial list is dropped, so a failed request publishes an empty chart.
                        chart.clear();
                        sendErr(err);
                    }
                    // mChart is assigned before mScStatus becomes 3; both are volatile, so a
                    // client that reads 3 then sees the new chart.
                    mChart = chart;
                    mScStatus = 3;
                }
            }).start();
        }

        /**
         * Blocks the calling thread for the request; on success stores the track's stream URL plus
         * client id for AudioStreamPlayer and returns 0, otherwise returns -1 with mUrlString
         * unchanged.
         */
        public int soundcloud_get_track(String trackid)
        {
            try
            {
                JSONObject track = new JSONObject(httpGet(scApi() + "/tracks/" + trackid + "?client_id=" + scClientId()));
                mUrlString = track.getString("stream_url") + "?client_id=" + scClientId();
                return 0;
            }
            catch (Exception e)
            {
                return -1;
            }
        }

        /**
         * Replaces the current playlist with one stream URL per chart entry, in chart order; they
         * play once mList selects the current playlist.
         */
        public void sc_set_chart_To_playlist()
        {
            mCurrPlaylist.clear();
            for (JSONObject track : mChart)
                mCurrPlaylist.add(scApi() + "/tracks/" + track.optString("id") + "/stream?client_id=" + scClientId());
        }

        public String sc_get_chartlist_title(int idx) { return chartField(idx, "title"); }
        public String sc_get_chartlist_license(int idx) { return chartField(idx, "license"); }
        public String sc_get_chartlist_artwork_url(int idx) { return chartField(idx, "artwork_url"); }
        public String sc_get_chartlist_id(int idx) { return chartField(idx, "id"); }

        public int sc_get_chartlist_size()
        {
            return mChart.size();
        }

        public void sc_clear_chartlist()
        {
            // A new list instead of clear, so a reader holding the old list keeps it intact.
            mChart = new ArrayList<JSONObject>();
        }

        /**
         * Returns the magnitude of FFT bin n, from 0 to captureSize / 2, from a fresh capture.
         * Visualizer packs the real parts of bin 0 and the last bin into bytes 0 and 1 and each
         * other bin k as the pair 2k, 2k+1: with capture size 1024, n 512 returns |fft[1]| and n 3
         * returns hypot(fft[6], fft[7]).
         */
        public float getVisualData(int n, int lr)
        {
            if (mVisualizer == null || !mLoaded) return 0;
            byte[] fft = new byte[mVisualizer.getCaptureSize()];
            // A failed capture or an out-of-range bin gives 0.
            if (mVisualizer.getFft(fft) != Visualizer.SUCCESS || n < 0 || n > fft.length / 2) return 0;
            if (n == 0) return Math.abs(fft[0]);
            if (n == fft.length / 2) return Math.abs(fft[1]);
            return (float) Math.hypot(fft[2 * n], fft[2 * n + 1]);
        }
    }
}
