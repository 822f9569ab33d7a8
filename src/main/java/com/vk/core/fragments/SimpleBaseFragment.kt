package com.vk.core.fragments

/** A plain screen with no presenter. */
open class SimpleBaseFragment : FragmentImpl()
