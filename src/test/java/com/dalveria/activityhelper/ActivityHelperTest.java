/*
 * Robolectric tests that launch the Unity activities with RecordingHelper classes listed in the
 * application's meta-data, then drive callbacks through ActivityController or by direct calls.
 * Each test compares RecordingHelper's static call log and per-instance argument maps with the
 * expected order and identities. build must run before create because the bundle it installs is
 * read while the activity is created. clear runs before each test because the static lists outlive
 * both instances and tests. Most tests use UnityPlayerNativeActivity; the last one covers
 * UnityPlayerActivity's setActivity and key forwarding.
 */
package com.dalveria.activityhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest
{
    /**
     * A binary name, so nested classes are HELPER + "$Name"; meta-data keys built this way name
     * RecordingHelper's nested subclasses.
     */
    private static final String HELPER = RecordingHelper.class.getName();
    /**
     * JUnit 4 makes a fresh test object per test method, so each test starts from an empty bundle.
     */
    private final Bundle metaData = new Bundle();

    @Before
    public void clear()
    {
        // These are static and shared by all instances and tests, so a stale entry would shift
        // every index and order checked below.
        RecordingHelper.created.clear();
        RecordingHelper.calls.clear();
    }

    /**
     * Adds metaData to the application's, as a game's manifest lists its helpers, and builds the
     * activity.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> activityClass)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the application's meta-data in Robolectric's package manager; buildActivity
        // does not create the activity yet, so the bundle is in place when onCreate reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return Robolectric.buildActivity(activityClass);
    }

    private static KeyEvent key(int keyCode)
    {
        // Only the key code is recorded, so the same ACTION_DOWN event also serves the onKeyUp
        // call.
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Test
    public void launchCreatesEachListedHelperOnceAndHandsItItselfThenTheState()
    {
        // Of these five entries only the first two should give helpers, hence size 2 below: the
        // value matches regardless of case, while another string, a non-string value and a class
        // that does not exist are each passed over.
        metaData.putString(HELPER, "Activity_Helper");
        metaData.putString(HELPER + "$Second", "aCTIVITY_hELPER");
        metaData.putString(HELPER + "$WrongValue", "Other_Helper");
        metaData.putInt(HELPER + "$NotString", 1);
        metaData.putString("com.dalveria.activityhelper.Missing", "Activity_Helper");
        Bundle state = new Bundle();

        build(UnityPlayerNativeActivity.class).create(state);

        assertEquals(2, RecordingHelper.created.size());
        for (RecordingHelper helper : RecordingHelper.created)
        {
            assertSame(helper, helper.args.get("setInstance"));
            assertSame(state, helper.args.get("onCreate"));
        }
        // Both setInstance calls come before either onCreate, so every listed helper is built and
        // given itself before any of them gets onCreate.
        assertEquals(List.of("setInstance", "setInstance", "onCreate", "onCreate"), RecordingHelper.calls);
    }

    @Test
    public void launchWithoutHelperMetaDataRunsThroughItsLifecycle()
    {
        // Skips build, so the test bundle is never installed; the whole lifecycle must run without
        // helpers and without throwing.
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().pause().stop().destroy();

        assertEquals(List.of(), RecordingHelper.created);
    }

    @Test
    public void aListedClassThatCannotBeCreatedDoesNotSilenceTheHelpersAfterIt()
    {
        metaData.putString(HELPER + "$Abstract", "Activity_Helper");
        metaData.putString(HELPER, "Activity_Helper");
        // The key set's order is the dispatch order.
        assertEquals(HELPER + "$Abstract", metaData.keySet().iterator().next());

        // The abstract class yields no instance and no calls, yet the helper listed after it still
        // gets setInstance, onCreate and onStart.
        build(UnityPlayerNativeActivity.class).create().start();

        assertEquals(List.of("setInstance", "onCreate", "onStart"), RecordingHelper.calls);
    }

    @Test
    public void lifecycleReachesHelpersInTheActivitysOrder() throws Exception
    {
        metaData.putString(HELPER, "Activity_Helper");
        // Declares none of the helper methods.
        metaData.putString("java.lang.Object", "Activity_Helper");
        // Activity.onPause dispatches paused callbacks to the application, so "player paused"
        // lands in the same log exactly when super.onPause runs, showing that helpers' onPause
        // comes first.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new PlayerPause());

        ActivityController<UnityPlayerNativeActivity> controller = build(UnityPlayerNativeActivity.class);
        controller.create().start().resume().pause().stop().restart().destroy();

        // The java.lang.Object entry adds nothing to this log, though it sits in the same bundle.
        assertEquals(List.of("setInstance", "onCreate", "onStart", "maintainUnityPlayerState", "onResume",
                "onPause", "player paused", "onStop", "onRestart", "onStart", "onDestroy"), RecordingHelper.calls);
        // mUnityPlayer is protected on the superclass, so it is read by reflection to check that
        // helpers got that very player object.
        Field player = com.unity3d.player.UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        player.setAccessible(true);
        assertSame(player.get(controller.get()), RecordingHelper.created.get(0).args.get("maintainUnityPlayerState"));
    }

    @Test
    public void resultsIntentsStateAndKeysReachHelpers()
    {
        metaData.putString(HELPER, "Activity_Helper");
        ActivityController<UnityPlayerNativeActivity> controller = build(UnityPlayerNativeActivity.class).setup();
        UnityPlayerNativeActivity activity = controller.get();
        RecordingHelper helper = RecordingHelper.created.get(0);
        Intent data = new Intent("data");
        Intent intent = new Intent("new");
        Bundle state = new Bundle();
        Configuration config = new Configuration();
        // Drops the setup calls so the log holds only the steps below; args still keeps earlier
        // values, but each one checked is overwritten by its step here.
        RecordingHelper.calls.clear();

        activity.onActivityResult(1, 2, data);
        // newIntent goes through the controller, which calls onNewIntent on the activity.
        controller.newIntent(intent);
        controller.saveInstanceState(state);
        activity.onRestoreInstanceState(state);
        activity.onConfigurationChanged(config);
        activity.onWindowFocusChanged(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        // This key-down is expected to leave no entry, since the list ends at onBackPressed; the
        // last test shows UnityPlayerActivity forwarding the same key.
        activity.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.KEYCODE_A));

        assertEquals(List.of("onActivityResult", "onNewIntent", "onSaveInstanceState", "onRestoreInstanceState",
                "onConfigurationChanged", "onWindowFocusChanged", "onBackPressed"), RecordingHelper.calls);
        assertEquals(List.of(1, 2, data), helper.args.get("onActivityResult"));
        // getIntent must return the new intent, not the one the activity was launched with.
        assertSame(intent, activity.getIntent());
        assertSame(intent, helper.args.get("onNewIntent"));
        assertSame(state, helper.args.get("onSaveInstanceState"));
        assertSame(state, helper.args.get("onRestoreInstanceState"));
        assertSame(config, helper.args.get("onConfigurationChanged"));
        // The recorded hasFocus is a boxed Boolean, so it is compared with false by equals.
        assertEquals(false, helper.args.get("onWindowFocusChanged"));
    }

    @Test
    public void unityPlayerActivityHandsHelpersItselfItsStateAndItsKeys()
    {
        metaData.putString(HELPER, "Activity_Helper");
        // Created but not started, so the log holds no onStart.
        ActivityController<UnityPlayerActivity> controller = build(UnityPlayerActivity.class).create();
        UnityPlayerActivity activity = controller.get();
        RecordingHelper helper = RecordingHelper.created.get(0);
        Bundle state = new Bundle();

        controller.saveInstanceState(state);
        activity.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.KEYCODE_A));

        assertEquals(List.of("setInstance", "onCreate", "setActivity", "onSaveInstanceState", "onKeyDown", "onKeyUp"),
                RecordingHelper.calls);
        assertSame(activity, helper.args.get("setActivity"));
        assertSame(state, helper.args.get("onSaveInstanceState"));
        // Helpers' args hold the key code, not the event.
        assertEquals(KeyEvent.KEYCODE_A, helper.args.get("onKeyDown"));
        assertEquals(KeyEvent.KEYCODE_A, helper.args.get("onKeyUp"));
    }

    /**
     * The Unity player pauses in the activity's super.onPause, which reports it here.
     */
    private static class PlayerPause implements Application.ActivityLifecycleCallbacks
    {
        public void onActivityPaused(Activity activity)
        {
            RecordingHelper.calls.add("player paused");
        }

        public void onActivityCreated(Activity activity, Bundle state) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        public void onActivityDestroyed(Activity activity) {}
    }
}
