// Stand-in for the Millennial Media SDK's checked exception (com.millennialmedia.MMException).
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
