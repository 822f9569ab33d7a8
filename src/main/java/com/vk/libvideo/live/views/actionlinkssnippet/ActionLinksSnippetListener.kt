package com.vk.libvideo.live.views.actionlinkssnippet

/** The view that shows a live's action-link snippet; the snippet is handed it with setListener. */
interface ActionLinksSnippetListener
