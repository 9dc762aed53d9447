package com.dralerix.melteno.template;

/**
 * Holds the game handler (the main activity registers itself at start) for the static bridges.
 */
public class PubShareService {

    private static PubShareService instance = null;

    private GameHandlerInterface gameHandler = null;

    public static synchronized PubShareService getInstance() {
        if (instance == null) {
            instance = new PubShareService();
        }
        return instance;
    }

    /**
     * Null until the main activity calls setGameHandler; bridges reading it earlier get null.
     */
    public GameHandlerInterface getGameHandler() {
        return gameHandler;
    }

    /**
     * Each call replaces the handler; nothing of the previous one is kept.
     */
    public void setGameHandler(GameHandlerInterface handler) {
        gameHandler = handler;
    }
}
