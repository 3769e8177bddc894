/*
 * Checks saving and loading, with SaveManager.loaded telling whether a save is held. The tests
 * drive the menu, play and pause screens by keys and then check messageState, gameState and the
 * restored fields.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Entering a scene saves; continue restores; a new game over a save asks first. */
@RunWith(HostRunner.class)
public class SaveTest {

    /**
     * With no save, Continue shows message state 1 with menuLabels[2]. FIRE dismisses it to -1 and
     * stays on the menu.
     */
    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        toMenu(RIGHT_SOFT);
        menuItem(1);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(1, GameCanvas.messageState);
        assertEquals(GameCanvas.menuLabels[2], GameCanvas.messageText);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(-1, GameCanvas.messageState);
        assertEquals(1, GameCanvas.gameState);
        RecordStore.deleteRecordStore("PRMS_ROL"); // looking for the save at start left the store closed
    }

    @Test
    public void continueRestoresTheSavedSceneShipAndVariables() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        toSceneOneGate();
        Player2 saved = GameCanvas.player;
        assertTrue(saved.score > 0);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
        assertEquals("continue is preselected", 1, GameCanvas.menuSelection);
        // Zeroing the variable before the load means the 1 seen afterwards must come from the
        // save. The new player object carries the saved score and poseId.
        Registry.variables[0] = 0;
        Host.key(FIRE);
        Host.until(state(2), 3);
        Host.until(state(3), 500);
        assertEquals(1, GameCanvas.sceneParam);
        assertNotSame(saved, GameCanvas.player);
        assertEquals(saved.score, GameCanvas.player.score);
        assertEquals(saved.poseId, GameCanvas.player.poseId);
        assertEquals(1, Registry.variables[0]);
    }

    /**
     * Quits through the third pause item, then New game finds the save and asks in message state
     * 2. RIGHT_SOFT declines and keeps the save. FIRE then LEFT_SOFT accepts, which clears it and
     * removes the store.
     */
    @Test
    public void aNewGameOverASaveAsksAndClearsItOnYes() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        assertTrue("entering scene 0 saved", SaveManager.loaded);
        Host.key(RIGHT_SOFT);
        Host.until(state(11), 3);
        Host.frames(5);
        for (int i = 0; i < 2; i++) {
            Host.key(DOWN);
            Host.frames(2);
        }
        Host.key(FIRE);
        Host.frames(2);
        Host.key(FIRE);
        Host.until(state(1), 3);
        menuItem(0);
        Host.key(FIRE);
        Host.frames(2);
        assertEquals(2, GameCanvas.messageState);
        Host.key(RIGHT_SOFT);
        Host.frames(2);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(SaveManager.loaded);
        Host.key(FIRE);
        Host.frames(2);
        Host.key(LEFT_SOFT);
        Host.until(state(11), 3);
        assertFalse(SaveManager.loaded);
        String[] stores = RecordStore.listRecordStores();
        // MIDP's listRecordStores returns null when no store exists, hence the null check.
        assertFalse(stores != null && Arrays.asList(stores).contains("PRMS_ROL"));
    }
}
