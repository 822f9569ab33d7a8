package com.vk.audiomsg.player

/** Who asks the player to act (a screen, the notification ...); its toString names it. */
interface Source
