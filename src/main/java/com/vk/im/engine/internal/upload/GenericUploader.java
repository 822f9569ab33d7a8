/*
 * Template for a staged attach upload. upload runs prepare, an optional processing stage, fetching
 * an upload server, uploading the file, building save info and building the final attach, calling
 * the subclass hooks in that order. Progress uses the 0 to PROGRESS_MAX scale: progress holds the
 * share of finished stages and stageWeight the weight of the current one, and onProgress maps a
 * fraction of the current stage onto the total. releaseResources runs after every attempt, whether
 * it succeeds or fails.
 */
package com.vk.im.engine.internal.upload;

import android.net.Uri;

import androidx.annotation.CallSuper;

import com.vk.api.sdk.VKApiProgressListener;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.WithLocalFile;
import com.vk.im.engine.j.ProgressListener;
import com.vk.metrics.eventtracking.VkTracker;

import java.util.concurrent.FutureTask;

public abstract class GenericUploader<T extends Attach, UploadServer, UploadedFile, SaveInfo> implements AttachUploader, ProgressListener, VKApiProgressListener {

    private final T attach;

    private final ImEnvironment environment;

    private ProgressListener progressListener;

    private float stageWeight;

    private int progress;

    public GenericUploader(ImEnvironment imEnvironment, T attach) {
        this.environment = imEnvironment;
        this.attach = attach;
    }

    /**
     * Completes the current stage, adding its full share to the progress,
     * and starts a stage with the given weight.
     */
    private final void switchStage(float weight) {
        // Truncates to int; for example, finishing the 0.05 server stage adds 50 and finishing the
        // 0.02 save stage adds 20.
        this.progress += (int) (this.stageWeight * AttachUploader.CONSTANTS.getProgressMax());
        // Runs before stageWeight changes, and since done is 0 the listener gets exactly the
        // accumulated progress at the stage boundary.
        onProgress(0, AttachUploader.CONSTANTS.getProgressMax());
        this.stageWeight = weight;
    }

    /**
     * Overrides must call super so that the environment's upload tracker learns the upload has
     * finished.
     */
    @CallSuper
    protected void releaseResources() {
        this.environment.getUploadTracker().onUploadFinished();
    }

    public abstract SaveInfo buildSaveInfo(UploadedFile uploadedfile);

    protected final T getAttach() {
        return this.attach;
    }

    protected final ImEnvironment getEnvironment() {
        return this.environment;
    }

    protected final ImEnvironment getEnv() {
        return this.environment;
    }

    /** Whether this uploader takes the kind of [attach]. */
    public abstract boolean supports(Attach attach);

    @Override
    public boolean canUpload(Attach attach) {
        return supports(attach);
    }

    /** The file to upload: the attach's local file unless an uploader says otherwise. */
    public Uri getLocalFileUri() {
        // Casts to WithLocalFile, so an attach of another type fails here unless a subclass
        // overrides this or getSourceUri.
        return Uri.fromFile(((WithLocalFile) this.attach).getLocalFile());
    }

    public abstract UploadedFile uploadFile(UploadServer uploadserver, Uri uri);

    @Override
    public Uploader upload(Attach attach, ProgressListener progressListener) {
        try {
            try {
                // Set before the first stage switch so that the very first boundary report reaches
                // the listener.
                this.progressListener = progressListener;
                switchStage(AttachUploader.CONSTANTS.getPrepareWeight());
                float uploadWeight = AttachUploader.CONSTANTS.getUploadWeight();
                Uri sourceUri = getSourceUri();
                boolean useFallback;
                try {
                    // A true result adds a processing stage that replaces the source with
                    // getFallbackUri; a failure in shouldUpload is logged and taken as false.
                    useFallback = shouldUpload();
                } catch (Exception e) {
                    VkTracker.INSTANCE.logException(e);
                    useFallback = false;
                }
                if (useFallback) {
                    switchStage(AttachUploader.CONSTANTS.getProcessingWeight());
                    try {
                        sourceUri = getFallbackUri();
                    } catch (InterruptedException e2) {
                        // Interruption is rethrown and ends the upload, while any other failure
                        // keeps the original source uri.
                        throw e2;
                    } catch (Exception unused) {
                        // the source uri is used as is
                    }
                } else {
                    // Without processing, its 0.1 share moves into the upload stage (0.83 + 0.1),
                    // so the weights still add up to 1.
                    uploadWeight += AttachUploader.CONSTANTS.getProcessingWeight();
                }
                switchStage(AttachUploader.CONSTANTS.getUploadServerWeight());
                Object uploadServer = getUploadServer();
                switchStage(uploadWeight);
                Object uploadFile = uploadFile((UploadServer) uploadServer, sourceUri);
                switchStage(AttachUploader.CONSTANTS.getSaveWeight());
                Object buildSaveInfo = buildSaveInfo((UploadedFile) uploadFile);
                switchStage(AttachUploader.CONSTANTS.getBuildAttachWeight());
                Attach buildAttach = buildAttach((SaveInfo) buildSaveInfo);
                // The task wraps an empty callable and runs right here, so the returned Uploader
                // already reports isDone as true.
                FutureTask futureTask = new FutureTask(GenericUploaderNoOpTask.INSTANCE);
                futureTask.run();
                return new Uploader(buildAttach, futureTask);
            } finally {
                try {
                    releaseResources();
                } catch (Throwable th) {
                    VkTracker.INSTANCE.logException(th);
                }
            }
        } catch (Throwable th2) {
            // Lets checked exceptions, InterruptedException among them, leave upload without being
            // declared or wrapped.
            throw sneakyThrow(th2);
        }
    }

    public abstract Attach buildAttach(SaveInfo saveinfo);

    public abstract Uri getFallbackUri() throws Exception;

    public abstract UploadServer getUploadServer();

    public Uri getSourceUri() {
        return getLocalFileUri();
    }

    public abstract boolean shouldUpload();

    @Override
    public void onProgress(int done, int total) {
        // The result is the finished share plus weight times fraction times max; for example, with
        // processing, progress 150, weight 0.83 and 500 of 1000 done give 150 + 415 = 565.
        float weight = this.stageWeight;
        // Called with total of 0 gives NaN or infinity; switchStage always passes PROGRESS_MAX.
        float fraction = ((float) done) / ((float) total);
        float progressMax = AttachUploader.CONSTANTS.getProgressMax();
        ProgressListener progressListener = this.progressListener;
        if (progressListener != null) {
            progressListener.onProgress((int) (this.progress + weight * fraction * progressMax), AttachUploader.CONSTANTS.getProgressMax());
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
