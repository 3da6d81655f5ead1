package com.example.mediastore;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the embedded picture of Android's MediaMetadataRetriever, which Robolectric's
 * shadow lacks: a picture is registered for a data source the way its metadata is. Active for
 * every test and the example through robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowPictureRetriever extends ShadowMediaMetadataRetriever
{
    private static final Map<DataSource, byte[]> pictures = new HashMap<DataSource, byte[]>();
    private DataSource source;

    public static void addEmbeddedPicture(String path, byte[] picture)
    {
        pictures.put(DataSource.toDataSource(path), picture);
    }

    @Override
    public void setDataSource(DataSource dataSource)
    {
        super.setDataSource(dataSource);
        source = dataSource;
    }

    @Implementation
    protected byte[] getEmbeddedPicture()
    {
        return pictures.get(source);
    }

    @Resetter
    public static void reset()
    {
        ShadowMediaMetadataRetriever.reset();
        pictures.clear();
    }
}
