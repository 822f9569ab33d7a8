/*
 * Compiles statements once per batch and binds values into them. A dialog model is bound into the
 * update statement; each attach is bound into the insert statement with its dialog's id.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs;

import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.attaches.Attach;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

/**
 * Compiles statements against a database and binds dialog models and attaches into them.
 */
public interface DialogStatementWriter {

    SQLiteStatement compileInsert(SQLiteDatabase db);

    void bindModel(SQLiteStatement stmt, DialogStorageModel model);

    /**
     * The statement compiled here receives the values from bindModel.
     */
    SQLiteStatement compileUpdate(SQLiteDatabase db);

    /**
     * insertId is bound next to the attach, so it must belong to the row already inserted.
     */
    void bindAttach(SQLiteStatement stmt, int insertId, Attach attach);
}
