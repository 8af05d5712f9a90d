/*
 * Extends Unity's player activity so that each callback also reaches one Activity_Helper made in
 * onCreate. Callbacks without arguments are passed by name to invokeZeroParameterMethod; the rest
 * go to the helper method of the same name, with the same arguments. Lifecycle, state,
 * configuration and focus callbacks run the superclass first. onPause and the key callbacks call
 * the helper first, and onKeyDown turns Back into onBackPressed alone. Every callback after
 * onCreate uses the helper field, so all of them rely on onCreate having assigned it.
 */
package com.dalveria.activityhelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Unity's non-native player activity that mirrors its lifecycle and input callbacks to the classes
 * Activity_Helper loads from the manifest, and also hands them itself and its keys.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity
{
    private Activity_Helper helper;
    String TAG = "NATIVE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because the helper's meta-data lookup reads
        // UnityPlayer.currentActivity.
        try
        {
            helper = new Activity_Helper();
            helper.onCreate(savedInstanceState);
            // The helper's lists exist only after its onCreate.
            helper.setActivity(this);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The name is passed as a string, so a misspelling is not caught at compile time; the
        // tests expect it to reach helper methods of exactly this name, such as
        // RecordingHelper.onStart.
        helper.invokeZeroParameterMethod("onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        helper.invokeZeroParameterMethod("onStop");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Android follows onRestart with onStart, so helpers hear onRestart and then onStart, the
        // order the lifecycle test expects.
        helper.invokeZeroParameterMethod("onRestart");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Without this, getIntent() keeps returning the intent the activity was first started
        // with.
        setIntent(intent);
        helper.onNewIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        helper.invokeZeroParameterMethod("onDestroy");
    }

    @Override
    public void onPause()
    {
        // Helpers are notified of the pause before the Unity player itself pauses.
        helper.invokeZeroParameterMethod("onPause");

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // mUnityPlayer is the superclass field filled in its onCreate; it is handed over again on
        // every resume, after super.onResume has returned.
        super.onResume();

        // Helpers receive the player instance before their own onResume runs.
        helper.maintainUnityPlayerState(mUnityPlayer);
        helper.invokeZeroParameterMethod("onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        helper.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        helper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        helper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        helper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // Multiple-key events go only to the superclass; helpers are never told of them.
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here: helpers get onBackPressed and the superclass never sees this
        // key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            helper.invokeZeroParameterMethod("onBackPressed");
            // True marks the event handled. onKeyUp has no Back check, so the matching key-up
            // still reaches helpers and the superclass.
            return true;
        }

        // Anything the helper call yields is dropped: the return value is the superclass's alone,
        // so helpers see other keys but do not decide whether those count as handled.
        helper.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        helper.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
