// Stand-in: the IPC audio player library (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vk.audioipc.core.exception

/** How the IPC player reports the audio service's failures; no member of it is called in the tree. */
class ServiceExceptionUtils
