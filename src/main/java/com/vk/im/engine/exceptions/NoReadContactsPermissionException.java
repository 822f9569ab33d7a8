/*
 * Checked exception with no fields, message or constructors of its own.
 */
package com.vk.im.engine.exceptions;

public final class NoReadContactsPermissionException extends Exception {
}
