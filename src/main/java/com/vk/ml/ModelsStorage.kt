/*
 * Stores one row per ML feature in the SQLite table "models": the model file path, the meta text
 * and both versions, looked up by feature_id. insert replaces a feature's row, the two update
 * methods change only the model columns or the meta columns of an existing row, and remove drops
 * rows and can delete model files. Reads go through a cursor that is always closed in finally and
 * are mapped by column name into MLModelDto; toContentValues maps the other way for writes.
 */
package com.vk.ml

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import base.helpers.general.misc.FileUtils
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getStringValue

class ModelsStorage(context: Context, caller: String) {

    private val helper = ModelsSQL(context, caller)

    fun insert(model: MLModelDto) : Long {
        val exists = getByFeature(model.featureId) != null
        // An existing row is removed first but its files are kept, so after insert the feature has
        // a single row.
        if (exists) remove(model.featureId, false)
        var id = 0L
        // insertOrThrow throws on failure rather than returning -1; the value returned is the new
        // row id.
        id = helper.writableDatabase.insertOrThrow("models", null, model.toContentValues())
        return id
    }

    fun updateModelPath(featureId: Int, modelPath: String, version: Int): Int {
        var updated = 0
        val dto = getByFeature(featureId)
        // если путь изменился, старый файл модели удаляется
        dto?.let { modelDto ->
            modelDto.modelPath?.apply {
                // Only a changed path deletes the old file, so rewriting the same path keeps the
                // file that was just downloaded.
                if (modelPath != this) {
                    FileUtils.deletePath(this)
                }
            }
        }
        val values = ContentValues().apply {
            put("model_path", modelPath)
            put("model_version", version)
        }
        // If the feature has no row, nothing is updated and 0 is returned; otherwise the feature
        // id is returned.
        updated = helper.writableDatabase?.update("models", values, "feature_id = ?", arrayOf(featureId.toString())) ?: 0
        return if (updated > 0) featureId else 0
    }

    /**
     * Changes only the meta columns; no file is touched.
     */
    fun updateMeta(featureId: Int, meta: String, version: Int): Int {
        var updated = 0
        val values = ContentValues().apply {
            put("meta", meta)
            put("meta_version", version)
        }
        updated = helper.writableDatabase?.update("models", values, "feature_id = ?", arrayOf(featureId.toString())) ?: 0
        return if (updated > 0) featureId else 0
    }

    fun getByFeature(featureId: Int): MLModelDto? {
        var dto: MLModelDto? = null
        // Only the first matching row is read; the result is null when none matches.
        helper.readableDatabase
            ?.query(
                "models", null,
                "feature_id = ?", arrayOf(featureId.toString()), null, null, null )
            ?.also { cursor ->
                try { if (cursor.moveToFirst()) dto = cursor.toMLModelDto() }
                finally { cursor.close() }
            }
        return dto
    }

    fun remove(featureId: Int, needRemoveFiles: Boolean): Boolean {
        var deleted = 0
        if (needRemoveFiles) {
            // Deletes the model files of every row of the feature before the rows themselves are
            // deleted.
            getAllByFeature(featureId).forEach { dto ->
                FileUtils.deletePath(dto.modelPath)
            }
        }

        deleted =  helper.writableDatabase?.delete( "models",
            "feature_id = ?",
                arrayOf(featureId.toString())
            ) ?: 0
        // true when at least one row was deleted.
        return deleted > 0
    }

    fun getAll() : List<MLModelDto> = queryAll()

    fun getAllByFeature(featureId: Int): List<MLModelDto> =
        queryAll(selection = "feature_id = ?", selectionArgs = arrayOf(featureId.toString()))

    /**
     * Executes query on models table by [selection] and [selectionArgs]
     * @return a list with all found models
     */
    private fun queryAll(selection: String? = null, selectionArgs: Array<String>? = null) : List<MLModelDto> {
        val models = mutableListOf<MLModelDto>()
        // A null selection and null args read the whole table; an empty result gives an empty
        // list.
        helper.readableDatabase?.query( "models",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null)
            ?.also { cursor ->
                try { if (cursor.moveToFirst()) {
                    // Walks the rows until the cursor moves past the last one.
                    while (!cursor.isAfterLast) {
                        models.add(cursor.toMLModelDto())
                        cursor.moveToNext()
                    }
                }
                }
                finally { cursor.close() }}
        return models
    }

    /**
     * Get content values out of model
     * @receiver of MLModelDto
     */
    private fun MLModelDto.toContentValues(): ContentValues {
        // These column names must match the ones read in toMLModelDto and written by the update
        // methods.
        return ContentValues().apply {
            put("feature_id", featureId)
            put("model_path", modelPath)
            put("model_version", modelVersion)
            put("meta", meta)
            put("meta_version", metaVersion)

        }
    }

    /**
     * Path and meta can be null in the table, so they map to nullable fields.
     */
    private fun Cursor.toMLModelDto(): MLModelDto {
        val featureId: Int = getIntValue("feature_id")
        val modelPath: String? = getStringValue("model_path")
        val modelVersion: Int = getIntValue("model_version")
        val meta: String? = getStringValue("meta")
        val metaVersion: Int = getIntValue("meta_version")
        return MLModelDto(featureId, modelPath, modelVersion, meta, metaVersion)
    }

    companion object {

    }


}
