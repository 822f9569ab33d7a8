/*
 * Pairs two weights as a range, spanning the widest bounds by default.
 */
package com.vk.im.engine.models

data class WeightRange(
        var since: Weight = Weight.lowerBound(),
        var till: Weight = Weight.upperBound()
)
