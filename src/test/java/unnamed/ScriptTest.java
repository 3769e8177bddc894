/*
 * Plays the level until its scripts run, and checks the script, dialog and option states they pass
 * through and the values they leave in Registry. playToState is playUntil on a gameState with a
 * 2000 budget. iconsDrawn calls the private drawDialogText by reflection with a Graphics that only
 * counts regions. Some tests seed Registry or Prompt fields first to steer what a script does.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The level scripts: dialogs, option menus, effects, waits, results, scene change and game clear. */
@RunWith(HostRunner.class)
public class ScriptTest {

    private static void playToState(int state) throws Exception {
        playUntil(state(state), 2000);
    }

    /**
     * The beacon script enters state 8 with a group-0 actor flagged 2048, then dialog state 9 with
     * text 0 and portrait 3. Option 1 is kept in optionResults[0]. The camera then shakes while
     * waitFrames counts, text 1 follows, and scriptActor ends null.
     */
    @Test
    public void theBeaconsScriptRunsDialogOptionEffectAndWait() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        playToState(8);
        assertEquals("the destroyed beacon's script", 0, Registry.scriptActor.group);
        assertTrue(Registry.scriptActor.hasFlag(2048));
        Host.until(state(9), 1);
        assertEquals(0, GameCanvas.textIndex);
        assertEquals("the pilot's portrait", 3, GameCanvas.portraitId);
        int pages = 1;
        // A page is counted each time charsShown falls below its last value. The count starts at 1
        // because the first page shows no fall.
        for (int shown = 0; GameCanvas.gameState == 9; Host.frames(1)) {
            pages += GameCanvas.charsShown < shown ? 1 : 0;
            shown = GameCanvas.charsShown;
        }
        assertTrue("typed over more than one page", pages > 1);
        optionMenuOpen();
        Host.key(DOWN);
        Host.frames(2);
        assertEquals(1, GameCanvas.optionCursor);
        Host.key(FIRE);
        Host.until(state(8), 3);
        assertEquals("the option's result is kept", 1, Registry.optionResults[0]);
        int camera = GameCanvas.cameraY;
        Host.frames(1);
        assertTrue("the screen shakes and the world waits", GameCanvas.cameraY != camera);
        assertTrue(Registry.waitFrames > 0);
        Host.until(state(9), 12);
        assertEquals(1, GameCanvas.textIndex);
        Host.until(state(3), 200);
        assertNull(Registry.scriptActor);
    }

    /** Draws the dialog text as the game does and counts the image regions, the icons, it draws. */
    private static int iconsDrawn() throws Exception {
        Method draw = GameCanvas.class.getDeclaredMethod("drawDialogText", Graphics.class, int.class, short[].class);
        draw.setAccessible(true);
        // A one-element array, so the anonymous Graphics can add to the count.
        final int[] regions = { 0 };
        draw.invoke(null, new Graphics() {
            public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
                regions[0]++;
            }
        }, 1, GameCanvas.textRect);
        return regions[0];
    }

    @Test
    public void anIconPastTheDialogsLastLineOpensTheNextPage() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        // the pilot's line holds 14 characters: an icon after them, then a colour sign
        Registry.textSigns[0] = new short[] { 14, 1, 6, 16, 2, 9 };
        // While the full first page waits (idleTicks > 0), no icon is drawn. Once idleTicks is
        // back to 0, the next page must draw it.
        playToState(9);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.idleTicks > 0;
            }
        }, 100);
        assertEquals("no icon on the full first page", 0, iconsDrawn());
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.idleTicks == 0;
            }
        }, 30);
        assertTrue("the icon opens the second page", iconsDrawn() > 0);
    }

    /**
     * Choosing the second option makes the group-1 script reach the results state 4 without any
     * dialog state 9, and set variables[0] to 1. The results count up until shownKills and
     * shownDamage match kills and damageTaken. FIRE then goes through states 12 and 2 to scene 1,
     * with the player at (100, 1480).
     */
    @Test
    public void theOptionDecidesTheBossScriptWhichEndsInResultsAndSceneOne() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        optionMenuOpen();
        Host.key(DOWN);
        Host.frames(2);
        Host.key(FIRE);
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Registry.scriptActor != null && Registry.scriptActor.group == 1;
            }
        }, 2000);
        boolean dialog = false;
        for (; GameCanvas.gameState != 4; Host.frames(1)) {
            dialog |= GameCanvas.gameState == 9;
        }
        assertFalse("retreat skips the praise dialog", dialog);
        assertEquals("the script set its variable", 1, Registry.variables[0]);
        int total = GameCanvas.totalEnemies, kills = GameCanvas.kills;
        assertTrue(total > 0 && kills > 0);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.shownKills == GameCanvas.kills && GameCanvas.shownDamage == GameCanvas.damageTaken;
            }
        }, 200);
        Host.key(FIRE);
        Host.until(state(12), 5);
        Host.until(state(2), 10);
        Host.until(state(3), 500);
        assertEquals(1, GameCanvas.sceneParam);
        assertEquals("placed where the script says", 100, GameCanvas.player.x);
        assertEquals(1480, GameCanvas.player.y);
    }

    @Test
    public void sceneOneEndsInGameClear() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        // With paidFlags[0] set, play reaches scene 1 and then state 6, where FIRE returns to the
        // menu.
        Prompt.paidFlags[0] = true;
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.sceneParam == 1 && GameCanvas.gameState == 3;
            }
        }, 3000);
        playToState(6);
        Host.key(FIRE);
        Host.until(state(1), 3);
    }

    @Test
    public void variablesAreClearedByTheirMode() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        // Seeds variables 1 and 2 with 7. After the change to scene 1, state 15 shows {1, 0, 7}:
        // the script set variable 0, variable 1 was cleared and variable 2 was kept. A new game
        // that clears the save then gives {0, 0, 7}.
        Registry.variables[1] = 7;
        Registry.variables[2] = 7;
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.sceneParam == 1;
            }
        }, 3000);
        Host.until(state(15), 500);
        assertArrayEquals("a scene change clears mode 2", new short[] { 1, 0, 7 }, Registry.variables);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
        menuItem(0);
        Host.key(FIRE);
        Host.frames(2);
        Host.key(LEFT_SOFT);
        Host.frames(2);
        Host.until(state(11), 3);
        startFromShipSelect();
        assertArrayEquals("a new game clears modes 1 and 2", new short[] { 0, 0, 7 }, Registry.variables);
    }
}
