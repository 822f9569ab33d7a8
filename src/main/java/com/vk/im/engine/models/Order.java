/*
 * Sort directions ASC and DESC, each holding the matching SQL keyword as its text.
 */
package com.vk.im.engine.models;

/**
 * Enum для описания направления сортировки
 */
public enum Order {
    ASC("ASC"),
    DESC("DESC");

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final String sqlValue;

    Order(String sqlValue) {
        this.sqlValue = sqlValue;
    }
}
