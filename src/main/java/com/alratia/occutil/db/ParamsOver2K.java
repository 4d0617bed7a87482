/*
 * Unchecked exception type, built with or without a message.
 */
package com.alratia.occutil.db;

/**
 * 参数个数超过2000
 *
 */
public class ParamsOver2K extends RuntimeException {

    public ParamsOver2K() {
    }

    public ParamsOver2K(String message) {
        super(message);
    }
}
