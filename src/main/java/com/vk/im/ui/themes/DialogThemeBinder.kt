package com.vk.im.ui.themes

/**
 * Binds the colours of a dialog's theme to the views of its screens (the header, the composer).
 * The chat screens in the build take the app's theme as it is, so there is nothing to bind yet.
 */
class DialogThemeBinder
