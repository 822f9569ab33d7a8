package com.vk.core.ui

/** An adapter whose rows a [CardItemDecorator] lays out as cards. */
interface Provider
