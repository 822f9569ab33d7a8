/*
 * Records camera video with audio to a file through the platform MediaRecorder, using the
 * settings, output file, duration limit and listener inherited from RecorderBase. setCamera must
 * come before start, which builds and starts a fresh recorder; stop halts it but keeps it, and
 * release stops and frees it. A non-null recorder field is what marks recording as under way.
 */
package com.vk.media.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;

import lib.media.core.MediaUtils;

public class RecorderCamcorderCompat extends RecorderBase {
   private Camera camera;
   private MediaRecorder recorder = null;

   @Override
   public RecorderBase.RecordingType getRecordingType() {
      return RecorderBase.RecordingType.ORIGINAL;
   }

   @Override
   public boolean isRecording() {
      // Stays true after stop until release clears the field.
      boolean recording;
      if(this.recorder != null) {
         recording = true;
      } else {
         recording = false;
      }

      return recording;
   }

   @Override
   public void release() {
      if(this.recorder != null) {
         this.stop();

         try {
            this.recorder.release();
         } catch (Exception e) {
            // ignored
         }
      }

      this.recorder = null;
   }

   public void setCamera(Camera camera) {
      this.camera = camera;
   }

   @Override
   public boolean start() {
      try {
         // Calls follow MediaRecorder's required order: camera, then sources, then output format,
         // then encoders and sizes, then prepare and start; audio source 5 is the camcorder
         // microphone and video source 1 the camera.
         this.recorder = new MediaRecorder();
         this.recorder.setCamera(this.camera);
         this.recorder.setAudioSource(5);
         this.recorder.setVideoSource(1);
         this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
         this.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
         this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
         MediaUtils.RecordingProfile profile = settings.getProfile();
         this.recorder.setVideoFrameRate(profile.getFrameRate());
         this.recorder.setVideoSize(profile.getWidth(), profile.getHeight());
         this.recorder.setVideoEncodingBitRate(profile.getVideoBitrate());
         this.recorder.setAudioEncodingBitRate(profile.getAudioBitrate());
         this.recorder.setAudioChannels(2);
         this.recorder.setAudioSamplingRate(profile.getAudioSampleRate());
         this.recorder.setOutputFile(outputFile.getAbsolutePath());
         this.recorder.setOrientationHint(settings.getOrientationHint());
         // Zero or less skips the call, leaving no duration limit set.
         if(maxDurationMs > 0) {
            this.recorder.setMaxDuration(maxDurationMs);
         }

         this.recorder.setOnInfoListener(listener);
         this.recorder.setOnErrorListener(listener);
         this.recorder.prepare();
         this.recorder.start();
         this.onRecordingStarted();
         return true;
      } catch (Exception e) {
         // Frees any half-built recorder and nulls the field, so isRecording reports false.
         this.release();
         return false;
      }
   }

   @Override
   public void stop() {
      if(this.recorder != null) {
         try {
            this.recorder.stop();
         } catch (Exception e) {
            // ignored
         }
      }

   }
}
