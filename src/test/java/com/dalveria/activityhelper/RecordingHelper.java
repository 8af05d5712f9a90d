/*
 * A test double whose public methods have the names and parameters the activities forward to
 * helpers. Constructing any instance, including a nested subclass, adds it to the static created
 * list. Each callback goes through record, which appends the name to the shared static calls log
 * and stores the argument under that name in the instance's args map. The log therefore
 * interleaves all instances, while args keeps only the latest argument per callback.
 */
package com.dalveria.activityhelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper as a game's plug-in declares one: it records each callback it receives, in order, and
 * the argument that came with it.
 */
public class RecordingHelper
{
    /**
     * Static because the activity side, not the test, constructs helpers; tests reach them here
     * and must clear the list between runs.
     */
    static final List<RecordingHelper> created = new ArrayList<>();
    static final List<String> calls = new ArrayList<>();
    final Map<String, Object> args = new HashMap<>();

    /**
     * Nested subclasses have their own binary names, such as RecordingHelper$Second, for separate
     * meta-data keys; the inherited constructor still adds them to created.
     */
    public static class Second extends RecordingHelper
    {
    }

    public static class WrongValue extends RecordingHelper
    {
    }

    public static class NotString extends RecordingHelper
    {
    }

    /**
     * Not a RecordingHelper, so its methods are not found on the helpers' instances either.
     */
    public abstract static class Abstract
    {
    }

    public RecordingHelper()
    {
        created.add(this);
    }

    private void record(String name, Object arg)
    {
        calls.add(name);
        // No-argument callbacks store null, so args.get gives null both for them and for callbacks
        // never received.
        args.put(name, arg);
    }

    public void setInstance(Object instance)
    {
        record("setInstance", instance);
    }

    public void setActivity(UnityPlayerActivity activity)
    {
        record("setActivity", activity);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        record("onCreate", savedInstanceState);
    }

    public void onStart()
    {
        record("onStart", null);
    }

    public void onRestart()
    {
        record("onRestart", null);
    }

    public void maintainUnityPlayerState(UnityPlayer player)
    {
        record("maintainUnityPlayerState", player);
    }

    public void onResume()
    {
        record("onResume", null);
    }

    public void onPause()
    {
        record("onPause", null);
    }

    public void onStop()
    {
        record("onStop", null);
    }

    public void onDestroy()
    {
        record("onDestroy", null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // List.of gives an immutable list and throws on a null element, so a null data intent
        // fails here.
        record("onActivityResult", List.of(requestCode, resultCode, data));
    }

    public void onNewIntent(Intent intent)
    {
        record("onNewIntent", intent);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        record("onSaveInstanceState", outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        record("onRestoreInstanceState", savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        record("onConfigurationChanged", newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        record("onWindowFocusChanged", hasFocus);
    }

    public void onBackPressed()
    {
        record("onBackPressed", null);
    }

    public void onKeyDown(int keyCode, KeyEvent event)
    {
        // The event is ignored; only the key code is kept.
        record("onKeyDown", keyCode);
    }

    public void onKeyUp(int keyCode, KeyEvent event)
    {
        record("onKeyUp", keyCode);
    }
}
