/*
 * Holds the simple class name of DialogHeaderActionsComponent.
 */
package com.vk.im.ui.components.dialog_header.actions

object Constants {
    val className : String = DialogHeaderActionsComponent::class.java.simpleName!!
}
