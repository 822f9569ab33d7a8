/*
 * Turns text into a square QR code bitmap, optionally with a logo over its centre. generate picks
 * the logo source, gets ARGB pixels and the centre square for the logo from nativeGenerateQR,
 * builds a bitmap from them, and when a logo bitmap is passed scales it into that square on a
 * fresh copy. readLogoResource supplies the bundled logo text when no bitmap is given.
 * isLibraryLoaded separately tries to load the vkqrcode native library and caches success in a
 * static flag. Failures caught in generate return null or the bitmap built so far.
 */
package com.vk.media.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.vtosters.lite.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public final class QRCodeGenerate {
   /**
    * Becomes true only after a load succeeds; false means not yet tried or the last attempt
    * failed.
    */
   private static boolean libraryLoaded;

   /**
    * Returns square ARGB pixels and fills logoRect, or null when encoding fails.
    * The native libvkqrcode can't be had: this is its work done in Java with zxing. The code is
    * encoded with high error correction so that a logo over the centre (logoRect, a fifth of the side)
    * still reads; logoData, the bundled logo's vector text, is not drawn.
    */
   public static int[] nativeGenerateQR(String text, String logoData, int size, int[] logoRect) {
      BitMatrix matrix;
      try {
         Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
         hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
         // Naming UTF-8 keeps characters outside Latin-1 intact instead of zxing's default
         // ISO-8859-1.
         hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
         matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
      } catch (Exception e) {
         return null;
      }
      // zxing returns at least size pixels per side, more if the code needs them, so side is used
      // from here on.
      int side = matrix.getWidth();
      int[] pixels = new int[side * side];
      for (int y = 0; y < side; y++) {
         for (int x = 0; x < side; x++) {
            pixels[y * side + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
         }
      }
      // Integer division: side 300 gives a 60-pixel square at offset 120, spanning 120 to 180 on
      // both axes.
      int logoSide = side / 5;
      logoRect[0] = (side - logoSide) / 2;
      logoRect[1] = (side - logoSide) / 2;
      logoRect[2] = logoSide;
      logoRect[3] = logoSide;
      return pixels;
   }

   public static Bitmap generate(Context context, String text, int size, Bitmap logo) {
      String logoData;
      if(logo == null) {
         logoData = readLogoResource(context);
      } else {
         logoData = null;
      }

      // Filled by the native encoder with the area where the logo is drawn
      int[] logoRect = new int[4];
      int[] pixels = nativeGenerateQR(text, logoData, size, logoRect);

      Bitmap qrBitmap;
      if(pixels != null) {
         try {
            // Recovers the real side from the pixel count, since it may differ from the requested
            // size; 90000 pixels gives 300.
            size = (int)Math.sqrt((double)pixels.length);
            qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
         } catch (Throwable e) {
            return null;
         }

         try {
            qrBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
         } catch (Throwable e) {
            // A bitmap that could not take the pixels is returned as is, skipping the logo step.
            return qrBitmap;
         }
      } else {
         qrBitmap = null;
      }

      if(logo != null) {
         try {
            Paint paint = new Paint(2);
            paint.setAntiAlias(true);
            Rect logoBounds = new Rect();
            // logoRect holds left, top, width, height; the whole logo is scaled to fill these
            // bounds.
            logoBounds.left = logoRect[0];
            logoBounds.top = logoRect[1];
            logoBounds.bottom = logoBounds.top + logoRect[2];
            logoBounds.right = logoBounds.left + logoRect[3];
            Bitmap result = Bitmap.createBitmap(size, size, qrBitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(qrBitmap, 0.0F, 0.0F, (Paint)null);
            canvas.drawBitmap(logo, (Rect)null, logoBounds, paint);
            // The plain QR bitmap is no longer needed once drawn onto result; on any failure above
            // it is returned instead.
            qrBitmap.recycle();
            return result;
         } catch (Throwable e) {
            return qrBitmap;
         }
      }

      return qrBitmap;
   }

   private static String readLogoResource(Context context) {
      InputStream stream = new BufferedInputStream(context.getResources().openRawResource(R.raw.vklogo), 131072);
      try {
         byte[] buffer = new byte[1024];
         int length = 0;

         while(true) {
            // When the buffer is full it doubles, 1024 to 2048 to 4096, keeping the bytes already
            // read.
            int free = buffer.length - length;
            if(free == 0) {
               byte[] grown = new byte[buffer.length * 2];
               System.arraycopy(buffer, 0, grown, 0, buffer.length);
               buffer = grown;
               free = buffer.length - length;
            }

            int read = stream.read(buffer, length, free);
            // End of stream; only the filled length is decoded, as UTF-8.
            if(read <= 0) {
               return new String(buffer, 0, length, "UTF-8");
            }

            length += read;
         }
      } catch (IOException e) {
         return null;
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            // ignored
         }
      }
   }

   public static boolean isLibraryLoaded() {
      // Only success is cached, so after a failed load each call tries again.
      if(!libraryLoaded) {
         libraryLoaded = loadNativeLibrary();
      }

      return libraryLoaded;
   }

   private static boolean loadNativeLibrary() {
      boolean loaded;
      try {
         System.loadLibrary("vkqrcode");
      } catch (UnsatisfiedLinkError e) {
         loaded = false;
         return loaded;
      }

      loaded = true;
      return loaded;
   }
}
