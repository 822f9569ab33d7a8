/*
 * Builds navigation arguments for the poster fragment; each with-method stores one value under a
 * fixed key and returns the builder for chaining.
 */
package com.vk.newsfeed.posting.newposter

import com.vk.navigation.Navigator

class NewPosterFragmentBuilder : Navigator(NewPosterFragment::class.java) {

    companion object {}

    fun withText(text: String): NewPosterFragmentBuilder {
        args.putString("text", text)
        return this
    }

    fun withTextSize(textSize: Int): NewPosterFragmentBuilder {
        args.putInt("textSize", textSize)
        return this
    }
}
