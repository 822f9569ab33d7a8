/*
 * initialize sets up the shared ModelsManager on a database and asks it to refresh. Each feature
 * builds its model on first use and caches it in a field. Hashtag extraction runs on a
 * low-priority background scheduler and reports on the main thread, while brand detection runs
 * synchronously on the caller's thread.
 */
package com.vk.ml

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.vk.core.concurrent.VkExecutors
import com.vk.log.L
import com.vk.ml.model.BrandsNNModel
import com.vk.ml.model.HashTagsNNModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

object MLFeatures {
    private val modelsManager: ModelsManager = ModelsManager()

    private var hashTagsModel: HashTagsNNModel? = null
    private var brandsModel: BrandsNNModel? = null

    /**
     * subscribeOn runs the callable and the map on the background scheduler, and observeOn
     * delivers the result on the main thread.
     */
    private fun <T> applySchedulers(single: Single<T>): Single<T> {
        return single.observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                VkExecutors.lowPriorityLocalScheduler)
    }

    fun extractHashTags(context: Context, bitmap: Bitmap): Single<List<String>> {
        val single = Single.fromCallable {
            // If construction fails, the error is logged and the field stays null, so the Single
            // ends with an error instead of tags, and the next call tries to construct the model
            // again.
            if (hashTagsModel == null) {
                try {
                    hashTagsModel = HashTagsNNModel(context, modelsManager)
                } catch (e: Exception) {
                    L.e(e)
                }
            }
            hashTagsModel
        }.map {
            it!!.extractTags(bitmap)
        }
        return applySchedulers(single)
    }

    fun detectBrand(context: Context, nv21: ByteArray, deg: Int, width: Int, height: Int): String? {
        return try {
            // Errors from construction or from detect are logged and give null, and a failed
            // construction is tried again on the next call.
            if (brandsModel == null) {
                brandsModel = BrandsNNModel(context, modelsManager)
            }
            brandsModel?.detect(nv21, deg, width, height)
        } catch (e: Exception) {
            L.e(e)
            null
        }
    }

    @SuppressLint("CheckResult")
    fun initialize(context: Context, dbName: String = "ml.db", refreshModels: Boolean = false) {
        modelsManager.init(context, dbName)
        modelsManager.refresh(refreshModels)
    }

    fun isInitialized(): Boolean = modelsManager.isInitialized()

    enum class MLFeature {
        UNKNOWN,
        HASHTAGS,
        BRANDS;

        companion object
    }
}
