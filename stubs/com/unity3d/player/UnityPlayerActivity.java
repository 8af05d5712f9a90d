// Stand-in for Unity's player classes: a plain activity that creates the player for itself.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, the player is never set as content view.
        mUnityPlayer = new UnityPlayer(this);
    }
}
