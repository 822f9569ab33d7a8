/*
 * Lets through only download results that report completion, so later steps unzip only finished
 * files.
 */
package com.vk.ml

import com.vk.core.network.RxFileDownloader
import io.reactivex.functions.Predicate

internal object SuccessFilter : Predicate<RxFileDownloader.DownloadResult> {
    override fun test(result: RxFileDownloader.DownloadResult) = result.isCompleted()
}
