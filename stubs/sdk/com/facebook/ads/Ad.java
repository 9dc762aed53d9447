// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): what the callbacks hand back.
package com.facebook.ads;

public interface Ad {
}
