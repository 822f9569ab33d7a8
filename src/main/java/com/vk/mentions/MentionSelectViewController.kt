package com.vk.mentions

/** The sheet of mention suggestions under a text field (its members are those of [MentionSelectInterfaces1]). */
interface MentionSelectViewController : MentionSelectInterfaces1
