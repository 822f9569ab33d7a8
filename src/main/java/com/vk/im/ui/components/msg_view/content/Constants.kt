/*
 * Supplies a class-name tag and a logger, both taken from MsgViewContentComponent's class;
 * initialization throws if the factory returns null.
 */
package com.vk.im.ui.components.msg_view.content

import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory

internal object Constants {
    val simpleName: String = MsgViewContentComponent::class.java.simpleName
    val logger: ImLogger = ImLoggerFactory.getLogger(MsgViewContentComponent::class.java)!!
}
