/*
 * Plays the game through Host's simulated keys, taps and frame steps, then checks the static
 * fields of GameCanvas, GameScene and SoundPlayer after each step. Every test first reaches the
 * menu with toMenu(RIGHT_SOFT), and all but the first then call newGame. The sprites helper counts
 * live sprites by base frame, and sprite wraps that count as a condition for Host.until and
 * playUntil. The assertions pin exact values, such as the scroll speed, the movement steps, the
 * scores and the bomb counts, so a change to any of these rules fails here.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** New game, a level played with keys and touch, the pause menu and game over. */
@RunWith(HostRunner.class)
public class PlayTest {
    /**
     * Character codes of the digits 1 and 5, the values MIDP uses for KEY_NUM1 and KEY_NUM5.
     */
    private static final int KEY_1 = 49, KEY_5 = 53;

    /**
     * Counts the slots in GameCanvas.spriteSlots whose baseFrame matches and skips null slots. The
     * result is 0 when nothing matches, and keyFiveBombsClearEnemyShots relies on that after a
     * bomb.
     */
    private static int sprites(int baseFrame) {
        int n = 0;
        for (int i = 0; i < GameCanvas.spriteSlots.length; i++) {
            if (GameCanvas.spriteSlots[i] != null && GameCanvas.spriteSlots[i].baseFrame == baseFrame) {
                n++;
            }
        }
        return n;
    }

