/*
 * Holds the process-wide ImBridge, which must be assigned before any read.
 */
package com.vk.im.ui.bridges

lateinit var imBridge: ImBridge
