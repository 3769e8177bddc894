/*
 * Drives the player's ship. update reads the keys into an action code 0..11, moves the ship along
 * with the camera step, and dispatches on state (1 destroyed, 2 not shooting, 3 shooting, 4 bomb,
 * 5 entry), while paint draws the ship, wingman, gun and a shield during invincibility. hitPoints
 * is the shared stat array: [0] current health, [1] its cap, [2] gun type, [3] a value set through
 * setAction, [4] a further stat, [5] bombs. recalcStats rebuilds entries 1..4 from level, pose and
 * abilities; damage, addProgress and useSkill change health, skill stage and bombs; writeState and
 * readState save and restore the record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Player2 extends GameObject {
    public boolean active = false;
    public int score;
    public short skillProgress;
    public byte skillStage;
    private short currentAction;
    private short previousAction;
    public Animator2 gun = null;
    public Controller wingman = null;
    public Equipment[] abilities = null;
    /**
     * Static, so every Player2 shares it; initPlayer sets it to the length of animation 0 in the
     * effect block, and it is the invincibility span after hits, bombs and skills. Until
     * initPlayer runs it is 0 and startInvincible(0) changes nothing.
     */
    private static short hitRecover;
    private short invincibleTimer;
    /**
     * Animation state of the shield effect, reset to zero whenever a longer invincibility begins.
     */
    private byte[] shieldAnimState = new byte[2];

    /**
     * Rebuilds abilities and stats from pose and level, then heals to full by passing the cap as a
     * positive amount; that heal is skipped while Prompt.cooldown is above zero.
     */
    public void resetStats(){
        abilities = EquipmentStore.createDefault((byte) poseId);
        hitPoints = computeStats(level, poseId);
        recalcStats();
        damage(hitPoints[1]);
    }

    public void updateDeltas(){
        if (SceneData.blocks[spriteSet] != null){
            deltaX = SceneData.blocks[spriteSet].getDeltaX(frame);
            deltaY = SceneData.blocks[spriteSet].getDeltaY(frame);
        }
    }

    /**
     * Type 0 swaps the gun only when the requested type differs, releasing the old one and loading
     * the new gun's block; type 1 stores into hitPoints[3]; other types do nothing.
     */
    public void setAction(short action, byte type){
        switch (type){
            case 0:
                if (gun != null){
                    if (gun.type == action) return;
                    gun.release();
                    gun = Animator2.create(action, this);
                } else {
                    gun = Animator2.create(action, this);
                }
                SceneData.loadBlock(gun.blockId);
                break;
            case 1:
                hitPoints[3] = action;
                break;
        }
    }

    /**
     * Enters the entry state with battle mode off, and allocates animState and hitBox only if they
     * are missing.
     */
    public void initPlayer(){
        GameCanvas.battleMode = false;
        setState((byte) 5);
        updateDeltas();
        if (animState == null) animState = new byte[2];
        if (hitBox == null) hitBox = new short[4];
        updateHitBox();
        hitRecover = (short) SceneData.blocks[SceneData.effectBlockId].getLength(0);
    }

    /**
     * Negative amounts are hits and only half lands, rounded toward zero: -7 removes 3 health and
     * adds 3 to damageTaken. Hits are ignored during invincibility or while Prompt.cooldown is
     * above zero; zero or positive amounts heal up to hitPoints[1].
     */
    public void damage(int amount){
        if (Prompt.cooldown > 0) return;
        if (amount < 0){
            int half = amount / 2;
            if (invincibleTimer > 0) return;
            GameCanvas.addEffect(new int[] {6, 6, 6});
            hitPoints[0] += half;
            GameCanvas.damageTaken -= half;
            // At zero health with paidFlags[0] set, control passes to Prompt.enterStage and the
            // bars are not refreshed; in game states 8 and 9 health is held at 1; otherwise the
            // ship enters the destroyed state.
            if (hitPoints[0] <= 0){
                if (Prompt.paidFlags[0]){
                    Prompt.enterStage((byte) 1, false);
                    return;
                } else if (GameCanvas.gameState == 8 || GameCanvas.gameState == 9){
                    hitPoints[0] = 1;
                } else {
                    hitPoints[0] = 0;
                    setState((byte) 1);
                }
            } else {
                startInvincible(hitRecover);
            }
        } else {
            hitPoints[0] += amount;
            if (hitPoints[0] > hitPoints[1]) hitPoints[0] = hitPoints[1];
        }
        GameScene.updateBars(this, (byte) 0);
    }

    /**
     * States 1 and 5 are kept, so destruction and entry run on; the gun frame resets in every
     * state.
     */
    public void stopShooting(){
        switch (state){
            case 1:
            case 5:
                break;
            default:
                setState((byte) 2);
                break;
        }
        gun.frame = 0;
    }

    public void startShooting(){
        if (state == 2){
            setState((byte) 3);
        }
    }

    /**
     * Actions 0..8 are directions: they aim the gun and pick the frame from the state's row of
     * stateFrames, then reload the deltas, since applyVelocity moves by the deltas stored with the
     * frame. Higher actions use column 0 and leave the deltas unchanged.
     */
    public void setFrameForAction(){
        if (currentAction < 9){
            gun.direction = (byte) currentAction;
            setFrame(Entity.stateFrames[state][currentAction]);
            deltaX = SceneData.blocks[spriteSet].getDeltaX(frame);
            deltaY = SceneData.blocks[spriteSet].getDeltaY(frame);
        } else {
            setFrame(Entity.stateFrames[state][0]);
        }
    }

    private final void tickTimers(){
        // Stops at 32767 so the counter never wraps.
        if (ticks < 32767){
            ticks++;
        }
        if (invincibleTimer > 0){
            invincibleTimer--;
        }
    }

    /**
     * The action is read first, the ship moves by the deltas set on earlier updates, timers tick,
     * and a running script returns early, skipping state handling and the cooldown step. In game
     * state 9 the bomb action becomes no input. Always returns true.
     */
    public boolean update(){
        currentAction = getInputAction();
        if (currentAction == 9 && GameCanvas.gameState == 9){
            currentAction = 0;
        }
        applyVelocity();
        tickTimers();
        if (startScript()){
            return true;
        }
        switch (state){
            case 1:
                clampToScreen();
                updateDestroyed();
                break;
            case 2:
                clampToScreen();
                checkActionChange();
                break;
            case 3:
                if (KeyState.isPressed(16)){
                    useSkill();
                }
                wingman.update();
                clampToScreen();
                handleActionSwitch();
                break;
            case 4:
                clampToScreen();
                handleBomb();
                break;
            case 5:
                handleEntry();
                break;
        }
        // keeps counting below zero, wrapped back to -1 at -100
        if (Prompt.cooldown <= -100){
            Prompt.cooldown = -1;
        } else {
            Prompt.cooldown--;
        }
        // Saved last so the next update's change checks compare against this input.
        previousAction = currentAction;
        return true;
    }

    /**
     * The extras are skipped once destroyed; the shield is drawn at the given offset while the
     * invincibility timer runs.
     */
    public void paint(Graphics g, int offsetX, int offsetY){
        super.paint(g, offsetX, offsetY);
        if (state == 1) return;
        wingman.draw(g);
        gun.draw(g, offsetX, offsetY);
        if (invincibleTimer > 0){
            SceneData.blocks[SceneData.effectBlockId].drawFrame(g, (short) 0, shieldAnimState, offsetX, offsetY, false);
        }
    }

    /**
     * Progress over 200 rolls into the next skill stage: 190 plus 30 leaves 20 and raises the
     * stage. At most one roll happens per call. Past stage 6 the stage drops back by 6 and a bomb
     * is added, so 7 becomes 1.
     */
    public void addProgress(int amount){
        skillProgress += amount;
        if (skillProgress > 200){
            skillProgress -= 200;
            skillStage++;
            if (skillStage > 6){
                hitPoints[5]++;
                skillStage -= 6;
            }
            GameScene.showTip(skillStage);
        }
        GameScene.updateBars(this, (byte) 1);
    }

    /**
     * When ticks reads 0, flag 64 is set; later, once isIdle reports true, flags 16, 64 and 8 are
     * cleared and menu 3 opens.
     */
    public void updateDestroyed(){
        processEvent();
        if (ticks == 0){
            addFlag(64);
        } else if (ticks > 0 && isIdle()){
            clearFlag(16);
            clearFlag(64);
            clearFlag(8);
            GameScene.enterMenu((byte) 3);
        }
    }

    /**
     * Adds the camera step to y, the same step AniPlayer adds to world-placed effects, then moves
     * the hitbox along.
     */
    public void applyVelocity(){
        x += deltaX;
        y += deltaY + GameCanvas.cameraStep;
        updateHitBox();
    }

    /**
     * Keeps the ship 15 units inside the view horizontally and 25 vertically, reading viewRect as
     * left, top, right, bottom: with a left edge of 0, an x below 15 becomes 15.
     */
    private final void clampToScreen(){
        short minX = (short)(GameCanvas.viewRect[0] + 15);
        short maxX = (short)(GameCanvas.viewRect[2] - 15);
        short minY = (short)(GameCanvas.viewRect[1] + 25);
        short maxY = (short)(GameCanvas.viewRect[3] - 25);
        if (x < minX){
            x = minX;
        } else if (x > maxX){
            x = maxX;
        }
        if (y < minY){
            y = minY;
        } else if (y > maxY){
            y = maxY;
        }
    }

    public void checkActionChange(){
        if (currentAction != previousAction){
            setFrameForAction();
        }
    }

    /**
     * Action 9 starts a bomb only while bombs remain: low sprite slots are cleared, invincibility
     * starts and the bomb state takes over, but the bomb itself is spent in handleBomb. Actions 10
     * and 11 are ignored here.
     */
    public void handleActionSwitch(){
        gun.update();
        switch (currentAction){
            case 9:
                if (hitPoints[5] > 0){
                    GameCanvas.clearSpriteSlotsLow();
                    startInvincible(hitRecover);
                    setState((byte) 4);
                }
                break;
            case 10:
            case 11:
                break;
            default:
                if (currentAction != previousAction){
                    setFrameForAction();
                }
        }
    }

    public void handleBomb()
    {
        // Once isIdle reports true, one bomb is spent, shooting resumes and a fresh invincibility
        // span starts.
        gun.frame = 0;
        if (isIdle()){
            hitPoints[5]--;
            setState((byte) 3);
            startInvincible(hitRecover);
        }

        processEvent();
        if (GameCanvas.battleMode) return;
        // Cancels this update's decrement in tickTimers, so invincibility does not run down during
        // the bomb unless battle mode returned early.
        invincibleTimer++;
        switch (currentAction){
            case 9:
            case 10:
            case 11:
                break;
            default:
                if (currentAction != previousAction){
                    // Saving and restoring the animation state lets the ship turn mid-bomb without
                    // restarting the bomb animation.
                    byte savedSecond = animState[1];
                    byte savedFirst = animState[0];
                    setFrameForAction();
                    animState[1] = savedSecond;
                    animState[0] = savedFirst;
                }
                break;
        }
    }


    public void handleEntry(){
        if (isIdle()){
            setState((byte) 3);
        }
    }

    /**
     * Diagonals win over single directions, which win over actions 9, 10 and 11; a diagonal built
     * from two direction keys counts only when both are pressed or both are held. Keys 1, 2, 4, 8
     * give 1..4; the pairs 1+4, 1+8, 2+4, 2+8 give 5..8, as do keys 32, 64, 256, 512. The last
     * three actions need a press, not a hold, and 0 means no input.
     */
    public final byte getInputAction(){
        if (KeyState.isPressed(32) || KeyState.isHeld(32) || (KeyState.isPressed(1) && KeyState.isPressed(4)) || (KeyState.isHeld(1) && KeyState.isHeld(4))){
            return 5;
        } else if (KeyState.isPressed(64) || KeyState.isHeld(64) || (KeyState.isPressed(1) && KeyState.isPressed(8)) || (KeyState.isHeld(1) && KeyState.isHeld(8))){
            return 6;
        } else if (KeyState.isPressed(256) || KeyState.isHeld(256) || (KeyState.isPressed(2) && KeyState.isPressed(4)) || (KeyState.isHeld(2) && KeyState.isHeld(4))){
            return 7;
        } else if (KeyState.isPressed(512) || KeyState.isHeld(512) || (KeyState.isPressed(2) && KeyState.isPressed(8)) || (KeyState.isHeld(2) && KeyState.isHeld(8))){
            return 8;
        } else if (KeyState.isPressed(1) || KeyState.isHeld(1)){
            return 1;
        } else if (KeyState.isPressed(2) || KeyState.isHeld(2)){
            return 2;
        } else if (KeyState.isPressed(4) || KeyState.isHeld(4)){
            return 3;
        } else if (KeyState.isPressed(8) || KeyState.isHeld(8)){
            return 4;
        } else if (KeyState.isPressed(128)){
            return 9;
        } else if (KeyState.isPressed(2048)){
            return 10;
        } else if (KeyState.isPressed(1024)){
            return 11;
        }
        return 0;
    }

    public boolean isMoving(){
        return state != 1;
    }

    public void recalcStats(){
        // Copies only indices 1..4 from the base stats, keeping current health and the bomb count,
        // then adds each ability's bonus before reapplying the gun and hitPoints[3].
        System.arraycopy(computeStats(level, poseId), 1, hitPoints, 1, 4);
        for (byte i = 0; i < abilities.length; i++){
            short[] mod = abilities[i].getStatBonus();
            hitPoints[1] += mod[1];
            hitPoints[2] += mod[2];
            hitPoints[3] += mod[3];
            hitPoints[4] += mod[4];
        }
        setAction(hitPoints[2], (byte) 0);
        setAction(hitPoints[3], (byte) 1);
    }

    /**
     * Only lengthens the timer: with 10 ticks left, 30 raises it to 30 and restarts the shield;
     * with 40 left nothing changes.
     */
    public final void startInvincible(short amount){
        if (invincibleTimer < amount){
            invincibleTimer = amount;
            shieldAnimState[1] = shieldAnimState[0] = 0;
        }
    }

    /**
     * Mirrors useSkill: stages 2, 3 and 5 check abilities 0, 1 and 2, stage 4 checks the wingman's
     * power, and stages 1 and 6 are always usable.
     */
    public boolean canUseSkill(){
        switch (skillStage){
            case 0:
                break;
            case 1:
            case 6:
                return true;
            case 2:
                return !abilities[0].isMaxLevel();
            case 3:
                return !abilities[1].isMaxLevel();
            case 4:
                return wingman.power < 2;
            case 5:
                return !abilities[2].isMaxLevel();
        }
        return false;
    }

    /**
     * Does not consult canUseSkill, and a failed upgrade leaves the stage set. Stage 1 heals to
     * full and stage 6 adds a bomb; each success plays effect animation 11 plus the stage with
     * flag 4, so it is drawn in world coordinates and dropped when done.
     */
    public void useSkill(){
        switch (skillStage){
            case 1:
                {
                    damage(hitPoints[1]);
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 12, x, y, (short) 4);
                    break;
                }
            case 2:
                if (abilities[0].upgrade()){
                    recalcStats();
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 13, x, y, (short) 4);
                }
                break;
            case 3:
                if (abilities[1].upgrade()){
                    recalcStats();
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 14, x, y, (short) 4);
                }
                break;
            case 4:
                if (wingman.upgrade()){
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 15, x, y, (short) 4);
                }
                break;
            case 5:
                if (abilities[2].upgrade()){
                    recalcStats();
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 16, x, y, (short) 4);
                }
                break;
            case 6:
                {
                    hitPoints[5]++;
                    skillStage = 0;
                    startInvincible(hitRecover);
                    GameCanvas.aniPlayer.add(SceneData.effectBlockId, (short) 17, x, y, (short) 4);
                    break;
                }
        }
    }

    /**
     * The record order must match readState field for field; ownerId is written twice and read
     * twice, and the ability count is a single byte.
     */
    public static final void writeState(Player2 player, DataOutputStream out) throws Exception {
        out.writeShort(player.skillProgress);
        out.writeByte(player.skillStage);
        out.writeInt(player.score);
        out.writeShort(player.kind);
        out.writeShort(player.spriteSet);
        out.writeShort(player.ownerId);
        out.writeShort(player.typeId);
        out.writeShort(player.deltaX);
        out.writeShort(player.deltaY);
        out.writeShort(player.level);
        out.writeShort(player.ownerId);
        out.writeShort(player.poseId);
        GraphicsUtil.writeShortArray(out, player.hitPoints);
        out.writeByte(player.abilities.length);
        for (byte i = 0; i < player.abilities.length; i++){
            EquipmentStore.write(player.abilities[i], out);
        }
        out.writeShort(player.wingman.type);
        out.writeShort(player.wingman.power);
        out.writeShort(player.wingman.counter);
    }

    /**
     * Builds a new wingman from the saved type and power, then recalcStats recomputes hitPoints
     * 1..4 from level, pose and abilities, overriding the saved values at those indices.
     */
    public static final Player2 readState(DataInputStream in) throws Exception {
        Player2 player = new Player2();
        player.skillProgress = in.readShort();
        player.skillStage = in.readByte();
        player.score = in.readInt();
        player.kind = in.readShort();
        player.spriteSet = in.readShort();
        player.ownerId = in.readShort();
        player.typeId = in.readShort();
        player.deltaX = in.readShort();
        player.deltaY = in.readShort();
        player.level = in.readShort();
        player.ownerId = in.readShort();
        player.poseId = in.readShort();
        player.hitPoints = GraphicsUtil.readShortArray(in);
        byte abilityCount = in.readByte();
        player.abilities = new Equipment[abilityCount];
        for (int i = 0; i < abilityCount; i++){
            player.abilities[i] = EquipmentStore.read(in);
        }
        player.wingman = new Controller(player);
        player.wingman.setType(in.readShort());
        player.wingman.setPower(in.readShort());
        player.wingman.counter = in.readShort();
        player.recalcStats();
        return player;
    }

    /**
     * Turns a target given relative to the view into a simulated key press, which getInputAction
     * reads as the matching direction on the next update; directions outside 0..7 press nothing.
     */
    public void updateDirection(int targetX, int targetY){
        int dx = GameCanvas.cameraX + targetX - x;
        int dy = GameCanvas.cameraY + targetY - y;
        switch (GameObject.directionOf(dx, dy)){
            case 0:
                KeyState.press(4);
                break;
            case 1:
                KeyState.press(8);
                break;
            case 2:
                KeyState.press(1);
                break;
            case 3:
                KeyState.press(2);
                break;
            case 4:
                KeyState.press(32);
                break;
            case 5:
                KeyState.press(64);
                break;
            case 6:
                KeyState.press(256);
                break;
            case 7:
                KeyState.press(512);
                break;
        }
    }
}
