/*
 * Hosts a FragmentDelegate built by the subclass and forwards view creation, pause, resume,
 * destroy and state saving to it, storing the delegate's state under the "state" key. The instance
 * is retained across configuration changes, so one delegate outlives activity recreation. While
 * its view exists, the fragment is registered as an ActivityResulter with the hosting activity.
 */
package com.vk.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.fragments.FragmentImpl;
import com.vk.navigation.ActivityResulter;
import com.vk.navigation.ResulterProvider;

public abstract class DelegatingFragment
        extends FragmentImpl
        implements ActivityResulter
{
    private FragmentDelegate delegate;

    @NonNull
    protected abstract FragmentDelegate createDelegate();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The null check plus the retained instance mean the delegate is created once per fragment
        // and is not rebuilt on recreation.
        if (delegate == null)
        {
            delegate = createDelegate();
        }

        if (savedInstanceState != null)
        {
            Bundle bundle = savedInstanceState.getBundle("state");
            if (bundle != null)
            {
                delegate.restoreState(bundle);
            }
        }

        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState)
    {
        return delegate.createView();
    }

    @Override
    public void onDestroy()
    {
        delegate.onDestroy();
        // After this the fragment holds no delegate, so no forwarded call may follow onDestroy.
        delegate = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        ((ResulterProvider) getActivity()).removeResulter(this);
        // The activity must implement ResulterProvider, or the cast throws; this pairs with
        // addResulter in onViewCreated.
        delegate.onDestroyView();

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        delegate.onPause();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The delegate's state is written before super saves the rest.
        outState.putBundle("state", delegate.saveState());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((ResulterProvider) getActivity()).addResulter(this);
    }

}
