// Stand-in for Tapjoy's error (com.tapjoy.TJError): the failure a placement request reports.
package com.tapjoy;

public class TJError {
}
