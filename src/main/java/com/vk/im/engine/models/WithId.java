/*
 * Objects exposing an int id and a validity flag; the helper tests whether the id equals zero.
 */
package com.vk.im.engine.models;

public interface WithId
{
    int getId();

    boolean isValid();

    final class WithIdUtil
    {
        public static boolean hasZeroId(WithId _this)
        {
            return _this.getId() == 0;
        }
    }
}
