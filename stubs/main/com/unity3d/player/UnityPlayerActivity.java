package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's host activity: the engine is not rebuilt here, so this is a bare Activity
 * that MusicTrackActivity can extend and run.
 */
public class UnityPlayerActivity extends Activity
{
}
