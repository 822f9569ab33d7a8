package com.vk.music.subscription

/** The state behind a "buy music subscription" button. */
interface BuyMusicSubscriptionButtonModel
