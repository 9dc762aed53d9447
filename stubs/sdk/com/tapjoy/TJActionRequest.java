// Stand-in for Tapjoy's action request (com.tapjoy.TJActionRequest): only passed to placement callbacks.
package com.tapjoy;

public interface TJActionRequest {
}
