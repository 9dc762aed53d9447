package com.dralerix.melteno.template;

/**
 * The game's main activity: the bridges hand it the work that must run on the UI thread.
 */
public interface GameHandlerInterface {
    /**
     * Callers such as DDJni post their dialog work here from any thread.
     */
    void loadHandlerPostMethod(Runnable runnable);
}
