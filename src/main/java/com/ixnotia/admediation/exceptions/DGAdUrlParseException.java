/*
 * Checked exception without its own state, created from a detail message or a wrapped cause.
 */
package com.ixnotia.admediation.exceptions;

public class DGAdUrlParseException extends Exception {
    public DGAdUrlParseException(String detailMessage) {
        super(detailMessage);
    }

    public DGAdUrlParseException(Throwable cause) {
        super(cause);
    }
}
