/*
 * Two comparison directions, AFTER and BEFORE, each holding its comparison sign: >= and <=
 * respectively.
 */
package com.vk.im.engine.models;

/**
 * Enum для описания направления
 */
public enum Direction {
    AFTER(">="),
    BEFORE("<=");

    /**
     * Знак сравнения
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final String comparisonSign;

    Direction(String comparisonSign) {
        this.comparisonSign = comparisonSign;
    }
}
