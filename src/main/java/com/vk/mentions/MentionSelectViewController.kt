package com.vk.mentions

/** The sheet of mention suggestions under a text field (its members are those of [MentionSelectView]). */
interface MentionSelectViewController : MentionSelectView
