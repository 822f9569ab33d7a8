/*
 * Describes a screen to open as a fragment class plus an argument bundle. The screen opens either
 * inside the host activity's navigation delegate or by starting a separate activity. open first
 * unwraps the context to its activity, and uses the in-host path only when that activity is a
 * NavigationDelegateProvider and no activity class was set. Every fragment, intent or open call
 * gets its own copy of args, so later changes here do not reach screens already opened.
 */
package com.vk.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Names a screen (a fragment class) and collects its arguments. open() shows it in the host
 * activity when that activity is a {@link NavigationDelegateProvider}; otherwise, where an
 * activity class is given, it starts that activity with the arguments as extras.
 */
public class Navigator {
    public static final String KEY_FRAGMENT = "fragment_class";
    public static final String KEY_ARGS = "fragment_args";

    /**
     * Subclasses and callers put arguments here; fragment(), open and buildIntent each hand out a
     * copy.
     */
    protected final Bundle args = new Bundle();
    private Class<? extends Fragment> fragmentClass;
    private final Class<? extends Activity> activityClass;

    public Navigator(Class<? extends Fragment> fragmentClass) {
        this(fragmentClass, null);
    }

    public Navigator(Class<? extends Fragment> fragmentClass, Class<? extends Activity> activityClass) {
        this.fragmentClass = fragmentClass;
        this.activityClass = activityClass;
    }

    public Bundle getArgs() {
        return args;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Fragment fragment() {
        try {
            // newInstance needs a public no-argument constructor, and any failure is rethrown as
            // IllegalStateException naming the class.
            Fragment f = fragmentClass.newInstance();
            f.setArguments(new Bundle(args));
            return f;
        } catch (Exception e) {
            throw new IllegalStateException("Can't create " + fragmentClass, e);
        }
    }

    public boolean open(Context context) {
        Activity activity = toActivity(context);
        // An activity class takes precedence: when one is set, the screen is started as that
        // activity even in a provider host.
        if (activity instanceof NavigationDelegateProvider && activityClass == null) {
            return ((NavigationDelegateProvider) activity).getNavigationDelegate().open(fragmentClass, new Bundle(args));
        }
        // Example: a null context, or a host that is not a provider with no activity class set,
        // returns false and opens nothing.
        if (activityClass == null || context == null) {
            return false;
        }
        Intent intent = buildIntent(context);
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The intent that starts the activity of this screen with the screen and its arguments. */
    public Intent buildIntent(Context context) {
        // The started activity finds the fragment class by name under KEY_FRAGMENT and its
        // arguments under KEY_ARGS.
        return new Intent(context, activityClass)
                .putExtra(KEY_FRAGMENT, fragmentClass.getName())
                .putExtra(KEY_ARGS, new Bundle(args));
    }

    /** The intent of this screen; a builder that starts its screen in its own way overrides it. */
    public Intent createIntent(Context context) {
        return buildIntent(context);
    }

    /** Shows the screen as [fragmentClass] instead; null keeps the screen this navigator names. */
    public Navigator setFragmentClass(Class<? extends Fragment> fragmentClass) {
        if (fragmentClass != null) {
            this.fragmentClass = fragmentClass;
        }
        return this;
    }

    public boolean open(Fragment fragment) {
        // A detached fragment has no activity, so null reaches open(Context), which returns false.
        return open(fragment.getActivity());
    }

    private static Activity toActivity(Context context) {
        // Walks down wrappers, such as themed contexts, until an Activity is found; a chain
        // without one yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
