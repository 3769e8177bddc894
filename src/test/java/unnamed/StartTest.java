/*
 * Checks start-up and each main-menu item: the logos and the music question, settings, walking the
 * menu, help pages, about, the game-centre request, exit, and pausing on hide. All tests except
 * the first reach the menu with toMenu(RIGHT_SOFT), which leaves the music off. They then pick
 * items with menuItem(n), whose n is a GameCanvas.menuSelection value.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Start-up and the main menu's items. */
@RunWith(HostRunner.class)
public class StartTest {

    /**
     * State 0 shows logoImage1, and states 20 and 14 follow. LEFT_SOFT at the music question turns
     * the music on and opens the menu.
     */
    @Test
    public void logosSplashAndMusicOnReachTheMenu() throws Exception {
        Host.frames(1);
        assertEquals(0, GameCanvas.gameState);
        assertSame(GameCanvas.logoImage1, GameCanvas.currentImage);
        Host.until(state(20), 100);
        Host.until(state(14), 100);
        assertNotNull("the music question image", GameCanvas.currentImage);
        Host.key(LEFT_SOFT);
        Host.until(state(1), 3);
        assertTrue(SoundPlayer.playing);
    }

    /**
     * With the music off, settings preselects option 1. UP then FIRE turns the music on at volume
     * 40 and closes settings (menuState -1). Reopening, DOWN then FIRE turns it off at volume 0.
     */
    @Test
    public void settingsSwitchMusicOffAndOn() throws Exception {
        toMenu(RIGHT_SOFT);
        assertFalse(SoundPlayer.playing);
        menuItem(5);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(5, GameCanvas.menuState);
        assertEquals("off is preselected while the music is off", 1, GameCanvas.selectedOption);
        Host.key(UP);
        Host.frames(2);
        Host.key(FIRE);
        Host.frames(2);
        assertTrue(SoundPlayer.playing);
        assertEquals(40, SoundPlayer.volume);
        assertEquals(-1, GameCanvas.menuState);
        Host.key(FIRE);
        Host.frames(2);
        Host.key(DOWN);
        Host.frames(2);
        Host.key(FIRE);
        Host.frames(2);
        assertFalse(SoundPlayer.playing);
        assertEquals(0, SoundPlayer.volume);
    }

    /**
     * Seven RIGHT presses read each label once and wrap back to 0. Each move sets buttonPhase to
     * 1, and it is 0 again after 10 frames. Selection values are not contiguous: LEFT from 0 gives
     * 8, the value menuItem(8) uses for exit, and the tap at (200, 260) selects 0.
     */
    @Test
    public void menuWalksItsSevenItemsBothWaysAndByTouch() throws Exception {
        toMenu(RIGHT_SOFT);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            seen.append(GameCanvas.mainMenuItems[GameCanvas.menuSelection]).append(',');
            Host.key(RIGHT);
            Host.frames(1);
            assertEquals("the item's move animation plays", 1, GameCanvas.buttonPhase);
            Host.frames(9);
            assertEquals(0, GameCanvas.buttonPhase);
        }
        assertEquals("新游戏,继续游戏,QQ游戏中心,设置,帮助,关于,退出,", seen.toString());
        assertEquals(0, GameCanvas.menuSelection);
        Host.key(LEFT);
        Host.frames(10);
        assertEquals(8, GameCanvas.menuSelection);
        Host.tap(200, 260);
        Host.frames(10);
        assertEquals(0, GameCanvas.menuSelection);
    }

    /**
     * RIGHT shows page 1, whose start offset is above 0. LEFT returns to page 0, and a second LEFT
     * stays there. RIGHT_SOFT closes help.
     */
    @Test
    public void helpPagesForwardAndBack() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(6);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(6, GameCanvas.menuState);
        assertTrue("help has more than one page", GraphicsUtil.pageStarts.length > 1);
        Host.key(RIGHT);
        Host.frames(2);
        assertEquals(1, GraphicsUtil.pageIndex);
        assertTrue("the second page starts where the first ended", GraphicsUtil.pageStarts[1] > 0);
        Host.key(LEFT);
        Host.frames(2);
        assertEquals(0, GraphicsUtil.pageIndex);
        Host.key(LEFT);
        Host.frames(2);
        assertEquals(0, GraphicsUtil.pageIndex);
        Host.key(RIGHT_SOFT);
        Host.frames(2);
        assertEquals(-1, GameCanvas.menuState);
    }

    @Test
    public void aboutOpensAndReturnsToTheMenu() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(7);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(7, GameCanvas.menuState);
        Host.key(RIGHT_SOFT);
        Host.frames(2);
        assertEquals(-1, GameCanvas.menuState);
    }

    /**
     * Item 2 leads to state 98, where FIRE records exactly one platform request for a web address
     * and RIGHT_SOFT returns to the menu.
     */
    @Test
    public void gameCentreAsksTheHostToOpenItsAddressOrReturns() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(2);
        Host.key(FIRE);
        Host.until(state(98), 2);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(1, Host.platformRequests.size());
        assertTrue(Host.platformRequests.get(0).startsWith("http://g.3g.qq.com/"));
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 2);
    }

    /**
     * At the state-22 prompt, RIGHT_SOFT returns to the menu with the MIDlet still running, and
     * FIRE ends it, as Host.destroyed shows.
     */
    @Test
    public void exitConfirmReturnsOrEndsTheMidlet() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(8);
        Host.key(FIRE);
        Host.until(state(22), 2);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 2);
        assertFalse(Host.destroyed());
        menuItem(8);
        Host.key(FIRE);
        Host.until(state(22), 2);
        Host.key(FIRE);
        Host.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Host.destroyed();
            }
        }, 5);
    }

    /**
     * After hiding, the game stays paused and stateTicks does not change, even when FIRE is
     * pressed. Only RIGHT_SOFT resumes, after which stateTicks grows again.
     */
    @Test
    public void hidingTheWindowPausesUntilRightSoft() throws Exception {
        toMenu(RIGHT_SOFT);
        Host.hide();
        Host.frames(1);
        assertTrue(GameCanvas.paused);
        int ticks = GameCanvas.stateTicks;
        Host.key(FIRE);
        Host.frames(5);
        assertTrue(GameCanvas.paused);
        assertEquals(ticks, GameCanvas.stateTicks);
        Host.key(RIGHT_SOFT);
        Host.frames(2);
        assertFalse(GameCanvas.paused);
        assertTrue(GameCanvas.stateTicks > ticks);
    }
}
