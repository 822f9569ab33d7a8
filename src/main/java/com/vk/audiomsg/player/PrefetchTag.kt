package com.vk.audiomsg.player

/** Groups the tracks prefetched for one asker: a later prefetch with the same tag replaces what is still queued under it. */
class PrefetchTag
