package com.vk.dto.common.actions

import com.vk.dto.common.Action
import com.vk.dto.hints.Hint

/** An action that shows a tip ([hint]: the server's id and texts of it). */
class ActionHelpHint(val hint: Hint) : Action("help_hint", null, true)
