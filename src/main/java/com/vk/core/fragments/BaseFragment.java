package com.vk.core.fragments;

/** The base class of the app's screens that keep no presenter. */
public class BaseFragment extends FragmentImpl {
}
