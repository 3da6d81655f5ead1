/*
 * Exercises the audio-file scan and the Thumbnail helper against files written under Robolectric's
 * external storage directory. Tags and embedded pictures are registered on the retriever shadows
 * by exact path. The @Before method builds a Music folder with two audio files and one text file,
 * and gives tags only to a.mp3, so each test can tell a tagged row from an untagged one. The scan
 * test follows a background job through its status codes. The thumbnail test encodes and decodes
 * real PNG and JPEG bytes, which needs native graphics mode.
 */
package com.example.musictrack_plugin;

import static android.media.MediaMetadataRetriever.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.example.mediastore.ShadowPictureRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The library scan and Thumbnail's calls over the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest
{
    /**
     * The shadows key tags by these exact path strings, so the scan has to report the same paths
     * for the rows to match.
     */
    Host host;
    File music;
    String a, b;

    @Before
    public void files() throws Exception
    {
        host = new Host();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        a = new File(music, "a.mp3").getPath();
        b = new File(music, "b.ogg").getPath();
        Host.write(new File(a), "a");
        Host.write(new File(b), "b");
        Host.write(new File(music, "notes.txt"), "not audio");
        // Tags pair with keys by position. Only a gets them, so b has no title, genre or duration
        // tag.
        String[] tags = { "Song A", "Artist", "Album", "Jazz", "180000" };
        int[] keys = { METADATA_KEY_TITLE, METADATA_KEY_ARTIST, METADATA_KEY_ALBUM, METADATA_KEY_GENRE, METADATA_KEY_DURATION };
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(a, keys[i], tags[i]);
    }

    @Test
    public void scanListsTheAudioFiles() throws Exception
    {
        MusicTrackActivity unity = host.activity;
        // Status 2 (running) is asserted while this test holds host.media's monitor, so a scan
        // that synchronizes on it cannot have finished yet.
        synchronized (host.media)
        {
            unity.search_AudioFile();
            assertEquals(2, unity.searchAF_get_thread_status());
        }
        // Polls up to 100 times 50 ms, about 5 s, for status 3 (done).
        for (int i = 0; i < 100 && unity.searchAF_get_thread_status() != 3; i++) Thread.sleep(50);
        assertEquals(3, unity.searchAF_get_thread_status());
        // notes.txt makes no row: only the two audio files are listed.
        assertEquals(2, unity.get_AF_size());
        // Columns 0 to 5 are path, title, album, artist, genre and duration, the duration as the
        // tag's millisecond string.
        assertEquals(asList(a, "Song A", "Album", "Artist", "Jazz", "180000"), asList(unity.get_AF_index(0, 0), unity.get_AF_index(0, 1),
                unity.get_AF_index(0, 2), unity.get_AF_index(0, 3), unity.get_AF_index(0, 4), unity.get_AF_index(0, 5)));
        // The untagged b.ogg takes its file name without extension as title and has a null genre.
        assertEquals(asList(b, "b", null), asList(unity.get_AF_index(1, 0), unity.get_AF_index(1, 1), unity.get_AF_index(1, 4)));
        // A column past 5 or a row past the end gives an empty string rather than null or an
        // exception.
        assertEquals("", unity.get_AF_index(0, 6));
        assertEquals("", unity.get_AF_index(2, 0));
        unity.searchAF_clear_thread_status();
        assertEquals(0, unity.searchAF_get_thread_status());

        // With the media authority unregistered, the scan is still expected to reach status 3.
        ShadowContentResolver.registerProviderInternal("media", null);
        unity.search_AudioFile();
        for (int i = 0; i < 100 && unity.searchAF_get_thread_status() != 3; i++) Thread.sleep(50);
        assertEquals(3, unity.searchAF_get_thread_status());
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of w by h as PNG, so every decoded size in the test is
     * known in advance.
     */
    static byte[] png(int w, int h)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailCalls() throws Exception
    {
        // Only a has an embedded picture, 30 by 20, so the artwork calls on b give null.
        ShadowPictureRetriever.addEmbeddedPicture(a, png(30, 20));
        File photo = new File(music, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            out.write(png(400, 300));
        }
        Thumbnail t = new Thumbnail();
        t.setContext(host.activity);
        Bitmap art = t.getArtWork(a);
        assertEquals(asList(30, 20), asList(art.getWidth(), art.getHeight()));
        assertNull(t.getArtWork(b));
        // After Get_AlbumArt(a), Get_album is expected to return that track's album tag.
        assertEquals(30, t.Get_AlbumArt(a).getWidth());
        assertEquals("Album", t.Get_album());
        assertNull(t.Get_AlbumArt(b));
        // The 400-pixel-wide photo comes back scaled down as a preview.
        assertTrue(t.getPreviewFromUri(photo.toURI()).getWidth() < 400);

        byte[] jpeg = t.createThumbnailByte(photo.getPath(), 0);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the thumbnail bytes are JPEG. An audio
        // path yields null instead.
        assertEquals(asList((byte) 0xFF, (byte) 0xD8), asList(jpeg[0], jpeg[1]));
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() < 400);
        assertNull(t.createThumbnailByte(a, 0));
        Bitmap sampled = t.decodeFile(photo.getPath(), 100);
        // Asking for 100 on a 400 by 300 photo gives a quarter of each side, 100 by 75, keeping
        // the 4:3 ratio.
        assertEquals(asList(100, 75), asList(sampled.getWidth(), sampled.getHeight()));

        // The root path follows the storage state: mounted gives external storage, and removed
        // falls back to the system root directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), t.GetExternalRootPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(Environment.getRootDirectory().getAbsolutePath(), t.GetExternalRootPath());

        // The default art width depends on the kind: 0 gives 64 pixels and 1 gives 48.
        assertEquals(64, Constants.getDefaultAlbumArt(host.activity, 0).getWidth());
        assertEquals(48, Constants.getDefaultAlbumArt(host.activity, 1).getWidth());
    }
}
