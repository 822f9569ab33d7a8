// Stand-in: the IPC audio player library (com.vk.audioipc) is in no file and no registry serves it
// (README "Stand-ins"). Only what the tree's files name is here.
package com.vk.audioipc.core

/** A player the music screens drive, in the app's process or behind the audio service. */
interface AudioPlayer
