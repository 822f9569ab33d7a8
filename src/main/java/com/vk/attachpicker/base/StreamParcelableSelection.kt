package com.vk.attachpicker.base

/** The items picked in an attach picker's list, handed to its rows (a picker of one item keeps none). */
class StreamParcelableSelection<T>
