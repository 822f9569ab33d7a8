/*
 * Two list modes, INCLUDE or EXCLUDE, with no extra data per constant.
 */
package com.vk.im.engine.models.account;

public enum UserListType
{
    INCLUDE,
    EXCLUDE
}
