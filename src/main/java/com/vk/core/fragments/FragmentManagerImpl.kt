package com.vk.core.fragments

import androidx.fragment.app.FragmentManager

/** The fragment manager a screen hands to the adapters of its pages. */
class FragmentManagerImpl(val fragmentManager: FragmentManager)
