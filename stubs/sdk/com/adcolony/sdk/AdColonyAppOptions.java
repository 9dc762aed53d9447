// Stand-in for AdColony's app options (com.adcolony.sdk.AdColonyAppOptions): only passed along.
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
