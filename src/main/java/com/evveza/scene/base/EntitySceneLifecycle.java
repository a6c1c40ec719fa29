/*
 * Bridges an Activity's AndroidX lifecycle to plain overridable callbacks. attach registers this
 * object as an observer once, and onStateChanged forwards each lifecycle event to the matching
 * method, which does nothing unless a subclass overrides it. onDestroy unregisters the observer
 * and clears the stored lifecycle, so the object can be attached again.
 */
package com.evveza.scene.base;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class EntitySceneLifecycle implements LifecycleEventObserver {

    public Lifecycle lifecycle;

    public void attachFragment(Fragment fragment) {

    }

    public void attach(Activity activity) {
        // Only a ComponentActivity supplies a lifecycle here; other activities, and a second call
        // while already attached, are ignored, so the observer is never added twice.
        if (activity instanceof ComponentActivity && lifecycle == null) {
            lifecycle = ((ComponentActivity) activity).getLifecycle();
            lifecycle.addObserver(this);
        }
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Subclasses that override this must call super, or the observer stays registered.
     */
    public void onDestroy() {
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        lifecycle = null;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                onCreate();
                break;
            case ON_START:
                onStart();
                break;
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_STOP:
                onStop();
                break;
            case ON_DESTROY:
                onDestroy();
                break;
        }
    }
}
