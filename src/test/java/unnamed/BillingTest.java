/*
 * Drives the game through the Steps helpers and Host's frame stepping to check the payment
 * screens. Each test opens the menu, starts a new game and reaches a paid point: the scene-one
 * gate, the revive prompt after being destroyed (game state 15), or the activation screen (state
 * 21). It then presses soft keys and waits frame by frame for Prompt.menuState or
 * GameCanvas.gameState. Host.smsHandler(true) makes sends succeed and records them; tests that
 * never call it get the failure answer, menu state 3.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Steps.*;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The SMS level and revive payments and the activation purchase stay in force. */
@RunWith(HostRunner.class)
public class BillingTest {

    /**
     * Builds a condition for Host.until, checked between frames, that holds once Prompt.menuState
     * equals menuState.
     */
    private static Callable<Boolean> prompt(final int menuState) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Prompt.menuState == menuState;
            }
        };
    }

    /** Pays on the payment screen and waits for the host's answer (the sends take wall-clock time). */
    private static void pay(int answer) throws Exception {
        Host.key(LEFT_SOFT);
        // The payment screen reaches menu state 1 within 3 frames; the large second limit leaves
        // room for the 200 ms each fake send sleeps while frames go on.
        Host.until(prompt(1), 3);
        Host.until(prompt(answer), 1000000);
    }

    @Test
    public void sceneOneIsUnpaidByDefaultWithRetryAndBack() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        toSceneOneGate();
        assertEquals(0, Prompt.stage);
        assertEquals("开启后续关卡需要支付4元，共发送2条短信，每条2元。", Prompt.message);
        // With no SMS handler registered the send fails, so pay ends in menu state 3.
        pay(3);
        assertEquals("很遗憾，付费失败", Prompt.message);
        Host.key(LEFT_SOFT);
        // The left soft key goes back from the failure text to menu state 0, where the payment can
        // be tried again.
        Host.until(prompt(0), 3);
        pay(3);
        assertFalse(Prompt.paidFlags[0]);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
    }

    @Test
    public void aPaymentTheTestAllowsUnlocksSceneOneAndIsKept() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        toSceneOneGate();
        Host.smsHandler(true);
        // Two messages are needed: after the first the screen waits in state 4 with one send
        // counted, and the right soft key brings it back to send the second.
        pay(4);
        assertEquals("发送成功！", Prompt.message);
        assertEquals(1, Prompt.sentCounts[0]);
        Host.key(RIGHT_SOFT);
        Host.until(prompt(0), 3);
        pay(2);
        assertTrue(Prompt.paidFlags[0]);
        assertEquals(2, Host.smsSent.size());
        // Each entry is "address|payload" as Host's fake connection records it.
        assertTrue(Host.smsSent.get(0).matches("sms://\\d+\\|P2 GAME.* LEVEL"));
        // The flag survives in the in-memory record store Host.start sets up, as the first byte of
        // record 1.
        RecordStore fees = RecordStore.openRecordStore("SMJ_FEE_Plane", false);
        assertEquals("the paid flag is stored", 1, fees.getRecord(1)[0]);
        fees.closeRecordStore();
        Host.key(RIGHT_SOFT);
        Host.until(state(3), 3);
        Host.frames(20);
        assertEquals("scene 1 plays", 3, GameCanvas.gameState);
    }

    @Test
    public void aPaidReviveRestoresTheShield() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        // Marks scene one paid directly, so this run only meets the revive payment.
        Prompt.paidFlags[0] = true;
        ramEnemiesUntil(state(15), 3000);
        assertEquals(1, Prompt.stage);
        Host.smsHandler(true);
        pay(2);
        Host.key(RIGHT_SOFT);
        Host.until(state(3), 3);
        assertEquals(3, GameCanvas.player.state);
        // The shield is back at the value held in hitPoints[1].
        assertEquals(GameCanvas.player.hitPoints[1], GameCanvas.player.hitPoints[0]);
        assertTrue("invulnerable for a while", Prompt.cooldown > 0);
    }

    @Test
    public void aRefusedReviveEndsInGameOver() throws Exception {
        toMenu(RIGHT_SOFT);
        newGame();
        Prompt.paidFlags[0] = true;
        ramEnemiesUntil(state(15), 3000);
        pay(3);
        Host.key(RIGHT_SOFT);
        // A refused revive leads to state 99, and one more right soft key back to state 1.
        Host.until(state(99), 3);
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
    }

    /**
     * Reads a private static field of ActivationScreen by reflection.
     */
    private static Object activation(String field) throws Exception {
        java.lang.reflect.Field f = ActivationScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void activationWithBusinessFlagTwoIsRefusedAndReturnsToTheMenu() throws Exception {
        toMenu(RIGHT_SOFT);
        ActivationScreen.businessFlag = 2;
        newGame();
        playUntil(state(21), 3000);
        assertEquals(1, GameCanvas.sceneParam);
        Host.frames(1);
        assertTrue(((String) activation("dialogText")).startsWith("游戏名称：飞行射击"));
        // Host.tap sends the release a frame later, so two frames pass before the new text is
        // checked.
        Host.tap(20, 300);
        Host.frames(2);
        assertTrue("the panel's confirm corner", ((String) activation("dialogText")).startsWith("尊敬的客户"));
        Host.key(LEFT_SOFT);
        // Waits until the failed purchase has put the screen into retry mode.
        Host.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) activation("retryMode");
            }
        }, 1000000);
        assertEquals(ActivationScreen.getBuyFailText(), activation("dialogText"));
        assertFalse(ActivationScreen.activated);
        Host.key(LEFT_SOFT);
        Host.frames(2);
        assertTrue("retry asks again", (Boolean) activation("confirmMode"));
        Host.key(RIGHT_SOFT);
        Host.until(state(1), 3);
    }
}
