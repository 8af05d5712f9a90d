// Stand-in for Unity's player classes: Unity's Android player is a host this project does not
// have. It only records the activity it is created for.
package com.unity3d.player;

import android.app.Activity;

/**
 * Not a view, unlike Unity's UnityPlayer, which is a FrameLayout.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    public UnityPlayer(Activity activity)
    {
        currentActivity = activity;
    }
}
