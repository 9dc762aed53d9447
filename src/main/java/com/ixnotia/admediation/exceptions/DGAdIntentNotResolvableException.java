/*
 * Checked exception adding no state; one constructor wraps a cause, the other takes a detail
 * message.
 */
package com.ixnotia.admediation.exceptions;

public class DGAdIntentNotResolvableException extends Exception {
    public DGAdIntentNotResolvableException(Throwable cause) {
        super(cause);
    }

    public DGAdIntentNotResolvableException(String detailMessage) {
        super(detailMessage);
    }
}
