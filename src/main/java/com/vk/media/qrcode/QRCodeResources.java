package com.vk.media.qrcode;

public final class QRCodeResources {
   /**
    * Holds one fixed int constant named vklogo.
    */
   public static final int vklogo = 2131820580;
}
