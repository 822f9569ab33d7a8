/*
 * Supplies a newly constructed DisplayNameFormatter on every invocation and never reuses one.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.im.ui.formatters.DisplayNameFormatter

internal object DelegateDialogsNameFormatterProvider : () -> DisplayNameFormatter {
    override operator fun invoke(): DisplayNameFormatter {
        return DisplayNameFormatter()
    }
}
