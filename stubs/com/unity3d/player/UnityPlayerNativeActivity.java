// Stand-in for Unity's player classes: the native player activity, here the same plain activity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
}
