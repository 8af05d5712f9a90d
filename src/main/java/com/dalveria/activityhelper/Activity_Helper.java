/*
 * Forwards activity lifecycle and input callbacks, by reflection, to helper objects that the app
 * manifest lists. onCreate reads the application's meta-data and instantiates each class whose key
 * maps to the marker value. It keeps the classes and instances in two lists matched by position.
 * The other methods each walk those lists and invoke a method of the same or given name on each
 * instance that declares it with matching parameters. onCreate must run before any other method,
 * since it creates the lists. Exceptions are caught per instance, so one helper that lacks a
 * method or throws does not stop the rest.
 */
package com.dalveria.activityhelper;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Activity_Helper
{
    protected static final String TAG = "NATIVE";
    /**
     * Meta-data value that marks a key as a proxy class name. It is compared case-insensitively,
     * so "activity_helper" also matches.
     */
    public static final String metaDataValue = "Activity_Helper";
    /**
     * Raw-typed list of the loaded proxy Class objects; entry i is the class of entry i in
     * classInstances.
     */
    private List proxyClasses;
    private List<Object> classInstances;
    /**
     * Position in the lists during a loop. Each dispatch resets it to -1 and increments it before
     * use, so the first element is read at 0.
     */
    int index = -1;

    /**
     * Gives the activity to each proxy that has a public setActivity(UnityPlayerActivity).
     */
    protected void setActivity(UnityPlayerActivity activity)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                // getMethod sees only public methods, inherited ones included, and needs the exact
                // parameter types. A proxy without a match throws NoSuchMethodException and is
                // skipped.
                Method m = c.getMethod("setActivity", UnityPlayerActivity.class);
                m.invoke(classInstances.get(index), activity);
            }
            catch (Exception e)
            {
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The lists are new on every call, so a second onCreate replaces the earlier proxies
            // instead of adding to them.
            proxyClasses = new ArrayList();
            classInstances = new ArrayList();

            // Instantiate every class named by a manifest meta-data key whose value is "Activity_Helper"
            // Goes through UnityPlayer.currentActivity, so that field must already hold the
            // running activity. With no meta-data the bundle is null, and the NullPointerException
            // is caught below.
            ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Set<String> keys = metaData.keySet();
            for (String key : keys)
            {
                try
                {
                    // Non-string values, such as integers or booleans from the manifest, fail the
                    // instanceof check and are ignored.
                    Object metaDataObject = metaData.get(key);
                    if (metaDataObject instanceof String)
                    {
                        String value = (String) metaDataObject;
                        if (value.equalsIgnoreCase(metaDataValue))
                        {
                            try
                            {
                                // The key itself must be a fully qualified class name. An unknown
                                // name is skipped here, while instantiation errors fall to the
                                // outer catch for that key.
                                Class c = Class.forName(key);
                                // newInstance needs an accessible no-argument constructor. The
                                // class is added only once its instance exists, so the lists stay
                                // parallel.
                                Object instance = c.newInstance();
                                proxyClasses.add(c);
                                classInstances.add(instance);
                            }
                            catch (ClassNotFoundException e)
                            {
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        catch (NullPointerException e)
        {
        }

        // Every proxy gets setInstance, with itself as the argument, before any proxy gets
        // onCreate.
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("setInstance", Object.class);
                m.invoke(classInstances.get(index), classInstances.get(index));
            }
            catch (Exception e)
            {
            }
        }

        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                // Each proxy receives the same Bundle the activity got, which is null on a first
                // launch.
                Method m = c.getMethod("onCreate", Bundle.class);
                m.invoke(classInstances.get(index), savedInstanceState);
            }
            catch (Exception e)
            {
            }
        }
    }

    protected void onNewIntent(Intent intent)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onNewIntent", Intent.class);
                m.invoke(classInstances.get(index), intent);
            }
            catch (Exception e)
            {
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onActivityResult", int.class, int.class, Intent.class);
                // The int arguments are boxed for invoke and unboxed again to match the int
                // parameters.
                m.invoke(classInstances.get(index), requestCode, resultCode, data);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Used for lifecycle calls without arguments, such as onStart or onPause, with the method name
     * chosen by the caller.
     */
    protected void invokeZeroParameterMethod(String methodName)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                // A null parameter-type array counts as no parameters, so only a public
                // no-argument method with this name matches.
                Method m = c.getMethod(methodName, null);
                m.invoke(classInstances.get(index), null);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                // Proxies write into the same outState Bundle the activity saves, so their keys
                // share one namespace.
                Method m = c.getMethod("onSaveInstanceState", Bundle.class);
                m.invoke(classInstances.get(index), savedInstanceState);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onRestoreInstanceState", Bundle.class);
                m.invoke(classInstances.get(index), savedInstanceState);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onConfigurationChanged", Configuration.class);
                m.invoke(classInstances.get(index), newConfig);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onWindowFocusChanged", boolean.class);
                // hasFocus is boxed to Boolean for invoke and matched against the primitive
                // boolean parameter.
                m.invoke(classInstances.get(index), hasFocus);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onKeyDown", int.class, KeyEvent.class);
                m.invoke(classInstances.get(index), keyCode, keyEvent);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("onKeyUp", int.class, KeyEvent.class);
                m.invoke(classInstances.get(index), keyCode, keyEvent);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Offers the given UnityPlayer to each proxy that declares
     * maintainUnityPlayerState(UnityPlayer).
     */
    public void maintainUnityPlayerState(UnityPlayer oUnityPlayer)
    {
        index = -1;
        for (Object oClass : proxyClasses)
        {
            index++;
            Class c = (Class) oClass;
            try
            {
                Method m = c.getMethod("maintainUnityPlayerState", UnityPlayer.class);
                m.invoke(classInstances.get(index), oUnityPlayer);
            }
            catch (Exception e)
            {
            }
        }
    }

}
