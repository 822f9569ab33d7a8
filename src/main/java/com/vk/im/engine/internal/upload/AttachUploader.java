/*
 * Contract for uploading an attach: canUpload tells whether an implementation takes it, and upload
 * returns an Uploader holding the result while reporting progress. The nested UploadConstants
 * holder, reachable as CONSTANTS, supplies the stage weights, the progress scale and the count
 * limits.
 */
package com.vk.im.engine.internal.upload;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.j.ProgressListener;

public interface AttachUploader {

    public static final UploadConstants CONSTANTS = UploadConstants.INSTANCE;

    /**
     * Progress weights of the upload stages (they add up to 1) and related limits.
     */
    final class UploadConstants {

        private static final float PREPARE_WEIGHT = 0.0f;

        static final UploadConstants INSTANCE = new UploadConstants();

        private static final int MAX_COUNT = 5;

        private static final int DEFAULT_COUNT = 3;

        /**
         * When the processing stage is skipped, GenericUploader adds its 0.1 here, giving 0.93, so
         * the weights still total 1.
         */
        private static final float UPLOAD_WEIGHT = 0.83f;

        private static final float PROCESSING_WEIGHT = 0.1f;

        /**
         * Progress scale: a stage of weight w spans w times 1000 units, for example 50 for the
         * 0.05 server stage.
         */
        private static final int PROGRESS_MAX = 1000;

        private static final float UPLOAD_SERVER_WEIGHT = 0.05f;

        private static final float SAVE_WEIGHT = 0.02f;

        private static final float BUILD_ATTACH_WEIGHT = 0.0f;

        private UploadConstants() {
        }

        public final int getMaxCount() {
            return MAX_COUNT;
        }

        public final int getProgressMax() {
            return PROGRESS_MAX;
        }

        public final float getProcessingWeight() {
            return PROCESSING_WEIGHT;
        }

        public final float getBuildAttachWeight() {
            return BUILD_ATTACH_WEIGHT;
        }

        public final float getPrepareWeight() {
            return PREPARE_WEIGHT;
        }

        public final float getSaveWeight() {
            return SAVE_WEIGHT;
        }

        public final float getUploadServerWeight() {
            return UPLOAD_SERVER_WEIGHT;
        }

        public final float getUploadWeight() {
            return UPLOAD_WEIGHT;
        }

        public final int getDefaultCount() {
            return DEFAULT_COUNT;
        }
    }

    Uploader upload(Attach attach, ProgressListener progressListener);

    boolean canUpload(Attach attach);
}
