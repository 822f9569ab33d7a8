/*
 * Keeps on-device ML models and their meta data in step with the list the server returns, saving
 * them through ModelsStorage. refresh asks the server about every MLFeature. On success,
 * syncModels drops stored features the server no longer lists and queues a download for each
 * feature whose model or meta version differs. The queue is worked one item at a time: each
 * download's success or error callback starts the next one. A download fetches an archive, unzips
 * it into the hidden directory and then inserts or updates the feature's row. init must run first,
 * because storage stays null until then.
 */
package com.vk.ml

import android.annotation.SuppressLint
import android.content.Context
import base.helpers.general.misc.FileUtils
import com.vk.core.network.RxFileDownloader
import com.vk.core.util.RxUtil
import com.vk.ml.MLFeatures.MLFeature
import com.vk.ml.model.a.ModelDtoProvider
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.LinkedList

class ModelsManager : ModelDtoProvider {

    /**
     * Null until init; every use goes through ?., so calls made before init do nothing or return
     * null.
     */
    private var storage: ModelsStorage? = null

    private var ready = false
    private val hiddenDir = FileUtils.getHiddenDir()

    /**
     * Features waiting to be fetched, each with its download type (0, 1 or 2, as in the comment
     * above startDownload); syncModels fills it and startDownloads drains it.
     */
    private val pendingDownloads = LinkedList<Pair<MLModelInfo, Int>>()

    companion object {
        private val allFeatures = MLFeature.values().toList()
    }

    fun isInitialized() = ready && storage != null

    // downloadType: 0 — модель и мета, 1 — только модель, 2 — только мета
    @SuppressLint("CheckResult")
    private fun startDownload(modelInfo: MLModelInfo, consumer: () -> Unit, downloadType: Int) {
        // Rows are keyed by the enum ordinal, so the stored id depends on the order of the
        // MLFeature constants.
        val featureId = modelInfo.feature.ordinal
        val featureName = modelInfo.feature.toString().toLowerCase()
        // Names are per feature; a feature whose lowercase name is x uses x-model.tmp and
        // x-meta.tmp.
        val tmpModelFile = File(FileUtils.getHiddenDir(), "$featureName-model.tmp")
        val tmpMetaFile = File(FileUtils.getHiddenDir(), "$featureName-meta.tmp")
        val downloadObservable = when (downloadType) {
            0 -> {
                // zipWith waits until both archives are unpacked, then the pair becomes a row that
                // replaces any earlier row of the feature; the meta file is read into the row and
                // deleted, while the model file stays on disk and its path is stored.
                downloadAndUnzip(modelInfo.url, tmpModelFile)
                        .zipWith(downloadAndUnzip(modelInfo.metaUrl, tmpMetaFile), FilePairCombiner)
                        .map { (model, meta) ->
                            val metaJson = FileUtils.readFile(meta)
                            val dto = MLModelDto(featureId, model.absolutePath, modelInfo.version, metaJson, modelInfo.metaVersion)
                            FileUtils.deleteFile(meta)
                            storage?.insert(dto)
                        }
            }
            1 -> {
                // Only the model path and model version change; the storage deletes the old model
                // file when the path differs.
                downloadAndUnzip(modelInfo.url, tmpModelFile)
                        .map { model ->
                            storage?.updateModelPath(modelInfo.feature.ordinal, model.absolutePath, modelInfo.version)
                        }
            }
            2 -> {
                downloadAndUnzip(modelInfo.metaUrl, tmpMetaFile)
                        .map { meta ->
                            val metaJson = FileUtils.readFile(meta)
                            storage?.updateMeta(modelInfo.feature.ordinal, metaJson, modelInfo.metaVersion)
                        }
            }
            else -> throw IllegalArgumentException("Wrong download type: $downloadType")
        }
        // Results are handled on the main thread, and both consumers call the callback, so the
        // queue also continues after a failure.
        downloadObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        DownloadSuccessConsumer(consumer),
                        DownloadErrorConsumer(tmpModelFile, tmpMetaFile, consumer)
                )
    }

    private fun downloadAndUnzip(url: String, tmpFile: File): Observable<File> {
        // Takes the first name that unzip returns, resolves it against the hidden directory and
        // deletes the downloaded archive.
        val mapper = Function<RxFileDownloader.DownloadResult, File> {
            val unzipped = FileUtils.unzip(hiddenDir, it.file, false)[0]
            val file = File(hiddenDir, unzipped)
            FileUtils.deleteFile(it.file)
            return@Function file
        }
        // The filter keeps only completed results, so the mapper unzips only finished downloads.
        return RxFileDownloader.download(url, tmpFile)
                .filter(SuccessFilter)
                .map(mapper)
    }

    private fun syncModels(models: List<MLModelInfo>) {
        // One snapshot of the stored rows serves both the cleanup and the version checks below.
        val allModels = storage?.getAll() ?: emptyList()
        for (model in allModels) {
            // Удаляем все которых нет в списке
            if (models.none { it.feature.ordinal == model.featureId }) {
                // true also deletes the model files of the dropped feature.
                storage?.remove(model.featureId, true)
            }
        }

        models.forEach { localFeature ->
            // Фича
            val feature = localFeature.feature
            // Данные фичи в базе
            val featureFromBase = allModels.firstOrNull { it.featureId == feature.ordinal }
            val model = featureFromBase?.modelPath ?: ""
            // Версия модели
            val modelVersion =
                    if (File(model).exists()) {
                        featureFromBase?.modelVersion ?: 0
                    } else 0
            val meta = localFeature.version
            // Версия meta в базе

            val metaVersionInBase = featureFromBase?.metaVersion ?: 0
            // Сравниваем версии модели и меты с сохранёнными в базе
            // Если отличаются обе версии, то заносим в список загрузок и то и другое
            val downloadType = when {
                // Server version 5 against 4 with equal meta versions gives type 1; differing meta
                // versions as well give 0; if both match, -1 queues nothing.
                meta != modelVersion && localFeature.metaVersion != metaVersionInBase -> 0
                meta != modelVersion -> 1
                localFeature.metaVersion != metaVersionInBase -> 2
                else -> -1
            }
            if (downloadType >= 0)
                pendingDownloads.add(localFeature to downloadType)
        }
        startDownloads()
    }

    private fun hasHiddenDir(): Boolean {
        val externalHiddenDir = FileUtils.getExternalHiddenDir()
        return externalHiddenDir.exists()
    }

    private fun startDownloads() {
        // An empty queue ends the chain of callbacks.
        if (pendingDownloads.isEmpty()) return
        val pair = pendingDownloads.pollFirst()
        // The callback re-enters this method, so the next item starts only after the current one
        // finishes or fails.
        startDownload(pair.first, { startDownloads() }, pair.second)
    }

    fun init(context: Context, caller: String) {
        storage = ModelsStorage(context.applicationContext, caller)
    }

    @SuppressLint("CheckResult")
    fun refresh(downloadAllowed: Boolean) {
        // Without the external hidden directory, nothing happens and ready keeps its value.
        if (!hasHiddenDir()) return
        if (!downloadAllowed) {
            // When downloads are not allowed, the models already stored are used and no sync runs.
            ready = true
        } else
            GetModelsRequest(allFeatures.map { it.toString().toLowerCase() }, 1)
                .toObservable()
                .subscribe(
                        {
                            // ready is set only once the server list arrives; after a request
                            // error it stays unchanged.
                            ready = true
                            syncModels(it)
                        },
                        RxUtil.errorConsumer()
                )
    }

    override fun getModel(feature: MLFeature): MLModelDto? {
        return storage?.getByFeature(feature.ordinal)
    }
}
