// Stand-in for Vungle's per-play settings (com.vungle.publisher.AdConfig): only passed to playAd.
package com.vungle.publisher;

public class AdConfig {
}
