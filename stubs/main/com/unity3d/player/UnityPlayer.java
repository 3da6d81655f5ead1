package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player: the engine is not rebuilt here. UnitySendMessage keeps each
 * message in order, so the example can print them and tests can read them.
 */
public class UnityPlayer
{
    /** Each message as { gameObject, methodName, message }, oldest first. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        synchronized (messages)
        {
            messages.add(new String[] { gameObject, methodName, message });
        }
    }
}
