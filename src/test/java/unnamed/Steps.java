package unnamed;

import java.util.concurrent.Callable;

/** Ways through the game that several tests take, as a player takes them. */
public class Steps {
    /**
     * Arrow, fire and soft keys; the number keys use positive codes such as 49 and 57, as in
     * ramEnemiesUntil.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static Callable<Boolean> state(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameState == state;
            }
        };
    }

    /** Logos, splash, the music question answered with the given soft key, main menu. */
    public static void toMenu(int musicKey) throws Exception {
        // The bound of 300 frames covers the logos and the splash.
        Host.until(state(14), 300);
        Host.key(musicKey);
        Host.until(state(1), 5);
        Host.frames(1);
    }

    /** Main menu: right until the item is shown, one move per button animation. */
    public static void menuItem(int item) throws Exception {
        while (GameCanvas.menuSelection != item) {
            Host.key(RIGHT);
            // Ten frames per move let the button animation finish, as StartTest shows, before the
            // next key.
            Host.frames(10);
        }
    }

    /** From the main menu: new game with the first ship and wingman, story skipped, scene 0 playing and the ship under control. */
    public static void newGame() throws Exception {
        Host.key(FIRE);
        Host.until(state(11), 5);
        startFromShipSelect();
    }

    /** Ship select (state 11) with its first choices, story skipped, until the ship is under control. */
    public static void startFromShipSelect() throws Exception {
        Host.frames(20);
        Host.key(FIRE);
        Host.until(state(16), 5);
        // RIGHT_SOFT skips the story, which is state 16.
        Host.key(RIGHT_SOFT);
        Host.until(state(3), 500);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                // Player state 3 is the ship under control.
                return GameCanvas.player.state == 3;
            }
        }, 50);
    }

    /** Waits until the option menu has opened. */
    public static void optionMenuOpen() throws Exception {
        Host.until(state(13), 2000);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.textDone;
            }
        }, 10);
    }

    /** Plays scene 0 through its scripts and result screen up to the payment gate of scene 1. */
    public static void toSceneOneGate() throws Exception {
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameState == 15 && GameCanvas.sceneParam == 1;
            }
        }, 3000);
    }

    /** Flies into the nearest active enemy, frame by frame, until cond holds. */
    public static void ramEnemiesUntil(Callable<Boolean> cond, int maxFrames) throws Exception {
        // The key currently held down; it is changed only when the wanted direction changes,
        // releasing the old key first.
        int held = 0;
        for (int i = 0; !cond.call(); i++) {
            if (i == maxFrames) {
                throw new AssertionError("not reached within " + maxFrames + " frames, state " + GameCanvas.gameState);
            }
            int want = 0;
            // Enemies are searched only during play (state 3); in any other state want stays 0 and
            // the key is let go.
            for (int k = 0; k < GameCanvas.objects.length && GameCanvas.gameState == 3; k++) {
                GameObject o = GameCanvas.objects[k];
                if (o instanceof Monster && o.hasFlag(4096) && o.state == 0) {
                    int dx = o.x - GameCanvas.player.x, dy = o.y - GameCanvas.player.y;
                    // Dead zones of 8 vertically and 4 horizontally, with diagonals on keypad keys
                    // 1, 3, 7 and 9; e.g. an enemy 20 above and 10 left gives 49.
                    want = dy < -8 ? (dx < -4 ? 49 : dx > 4 ? 51 : UP) : dy > 8 ? (dx < -4 ? 55 : dx > 4 ? 57 : DOWN) : dx < 0 ? LEFT : RIGHT;
                    break;
                }
            }
            if (want != held) {
                if (held != 0) {
                    Host.release(held);
                }
                if (want != 0) {
                    Host.hold(want);
                }
                held = want;
            }
            answerMenusAndStep(i);
        }
        if (held != 0) {
            Host.release(held);
        }
    }

    /** One frame; every 20th confirms an open option menu or result screen with its first choice. */
    private static void answerMenusAndStep(int i) throws Exception {
        // i % 20 == 0 holds on the very first frame as well.
        if ((GameCanvas.gameState == 13 || GameCanvas.gameState == 4) && i % 20 == 0) {
            Host.key(FIRE);
        }
        Host.frames(1);
    }

    /** Plays on, confirming option menus with their first choice and result screens, until cond holds. */
    public static void playUntil(Callable<Boolean> cond, int maxFrames) throws Exception {
        for (int i = 0; !cond.call(); i++) {
            // Fails with the state it stopped in, after exactly maxFrames frames.
            if (i == maxFrames) {
                throw new AssertionError("not reached within " + maxFrames + " frames, state " + GameCanvas.gameState);
            }
            answerMenusAndStep(i);
        }
    }
}
