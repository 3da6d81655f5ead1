/*
 * Checks album tags and texture decoding through the activity, using the launcher icon's PNG as
 * the only embedded picture, attached to withArt. Background decoding jobs are waited for by
 * polling isReady_TD. One test also decodes from a URL served by the local SoundCloud server.
 */
package com.example.musictrack_plugin;

import static android.media.MediaMetadataRetriever.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.example.mediastore.ShadowPictureRetriever;
import com.example.soundcloud.SoundCloudServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Album info and textures through MusicTrackActivity, as Unity calls them after musicinit(). */
@RunWith(RobolectricTestRunner.class)
public class TextureTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MusicTrackActivity unity;
    String withArt, noArt;
    byte[] png;

    @Before
    public void start() throws Exception
    {
        unity = new Host().activity;
        unity.musicinit();
        png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/ic_launcher.png"));
        withArt = Host.track(tmp.getRoot(), "art", 1000, null);
        noArt = Host.track(tmp.getRoot(), "none", 1000, null);
        ShadowPictureRetriever.addEmbeddedPicture(withArt, png);
    }

    void waitReady() throws InterruptedException
    {
        // Polls up to 100 times 20 ms, running the due main-looper tasks each time, so that work
        // posted to the main thread also completes.
        for (int i = 0; i < 100 && !unity.isReady_TD(); i++)
        {
            Thread.sleep(20);
            Host.idle();
        }
        assertTrue(unity.isReady_TD());
    }

    @Test
    public void albumInfo()
    {
        String[] tags = { "Title", "Album", "Artist", "Genre", "1000" };
        int[] keys = { METADATA_KEY_TITLE, METADATA_KEY_ALBUM, METADATA_KEY_ARTIST, METADATA_KEY_GENRE, METADATA_KEY_DURATION };
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(withArt, keys[i], tags[i]);
        unity.Get_AlbumInfo(withArt);
        // The getters return the tags in the order title, album, artist, genre, duration.
        assertEquals(asList(tags), asList(unity.Get_title(), unity.Get_album(), unity.Get_artist(), unity.Get_genre(), unity.Get_duration()));
    }

    @Test
    public void textureFromAFileAndAUrl() throws Exception
    {
        // A track with art gives a positive texture id that updates with 0. A track without art
        // gives -1, after which the old id no longer updates.
        unity.TextureDecodingStart(7, withArt, 1, false);
        waitReady();
        int id = unity.getTextureID_TD();
        assertTrue(id > 0);
        assertEquals(0, unity.updateTexture(id));

        unity.TextureDecodingStart(7, noArt, 1, false);
        waitReady();
        assertEquals(-1, unity.getTextureID_TD());
        assertEquals(-1, unity.updateTexture(id));

        // TextureDecoding runs at once and hands out a new, larger id.
        unity.TextureDecoding(withArt);
        assertTrue(unity.getTextureID_TD() > id);

        File pop = tmp.newFolder("pop");
        Files.write(new File(pop, "song.mp3").toPath(), new byte[1]);
        Files.write(new File(pop, "song.png").toPath(), png);
        SoundCloudServer server = new SoundCloudServer(tmp.getRoot());
        // Reads the pop chart from the server to learn the artwork URL it serves for song.png.
        String chart = new String(new URL(server.base + "/charts?genre=soundcloud:genres:pop").openStream().readAllBytes(), "UTF-8");
        String art = new JSONObject(chart).getJSONArray("collection").getJSONObject(0).getJSONObject("track").getString("artwork_url");
        synchronized (server)
        {
            // With the server's monitor held, the URL job, marked by the true last argument, must
            // not be ready yet.
            unity.TextureDecodingStart(8, art, 1, true);
            assertFalse(unity.isReady_TD());
        }
        waitReady();
        assertTrue(unity.getTextureID_TD() > 0);
        server.stop();
    }

    @Test
    public void albumArtByTextureId() throws Exception
    {
        unity.LoadImagebyIDTexture(5, withArt, 1);
        waitReady();
        // existAlbumArt is 0 when art was found and -1 when not. After the miss, id 5 no longer
        // updates.
        assertEquals(0, unity.existAlbumArt());
        unity.LoadImagebyIDTexture(5, noArt, 1);
        waitReady();
        assertEquals(-1, unity.existAlbumArt());
        assertEquals(-1, unity.updateTexture(5));
        // The retriever throws for this path, and the load must still end ready rather than hang.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/gone.mp3"), new IllegalArgumentException());
        unity.LoadImagebyIDTexture(5, "/gone.mp3", 1);
        waitReady();
    }
}
