/*
 * Checks single game rules directly, often by setting a field on GameCanvas.player or another
 * object and then calling the method or pressing the key under test. useStage forces skillStage
 * and presses KEY_0, so the effect of each stage is tested without charging the skill in play. Two
 * tests read private fields by reflection, and two draw through Graphics subclasses that record
 * only the calls they override. aimedShotsTakeTheNearestWholeDegree starts no game and calls
 * GraphicsUtil alone.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of play the levels rest on: skill stages, hits, kills, steering, draw order, animation switches and paging. */
@RunWith(HostRunner.class)
public class RulesTest {
    /**
     * Character codes of the digits 0 and 5.
     */
    private static final int KEY_0 = 48, KEY_5 = 53;

    /**
     * KEY_0 uses whatever stage has been forced here. The two frames let the key be handled before
     * the caller asserts.
     */
    private static void useStage(int stage) throws Exception {
        GameCanvas.player.skillStage = (byte) stage;
        Host.key(KEY_0);
        Host.frames(2);
    }

    /**
     * Two rounds of stages 2 to 5 raise the gun and the wingman from 1 to 2 and leave attack at 5
     * and shield at 140. After that, no stage from 2 to 5 can be used, and pressing KEY_0 at stage
     * 2 keeps skillStage at 2. Stage 6 still adds one bomb.
     */
    @Test
    public void eachCrystalStageUpgradesUntilItsMaximum() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Player2 p = GameCanvas.player;
        for (int level = 1; level <= 2; level++) {
            useStage(2);
            assertEquals("the gun", level, p.hitPoints[2]);
            assertEquals(level, p.gun.type);
            useStage(3);
            useStage(4);
            assertEquals("the wingman", level, p.wingman.power);
            useStage(5);
        }
        assertEquals("attack", 5, p.hitPoints[4]);
        assertEquals("shield", 140, p.hitPoints[1]);
        for (int stage = 2; stage <= 5; stage++) {
            p.skillStage = (byte) stage;
            assertFalse("stage " + stage + " is spent at its maximum", p.canUseSkill());
        }
        useStage(2);
        assertEquals("nothing is used at the maximum", 2, p.skillStage);
        int bombs = p.hitPoints[5];
        useStage(6);
        assertEquals(bombs + 1, p.hitPoints[5]);
    }

    /**
     * damage(-10) takes off 5, half the amount, and a second hit straight away is ignored. Waiting
     * one frame longer than animation 0 of the effect block ends the protection, so the next hit
     * costs another 5.
     */
    @Test
    public void aHitCostsHalfAndTheShieldAnimationProtects() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Player2 p = GameCanvas.player;
        p.damage(-10);
        assertEquals(p.hitPoints[1] - 5, p.hitPoints[0]);
        assertEquals(5, GameCanvas.damageTaken);
        p.damage(-10);
        assertEquals("invincible right after a hit", p.hitPoints[1] - 5, p.hitPoints[0]);
        Host.frames(SceneData.blocks[SceneData.effectBlockId].getLength(0) + 1);
        p.damage(-10);
        assertEquals(p.hitPoints[1] - 10, p.hitPoints[0]);
    }

    /**
     * A 12-point hit on 3 hit points leaves exactly 0, not a negative value, and state 1 starts at
     * the first frame of Entity.stateFrames[1].
     */
    @Test
    public void anEnemyAtExactlyNoHitPointsIsDestroyed() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Monster enemy = null;
        for (int i = 0; enemy == null; i++) {
            if (GameCanvas.objects[i] instanceof Monster) {
                enemy = (Monster) GameCanvas.objects[i];
            }
        }
        enemy.hitPoints[0] = 3;
        enemy.damage(-12);
        assertEquals(0, enemy.hitPoints[0]);
        assertEquals(1, enemy.state);
        assertEquals(Entity.stateFrames[1][0], enemy.frame);
    }

    /**
     * Since atan(1000/35) is 87.995 degrees, the expected 88 shows rounding, where truncation
     * would give 87. The 2-degree case, at about 2.005, gives the same either way.
     */
    @Test
    public void aimedShotsTakeTheNearestWholeDegree() throws Exception {
        assertEquals(45, GraphicsUtil.atan2Degrees(100, 100));
        assertEquals(2, GraphicsUtil.atan2Degrees(1000, 35));
        assertEquals(88, GraphicsUtil.atan2Degrees(35, 1000));
    }

    /**
     * The tap is 50 to the right of and 50 below the ship on screen, and after 3 frames both
     * screen coordinates must have grown.
     */
    @Test
    public void touchBelowRightSteersDownRight() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        int x = GameCanvas.player.x, y = GameCanvas.player.y - GameCanvas.cameraY;
        Host.tap(x + 50, y + 50);
        Host.frames(3);
        assertTrue(GameCanvas.player.x > x);
        assertTrue(GameCanvas.player.y - GameCanvas.cameraY > y);
    }

    /**
     * Objects 1 to 5 get draw keys 9, 7, 5, 3, 1 and y 0. findInsertIndex puts key 2 at 4, between
     * 3 and 1, and key 8 at 1, between 9 and 7, which fits a table sorted by descending key.
     */
    @Test
    public void objectsAreDrawnInOrderOfTheirDrawKey() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        short[] keys = { 9, 7, 5, 3, 1 };
        short[] table = new short[keys.length];
        for (short i = 0; i < keys.length; i++) {
            table[i] = (short) (i + 1);
            GameCanvas.objects[table[i]].ownerId = keys[i];
            GameCanvas.objects[table[i]].y = 0;
        }
        assertEquals(4, GameCanvas.findInsertIndex((short) 2, table, (byte) 5));
        assertEquals(1, GameCanvas.findInsertIndex((short) 8, table, (byte) 5));
    }

    /**
     * One frame after the gun starts firing, its private animState[0] is 1, and the bomb is
     * dropped there. Host.printed must stay empty until the player is back in state 3, and
     * afterwards the gun must go idle and fire again.
     */
    @Test
    public void aBombDroppedOnTheGunsSecondFiringFrameLeavesTheGameDrawing() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        final Player2 p = GameCanvas.player;
        Callable<Boolean> firing = new Callable<Boolean>() {
            public Boolean call() {
                return p.gun.state == 1;
            }
        };
        Host.until(firing, 100);
        Host.frames(1);
        Field animState = Animator2.class.getDeclaredField("animState");
        animState.setAccessible(true);
        assertEquals("the gun's second firing frame", 1, ((byte[]) animState.get(p.gun))[0]);
        Host.key(KEY_5);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return p.state == 4;
            }
        }, 3);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return p.state == 3;
            }
        }, 40);
        assertEquals("painted without an exception", "", Host.printed.toString());
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return p.gun.state == 0;
            }
        }, 10);
        Host.until(firing, 100);
    }

    /**
     * Each drawRGB call appends Font2's private static text field. After all pages are drawn, the
     * joined text must equal aboutTitle with bracketed sequences and '|' signs removed, so each
     * character is drawn once and in page order.
     */
    @Test
    public void helpPagesShowTheTextOnceInOrder() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(6);
        Host.key(FIRE);
        Host.frames(2);
        final Field glyphs = Font2.class.getDeclaredField("text");
        glyphs.setAccessible(true);
        final StringBuilder drawn = new StringBuilder();
        Graphics recorder = new Graphics() {
            public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
                try {
                    drawn.append(glyphs.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        };
        for (int page = 0; page < GraphicsUtil.pageStarts.length; page++) {
            assertEquals(page, GraphicsUtil.pageIndex);
            GraphicsUtil.drawPage(recorder, ResourceLoader.aboutTitle, GameCanvas.helpRect, 0);
            Host.key(RIGHT);
            Host.frames(2);
        }
        assertEquals(ResourceLoader.aboutTitle.replaceAll("\\[[^]]*]|\\|", ""), drawn.toString());
    }
}
