package com.example.soul3d;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Soul3D DSP, which is not rebuilt here: it renders nothing. It keeps the values
 * of the last call of each name that MusicTrackService hands it.
 */
public class Soul3D
{
    private final Map<String, Object[]> settings = new HashMap<String, Object[]>();

    public synchronized void set(String name, Object... values)
    {
        settings.put(name, values);
    }

    /** The values of the last call of that name, or null before any. */
    public synchronized Object[] get(String name)
    {
        return settings.get(name);
    }
}
