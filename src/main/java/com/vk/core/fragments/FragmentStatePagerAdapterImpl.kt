/*
 * Adapts the manager inside a FragmentManagerImpl to a state-saving pager adapter, mapping
 * resumeOnlyCurrent to the resume-only-current behaviour and false to the user-visible-hint
 * behaviour.
 */
package com.vk.core.fragments

import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages that are screens ([FragmentImpl]s), kept by state; with [resumeOnlyCurrent] only the page
 * shown is resumed.
 */
abstract class FragmentStatePagerAdapterImpl(fm: FragmentManagerImpl, resumeOnlyCurrent: Boolean) :
    FragmentStatePagerAdapter(fm.fragmentManager, if (resumeOnlyCurrent) BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT else BEHAVIOR_SET_USER_VISIBLE_HINT) {

    abstract override fun getItem(position: Int): FragmentImpl
}
