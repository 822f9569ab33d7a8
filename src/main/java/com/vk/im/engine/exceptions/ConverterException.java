/*
 * A checked exception whose only content is the message it is built with.
 */
package com.vk.im.engine.exceptions;

/**
 * A file could not be converted before its upload (FileConverter.convert).
 */
public class ConverterException extends Exception {
    public ConverterException(String message) {
        super(message);
    }
}
