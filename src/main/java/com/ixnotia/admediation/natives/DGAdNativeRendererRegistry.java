/*
 * A lazily created singleton holding one renderer, which each register call replaces. getRenderer
 * stays null until a renderer is registered, so registration must come before any native ad
 * creates or renders its view.
 */
package com.ixnotia.admediation.natives;

/**
 * Holds the renderer that native ads draw themselves with.
 */
public class DGAdNativeRendererRegistry {
    private static DGAdNativeRendererRegistry sInstance = null;
    private DGAdStaticNativeAdRenderer mRenderer = null;

    /**
     * Synchronized, so threads racing on the first call still get one instance.
     */
    public static synchronized DGAdNativeRendererRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdNativeRendererRegistry();
        }
        return sInstance;
    }

    public void registerAdRenderer(DGAdStaticNativeAdRenderer renderer) {
        mRenderer = renderer;
    }

    DGAdStaticNativeAdRenderer getRenderer() {
        return mRenderer;
    }
}
