/*
 * Extends WithId; its helper simply delegates the zero-id check to WithIdUtil.hasZeroId.
 */
package com.vk.im.engine.models;

public interface WithWeight extends WithId
{
    final class WithWeightUtil
    {

        public static boolean hasZeroId(WithWeight _this)
        {
            return WithId.WithIdUtil.hasZeroId(_this);
        }
    }
}
