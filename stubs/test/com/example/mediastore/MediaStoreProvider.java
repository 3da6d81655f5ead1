/*
 * Serves audio rows, genre rows per audio id, cached album-art files and image files from one
 * in-memory SQLite database. Genre, album-art and thumbnail requests don't reindex, so they see
 * only what the last audio or image query stored.
 */
package com.example.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Android's media store, which Robolectric doesn't provide; registered under the
 * authority "media". Each query of audio or images indexes the files under external storage
 * into an in-memory SQLite database: audio with its tags and embedded picture from
 * MediaMetadataRetriever, and images. Projection, selection and arguments apply for real.
 */
public class MediaStoreProvider extends ContentProvider
{
    private static final int AUDIO = 1, GENRES = 2, ALBUMART = 3, IMAGES = 4, IMAGE = 5, SCANNER = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#/genres", GENRES);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUMART);
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE);
        MATCHER.addURI("media", "none/media_scanner", SCANNER);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " _data TEXT, duration INTEGER, _display_name TEXT, _size INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER, name TEXT, audio_id INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    private File albumArt(long albumId)
    {
        return new File(getContext().getCacheDir(), "albumart/" + albumId);
    }

    private static boolean is(File f, String extensions)
    {
        return f.getName().toLowerCase().matches(".*\\.(" + extensions + ")");
    }

    private void index() throws IOException
    {
        // Rebuilds the index on each query, unlike Android's provider, whose scanner maintains the
        // index rather than rebuilding it on each query.
        db.delete("audio", null, null);
        db.delete("genres", null, null);
        db.delete("images", null, null);
        File[] arts = albumArt(0).getParentFile().listFiles();
        for (File art : arts == null ? new File[0] : arts) art.delete();
        Map<String, Long> albums = new HashMap<String, Long>(), genres = new HashMap<String, Long>();
        index(Environment.getExternalStorageDirectory(), albums, genres);
    }

    private void index(File dir, Map<String, Long> albums, Map<String, Long> genres) throws IOException
    {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files)
        {
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            if (f.isDirectory())
                index(f, albums, genres);
            else if (is(f, "jpg|jpeg|png|gif|bmp|webp"))
                db.insert("images", null, v);
            else if (is(f, "mp3|ogg|wav|m4a|aac|flac"))
            {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                r.setDataSource(f.getPath());
                String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String genre = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String albumKey = album != null ? album : f.getParent();
                if (!albums.containsKey(albumKey)) albums.put(albumKey, albums.size() + 1L);
                long albumId = albums.get(albumKey);
                byte[] picture = r.getEmbeddedPicture();
                if (picture != null && !albumArt(albumId).exists())
                {
                    albumArt(albumId).getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(albumArt(albumId)))
                    {
                        out.write(picture);
                    }
                }
                v.put("title", title != null ? title : f.getName().replaceFirst("\\.[^.]*$", ""));
                v.put("artist", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                v.put("album", album);
                v.put("album_id", albumId);
                v.put("duration", duration == null ? null : Long.valueOf(duration));
                v.put("_display_name", f.getName());
                v.put("_size", f.length());
                v.put("is_music", 1);
                long id = db.insert("audio", null, v);
                if (genre != null)
                {
                    if (!genres.containsKey(genre)) genres.put(genre, genres.size() + 1L);
                    ContentValues g = new ContentValues();
                    g.put("_id", genres.get(genre));
                    g.put("name", genre);
                    g.put("audio_id", id);
                    db.insert("genres", null, g);
                }
                r.release();
            }
        }
    }

    private static String and(String where, String selection)
    {
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] with(String id, String[] args)
    {
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = id;
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
    {
        try
        {
            switch (MATCHER.match(uri))
            {
                case AUDIO:
                    index();
                    return db.query("audio", projection, selection, args, null, null, sortOrder);
                case IMAGES:
                    index();
                    return db.query("images", projection, selection, args, null, null, sortOrder);
                case GENRES:
                    return db.query("genres", projection, and("audio_id = ?", selection),
                            with(uri.getPathSegments().get(3), args), null, null, sortOrder);
                case SCANNER:
                    return new MatrixCursor(new String[] { "volume" });
                default:
                    return null;
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        if (MATCHER.match(uri) != ALBUMART) throw new FileNotFoundException(uri.toString());
        File art = albumArt(Long.parseLong(uri.getLastPathSegment()));
        if (!art.exists()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** An image's thumbnail: the image itself, which the caller decodes to the size it asks for. */
    @Override
    public synchronized AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException
    {
        if (MATCHER.match(uri) == IMAGE)
        {
            Cursor c = db.query("images", new String[] { "_data" }, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
            try
            {
                if (c.moveToFirst())
                    return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
            finally
            {
                c.close();
            }
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    /**
     * Gives null for every URI, where Android's media provider returns a MIME type.
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /**
     * insert, delete and update change nothing and return null or 0, whereas Android's media
     * provider applies them to its database.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
        return 0;
    }
}
