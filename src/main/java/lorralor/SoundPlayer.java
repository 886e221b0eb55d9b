/*
 * Starts a Player on a background thread so the caller does not wait on player.start(). A play
 * request is ignored while the earlier thread is still alive.
 */
package lorralor;

import javax.microedition.media.Player;

/**
 * Starts an audio player.
 */
public final class SoundPlayer implements Runnable {

    public Thread playerThread = new Thread(this);

    public Player player;

    public void play(Player player) {
        if (playerThread.isAlive() == false) {
            this.player = player;
            playerThread = new Thread(this); // a thread starts only once
            playerThread.start();
        }
    }

    /**
     * A null player does nothing; an error while starting is logged and dropped.
     */
    public void run() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception exc) {
            System.out.println("ERROR:lorralor.SoundPlayer: " + exc.getMessage());
        }
    }
}
