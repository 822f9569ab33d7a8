package com.vk.core.fragments

import androidx.fragment.app.Fragment

/** The base class of the app's fragments. */
open class FragmentImpl : Fragment()
