package com.vk.navigation.fragments

/** A screen whose videos play by themselves while they are in view. */
interface FragmentWithAutoPlay
