/*
 * Declares how IM screens hand attachments, files and URLs to the host, and which activity class
 * hosts them. ImDocStatic lets an implementation's openFile reuse its openAttach path instead of
 * handling files on its own.
 */
package com.vk.im.ui.p;

import android.app.Activity;
import android.content.Context;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;

import java.io.File;

public interface ImAttachesBridge {
    Class<? extends Activity> getActivityClass();

    void openAttach(Context context, Attach attach);

    void openFile(Context context, File file);

    void openUrl(Context context, String url, boolean flag);

    void openUrl(Context context, String url);

    /**
     * Default openFile: wraps the file as a doc attachment and opens it through openAttach.
     */
    public static final class ImDocStatic {
        public static void openFile(ImAttachesBridge bridge, Context context, File file) {
            bridge.openAttach(context, AttachDoc.Companion.fromFile(file));
        }
    }
}
