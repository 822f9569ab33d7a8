package com.vk.music.subscription

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One line of a subscription page: what the option gives, with its icon. */
class SubscriptionOption(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int)
