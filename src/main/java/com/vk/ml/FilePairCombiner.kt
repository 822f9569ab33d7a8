/*
 * Pairs the model file and the meta file that zipWith emits together into one Pair.
 */
package com.vk.ml

import io.reactivex.functions.BiFunction
import java.io.File

internal object FilePairCombiner : BiFunction<File, File, Pair<File, File>> {
    override fun apply(t1: File, t2: File): Pair<File, File> = Pair(t1, t2)
}
