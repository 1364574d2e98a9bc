package com.xy.sxsdk.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's open screens, registered by BaseActivity (added in onCreate, removed in finish), so a
 * flow can close the screens it no longer needs.
 */
public class ActStackHelper {
    private static final ActStackHelper INSTANCE = new ActStackHelper();

    private final List<Activity> activities = new ArrayList<>();
    /** classes that finishAllActivity and finishPackageNameActivity leave open */
    private final Set<Class<?>> keptClasses = new HashSet<>();

    private ActStackHelper() {
    }

    public static ActStackHelper getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen of exactly this class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every open screen except the kept classes.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!keptClasses.contains(activity.getClass())) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every open screen whose class lies in exactly this package (not its sub-packages),
     * except the kept classes.
     */
    public void finishPackageNameActivity(String packageName) {
        for (Activity activity : new ArrayList<>(activities)) {
            Package pkg = activity.getClass().getPackage();
            if (pkg != null && pkg.getName().equals(packageName) && !keptClasses.contains(activity.getClass())) {
                finish(activity);
            }
        }
    }

    /**
     * Screens of this class stay open through later finishAllActivity / finishPackageNameActivity.
     */
    public void keepActivity(Class<?> cls) {
        keptClasses.add(cls);
    }

    private void finish(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
