package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The animation state every animated object, sprite and menu relies on. */
@RunWith(HostRunner.class)
public class AnimatorTest {

    @Test
    public void stateAdvancesByFrameDurationsAndWrapsAfterTheLastTick() throws Exception {
        Host.frames(1);
        Animator shield = SceneData.blocks[SceneData.endSceneId];
        int frames = shield.getFrameCount(0);
        int ticks = shield.getFrameDuration(0, 0);
        assertEquals(frames * ticks, shield.getLength(0));
        byte[] state = new byte[2];
        for (int i = 1; i < ticks; i++) {
            shield.advance(0, state);
        }
        assertArrayEquals(new byte[] { 0, (byte) (ticks - 1) }, state);
        shield.advance(0, state);
        assertArrayEquals(new byte[] { 1, 0 }, state);
        for (int i = ticks; i < shield.getLength(0) - 1; i++) {
            shield.advance(0, state);
        }
        assertTrue(shield.isFinished(0, state));
        shield.advance(0, state);
        assertArrayEquals(new byte[] { 0, 0 }, state);
        assertFalse(shield.isFinished(0, state));
    }

    @Test
    public void keyEventsFireOnlyOnTheFirstTickOfTheirFrame() throws Exception {
        Host.frames(1);
        GameObject ship = new GameObject();
        ship.spriteSet = GameCanvas.preloadIds[0];
        ship.animState = new byte[2];
        ship.frame = 0;
        assertTrue(ship.hasEvent());
        assertEquals(9, ship.getEventCode());
        ship.advanceAnim();
        assertFalse(ship.hasEvent());
        while (ship.animState[0] == 0) {
            ship.advanceAnim();
        }
        assertFalse("frame 1 carries no event", ship.hasEvent());
    }
}
