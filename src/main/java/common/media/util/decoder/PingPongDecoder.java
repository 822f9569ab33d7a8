package common.media.util.decoder;

import com.vk.media.recorder.RecorderBase;

import java.io.File;

import lib.media.core.MediaUtils;
import lib.media.utils.frame.Frame;

/**
 * Stand-in (the boomerang's codec loop, a MediaCodec encoder and decoder pair that can't run here;
 * see README "Stand-ins"): keeps its state and the frames' count; its loop ends at once.
 */
public class PingPongDecoder {

    /** The loop's encoder: takes the recorded frames. */
    public static class Encoder {
        private MediaUtils.RecorderConfig config;
        private int frames;
        private boolean finished;

        public void configure(MediaUtils.RecorderConfig config) {
            this.config = config;
            frames = 0;
            finished = false;
        }

        public void encode(Frame frame) {
            if (!finished) {
                frames++;
            }
        }

        public void finish() {
            finished = true;
        }

        public int frames() {
            return frames;
        }
    }

    private final Encoder encoder = new Encoder();
    private boolean prepared;
    private boolean busy;
    private File output;

    public Encoder encoder() {
        return encoder;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean prepare(MediaUtils.FrameConfig format) {
        prepared = format != null && format.width() > 0 && format.height() > 0;
        return prepared;
    }

    public boolean start(File output) {
        this.output = output;
        return prepared && output != null;
    }

    public void playLoop(RecorderBase.LoopCallback callback) {
        busy = true;
        busy = false;
        callback.onLoopReady();
    }

    public void release() {
        prepared = false;
        output = null;
    }
}
