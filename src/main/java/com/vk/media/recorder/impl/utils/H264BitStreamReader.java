/*
 * Reads an H.264 bitstream from a byte array, most significant bit first, using a byte index and a
 * bit offset within that byte. Each read first checks hasBits against size and throws
 * H264BitStreamReaderException if the data runs short, so a caller gets either a whole value or an
 * exception. Each successful read moves the position forward through advanceBits. readExpGolomb
 * builds unsigned Exp-Golomb codes from readBit, readByte and readBits, and readSignedExpGolomb
 * maps those codes to signed values.
 */
package com.vk.media.recorder.impl.utils;

/**
 * Bit stream reader
 */
class H264BitStreamReader {
    byte[] data;
    int bytePos = 0;
    /**
     * Offset 0..7 of the next bit inside data[bytePos], counted from the most significant bit;
     * advanceBits keeps it below 8.
     */
    int bitPos = 0;
    /**
     * Count of valid bytes in data, which can be less than the array length.
     */
    int size;

    /**
     * trailingBitMasks[i] keeps the bits at offset i and after, so index 3 gives 0x1f;
     * leadingBitMasks[n] keeps the top n bits, so index 3 gives 0xe0.
     */
    final static int[] trailingBitMasks = {0xff, 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01};
    final static int[] leadingBitMasks = {0x00, 0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff};

    H264BitStreamReader(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    int readBit() throws H264BitStreamReaderException {
        int result;
        int value;
        int bit;

        if (hasBits(1)) {
            value = data[bytePos];
            bit = bitPos;

            advanceBits(1);
            result = ((value >> (7 - bit)) & 1);
        } else {
            throw new H264BitStreamReaderException();
        }
        return result;
    }

    /**
     * Carries bit overflow into the byte index: from bitPos 6, advancing 5 bits gives bitPos 11,
     * then bytePos + 1 and bitPos 3.
     */
    void advanceBits(int bits) {
        bytePos += bits / 8;
        bitPos += bits % 8;

        bytePos += bitPos / 8;
        bitPos = bitPos % 8;
    }

    int readSignedExpGolomb() throws H264BitStreamReaderException {
        int result;
        int code;
        code = readExpGolomb();
        if (code == 0) {
            result = 0;
        } else {
            int sign, value;
            // Odd codes give positive values and even codes give negative ones, with magnitude
            // ceil(code / 2): code 3 gives +2 and code 4 gives -2.
            sign = ((code & 0x01) == 0) ? -1 : 1;
            value = (code / 2) + (code % 2);
            result = sign * value;
        }
        return result;
    }

    /**
     * Returns the next bits as an unsigned value taken from the current byte and at most the
     * following one, with the masks selecting the wanted bits in each.
     */
    int readBits(int bits) throws H264BitStreamReaderException {
        int result;
        int value;
        int index;
        if (hasBits(bits)) {
            value = data[bytePos];
            index = bitPos;
            if (index != 0) {
                // read the remaining bits of the first byte
                if (bits > (8 - index)) {
                    // all this first byte will be needed
                    result = (((value & H264BitStreamReader.trailingBitMasks[index]) << (bits - (8 - index)))
                            + ((data[bytePos + 1] & H264BitStreamReader.leadingBitMasks[bits - (8 - index)])
                            >> (8 - (bits - (8 - index)))));
                } else {
                    // only bits of the first byte will be needed
                    result = (((value & H264BitStreamReader.trailingBitMasks[index] & H264BitStreamReader.leadingBitMasks[index + bits])
                            >> (8 - index - bits)));
                }
            } else {
                // byte aligned, just read the byte
                result = (value & H264BitStreamReader.leadingBitMasks[bits]) >> (8 - bits);
            }
            advanceBits(bits);
        } else {
            throw new H264BitStreamReaderException();
        }
        return result;
    }

    int readByte() throws H264BitStreamReaderException {
        int result;
        if (hasBits(8)) {
            if (bitPos != 0) {
                int value;
                int bit;
                bit = bitPos;
                value = data[bytePos];
                // Unaligned case: the low 8 - bitPos bits of this byte become the high bits of the
                // result, the top bitPos bits of the next byte fill the rest, and bitPos is
                // unchanged.
                result = (value & H264BitStreamReader.trailingBitMasks[bit]) << bit;

                value = data[bytePos + 1];
                result |= (value & H264BitStreamReader.leadingBitMasks[bit]) >> (8 - bit);
                bytePos++;
            } else {
                result = data[bytePos++] & 0xff;
            }
        } else {
            throw new H264BitStreamReaderException();
        }
        return result;
    }

    void skipBits(int bits) throws H264BitStreamReaderException {
        if (hasBits(bits)) {
            advanceBits(bits);
        } else {
            throw new H264BitStreamReaderException();
        }
    }

    int readExpGolomb() throws H264BitStreamReaderException {
        int result;
        int zeroBits = -1;
        int b = 0;
        int value = 0;

        // Counts leading zero bits; if a 1 has not appeared after 32 zeros, the loop stops and the
        // method throws.
        do {
            zeroBits++;
            if (zeroBits > 31) break;
            b = readBit();
        } while (b == 0);

        if (b != 0 && zeroBits <= 31) {
            int zeroBytes = zeroBits;
            int offset = 0;
            // The suffix of zeroBits bits is read a byte at a time, each byte shifted above the
            // bits still to come, and readBits reads the remainder.
            while (zeroBytes >= 8) {
                value += readByte() << (zeroBytes - 8);
                zeroBytes -= 8;
            }
            if (zeroBytes > 0) {
                value += readBits(zeroBytes);
            }
            value += offset;
            // For bits 00111 there are two zeros and the suffix 11 = 3, so the result is (1 << 2)
            // + 3 - 1 = 6.
            value = (1 << zeroBits) + value - 1;
            result = value;
        } else {
            throw new H264BitStreamReaderException();
        }
        return result;
    }

    boolean hasBits(int bits) {
        boolean result;

        // A request for zero or fewer bits counts as unavailable, so readBits(0) or skipBits(0)
        // throws.
        if (bits <= 0) {
            result = false;
        } else {
            // Byte index where the read would end: bytePos 2, bitPos 3 and 10 bits give 2 + 1 +
            // 5/8 = 3, which passes when size is 4.
            int totalBytes = bytePos + bits / 8 + (bitPos + (bits % 8)) / 8;
            result = !(totalBytes > size || (totalBytes == size && bitPos != 0));
        }
        return result;
    }

    static class H264BitStreamReaderException extends Exception { }
}