    /**
     * Turns the count into a polling condition that is true once at least one sprite with this
     * base frame exists.
     */
    private static Callable<Boolean> sprite(final int baseFrame) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return sprites(baseFrame) > 0;
            }
        };
    }

    /**
     * The first FIRE reaches ship select (state 11), RIGHT_SOFT backs out to the menu (state 1),
     * and FIRE returns, so leaving and re-entering is covered. RIGHT and DOWN each step the ship
     * or wingman index from 0 to 1, while the tap at (195, 278) jumps straight to wingman 5. Ship
     * 1 must then show up as poseId 1 with shipBlockIds[1], and wingman 5 as wingman.type.
     */
    @Test
    public void newGameChoosesShipAndWingmanAndLoadsSceneZero() throws Exception {
        toMenu(RIGHT_SOFT);
        Host.key(FIRE);
        Host.until(state(11), 5);
        Host.frames(20);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
        Host.key(FIRE);
        Host.until(state(11), 5);
        Host.frames(20);
        assertNotNull("the preview ship fires", GameCanvas.spriteSlots[119]);
        Host.key(RIGHT);
        Host.frames(2);
        assertEquals(1, GameCanvas.shipIndex);
        Host.key(DOWN);
        Host.frames(3);
        assertEquals(1, GameCanvas.wingmanIndex);
        Host.tap(195, 278);
        Host.frames(3);
        assertEquals("touch picks the sixth wingman", 5, GameCanvas.wingmanIndex);
        Host.key(FIRE);
        Host.until(state(16), 3);
        Host.frames(30);
        assertEquals(16, GameCanvas.gameState);
        Host.key(RIGHT_SOFT);
        Host.until(state(2), 3);
        // Loading in state 2 can take many frames, so the budget is large; state 3 is the in-level
        // state the other tests also wait on.
        Host.until(state(3), 500);
        assertTrue(GameCanvas.loadProgressValue() >= 100);
        assertEquals(0, GameCanvas.sceneParam);
        assertEquals(1, GameCanvas.player.poseId);
        assertEquals(GameCanvas.shipBlockIds[1], GameCanvas.player.spriteSet);
        assertEquals(5, GameCanvas.player.wingman.type);
    }

    /**
     * In 10 frames cameraY drops by 20 and the ship moves with it, so its screen y stays the same.
     * Holding RIGHT adds 20 to x. Digit 1 then moves the ship 9 left and 9 up, to x + 11 and
     * screenY - 9. Eighty frames of LEFT is more than enough to reach the clamp at viewRect[0] +
     * 15.
     */
    @Test
    public void theShipScrollsWithTheLevelAndMovesByKeysAndTouch() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        int camera = GameCanvas.cameraY;
        int x = GameCanvas.player.x, screenY = GameCanvas.player.y - camera;
        Host.frames(10);
        assertEquals(camera - 20, GameCanvas.cameraY);
        assertEquals(screenY, GameCanvas.player.y - GameCanvas.cameraY);
        Host.hold(RIGHT);
        Host.frames(5);
        Host.release(RIGHT);
        Host.frames(2);
        assertEquals(x + 20, GameCanvas.player.x);
        Host.hold(KEY_1);
        Host.frames(3);
        Host.release(KEY_1);
        Host.frames(2);
        assertEquals("digit 1 flies up-left", x + 11, GameCanvas.player.x);
        assertEquals(screenY - 9, GameCanvas.player.y - GameCanvas.cameraY);
        Host.hold(LEFT);
        Host.frames(80);
        Host.release(LEFT);
        Host.frames(2);
        assertEquals("held inside the screen", GameCanvas.viewRect[0] + 15, GameCanvas.player.x);
        Host.tap(200, GameCanvas.player.y - GameCanvas.cameraY);
        Host.frames(3);
        assertTrue("touch steers towards the point", GameCanvas.player.x > GameCanvas.viewRect[0] + 15);
    }

    /**
     * Waits for sprites of base frames 6 and then 9, and then plays on until a base-frame-5 sprite
     * appears, the kind the bomb test clears.
     */
    @Test
    public void gunWingmanAndEnemiesFire() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Host.until(sprite(6), 50);
        Host.until(sprite(9), 50);
        playUntil(sprite(5), 400);
    }

    /**
     * The first kill gives 100 to both player.score and levelScore and 80 to skillProgress.
     * Charging on to skillStage 1, back in state 3, shows tip 1.
     */
    @Test
    public void killsScoreAndChargeTheSkillToItsFirstStage() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.player.score > 0;
            }
        }, 800);
        assertEquals(100, GameCanvas.player.score);
        assertEquals(100, GameCanvas.levelScore);
        assertEquals(80, GameCanvas.player.skillProgress);
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.player.skillStage == 1 && GameCanvas.gameState == 3;
            }
        }, 800);
        assertEquals("the crystal tip of stage 1", 1, GameScene.tipId);
        assertTrue(GameCanvas.player.canUseSkill());
    }

    /**
     * Keeps the last Stage found in GameCanvas.objects, because the loop does not stop at the
     * first one. After a short move right, the crystal must reach frame 2 and then gain flag 128.
     */
    @Test
    public void aCrystalIsCollectedOnContact() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        GameObject crystal = null;
        for (int i = 0; i < GameCanvas.objects.length; i++) {
            if (GameCanvas.objects[i] instanceof Stage) {
                crystal = GameCanvas.objects[i];
            }
        }
        Host.hold(RIGHT);
        Host.frames(8);
        Host.release(RIGHT);
        final GameObject c = crystal;
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return c.frame == 2;
            }
        }, 100);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return c.hasFlag(128);
            }
        }, 30);
    }

    /**
     * Waits for an enemy shot while the player is in state 3, with 9 bombs in hitPoints[5]. Within
     * one frame KEY_5 sets state 4 and removes every base-frame-5 sprite. Back in state 3, 8 bombs
     * remain.
     */
    @Test
    public void keyFiveBombsClearEnemyShots() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sprites(5) > 0 && GameCanvas.gameState == 3 && GameCanvas.player.state == 3;
            }
        }, 800);
        assertEquals(9, GameCanvas.player.hitPoints[5]);
        Host.key(KEY_5);
        Host.frames(1);
        assertEquals(4, GameCanvas.player.state);
        assertEquals(0, sprites(5));
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.player.state == 3;
            }
        }, 20);
        assertEquals(8, GameCanvas.player.hitPoints[5]);
        assertTrue("the bomb blast", sprites(8) > 0);
    }

    /**
     * From pause (state 11), FIRE on the first item resumes play. On the second pause, one DOWN
     * selects help, and RIGHT_SOFT leaves help but stays paused. Two more DOWNs reach volume,
     * where RIGHT sets 20 and starts the sound and LEFT sets 0. UP then reaches the item whose
     * first FIRE only asks and whose second returns to the menu.
     */
    @Test
    public void pauseMenuContinuesShowsHelpSetsVolumeAndReturnsToTheMenu() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Host.key(RIGHT_SOFT);
        Host.until(state(11), 3);
        Host.frames(5);
        Host.key(FIRE);
        Host.until(state(3), 3);
        Host.key(RIGHT_SOFT);
        Host.until(state(11), 3);
        Host.frames(5);
        Host.key(DOWN);
        Host.frames(2);
        Host.key(FIRE);
        Host.frames(2);
        assertNotNull("help opens", GraphicsUtil.pageStarts);
        Host.key(RIGHT_SOFT);
        Host.frames(2);
        assertEquals(11, GameCanvas.gameState);
        Host.key(DOWN);
        Host.frames(2);
        Host.key(DOWN);
        Host.frames(2);
        Host.key(RIGHT);
        Host.frames(2);
        assertEquals(20, SoundPlayer.volume);
        assertTrue(SoundPlayer.playing);
        Host.key(LEFT);
        Host.frames(2);
        assertEquals(0, SoundPlayer.volume);
        Host.key(UP);
        Host.frames(2);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals("asks first", 11, GameCanvas.gameState);
        Host.key(FIRE);
        Host.until(state(1), 3);
    }

    /**
     * Rams enemies until player.state is 1 with hitPoints[0] at 0. Then state 11 shows cell 3, and
     * RIGHT_SOFT returns to the menu.
     */
    @Test
    public void shotDownWithoutReviveEndsInGameOver() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        ramEnemiesUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.player.state == 1;
            }
        }, 3000);
        assertEquals(0, GameCanvas.player.hitPoints[0]);
        Host.until(state(11), 60);
        assertEquals("the game-over cell", 3, GameScene.cells[3].index);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
    }
}
