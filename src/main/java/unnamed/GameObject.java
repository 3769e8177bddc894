/*
 * A scene object built from a stat row: loadStats copies the type, position, flags and bounds
 * rectangle, and resetStats then derives the hit point array from level and poseId through
 * computeStats. update first tries to hand the object to the single Registry script slot, then
 * runs per-state logic; in state 1 it waits for the animation to go idle and then moves the flags
 * on through onFinished. Animation data comes from SceneData.blocks[spriteSet], with animState
 * holding the group index and remaining delay, and hitBox is that block's box shifted by x and y.
 * advancePath walks a LevelData path, applying one move offset per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameObject implements Entity {
    /**
     * Index 0 is current hit points and index 1 the maximum; damage and clampHp keep 0 within
     * 0..max.
     */
    public short[] hitPoints;
    public short[] extraStats;

    public byte prevState;
    public byte state;
    public short frame;

    public short x;
    public short y;
    public short baseX;
    public short baseY;
    public short typeId;
    public short subtype;
    public short kind;
    public short spriteSet;
    public short group;
    public short ownerId;
    public short level = 1;
    public short poseId;
    public short deltaX;
    public short deltaY;
    public short flags;
    public byte attrs = 0;
    /**
     * Set to -1 by setState and raised by advanceAnim up to 32767, so it counts animation ticks
     * spent in the current state.
     */
    public short ticks = -1;
    public short timeInState = 0;

    public short[] boundsOffset;
    public short[] hitBox;
    /**
     * Element 0 is the frame group index and element 1 the delay ticks left in it; allocated only
     * when spriteSet > 0.
     */
    public byte[] animState;
    public short zOrder;
    public short counter = 0;

    public byte[] pathState;

    public static byte defaultLayer;
    /**
     * A negative index means no path, and advancePath then returns false at once.
     */
    public short pathIndex = -1;
    public short pathStep = 0;
    public short pathSub = 0;

    /**
     * Indexes offset pairs within a move; each repeat restarts it at 1.
     */
    public short pathFrame = 1;

    /**
     * loadStats must run first because subclasses set level and poseId there, and resetStats reads
     * both.
     */
    public void spawn(short[] stats) {
        loadStats(stats);
        resetStats();
    }

    public void resetStats() {
        hitPoints = computeStats(level, poseId);
        // Starts at full health by copying the maximum into the current value.
        hitPoints[0] = hitPoints[1];
    }

    public void loadStats(short[] stats) {
        typeId = stats[0];
        subtype = stats[1];
        spriteSet = stats[6];
        kind = SceneData.tileKinds[typeId];
        frame = stats[7];
        group = stats[5];
        flags = stats[2];
        attrs = SceneData.tileAttrs[typeId];
        // baseX and baseY keep the spawn point; cloneAt measures the bounds shift from them.
        x = baseX = stats[8];
        y = baseY = stats[9];
        ownerId = stats[4];
        boundsOffset = new short[4];
        boundsOffset[0] = stats[10];
        boundsOffset[1] = stats[11];
        boundsOffset[2] = stats[12];
        boundsOffset[3] = stats[13];
        // Only sprite-backed objects get animState and hitBox, so the animation and hit box
        // methods need spriteSet > 0.
        if (spriteSet > 0) {
            animState = new byte[2];
            hitBox = new short[4];
            updateHitBox();
        }
    }

    /**
     * Builds a copy at a new point with group set to -1, which keeps the copy out of startScript.
     * Bounds move by the same offset as the base point: source base (100, 50) with boundsOffset[0]
     * 90, cloned at x 130, gives 90 + 130 - 100 = 120. extraStats is copied before resetStats,
     * which uses the clone's own level and poseId.
     */
    public static final GameObject cloneAt(GameObject src, short x, short y, byte layer) {
        GameObject t = GameCanvas.createObject(src.typeId);
        t.typeId = src.typeId;
        t.spriteSet = src.spriteSet;
        t.kind = src.kind;
        t.group = -1;
        t.ownerId = src.ownerId;
        t.flags = src.flags;
        t.attrs = src.attrs;
        t.baseX = x;
        t.x = x;
        t.baseY = y;
        t.y = y;
        t.pathIndex = src.pathIndex;
        t.boundsOffset = new short[4];
        t.boundsOffset[0] = (short) (src.boundsOffset[0] + t.baseX - src.baseX);
        t.boundsOffset[1] = (short) (src.boundsOffset[1] + t.baseY - src.baseY);
        t.boundsOffset[2] = (short) (src.boundsOffset[2] + t.baseX - src.baseX);
        t.boundsOffset[3] = (short) (src.boundsOffset[3] + t.baseY - src.baseY);
        if (src.extraStats != null) {
            t.extraStats = new short[src.extraStats.length];
            System.arraycopy(src.extraStats, 0, t.extraStats, 0, src.extraStats.length);
        }
        t.resetStats();
        if (t.spriteSet > 0) {
            t.animState = new byte[2];
            t.hitBox = new short[4];
            t.updateHitBox();
        }
        return t;
    }

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final boolean hasAttr(int flag) {
        return (attrs & flag) != 0;
    }

    /**
     * Runs only for grouped objects without flag 2048 while no script actor is set. It returns
     * whether Registry.startScript set flag 2048.
     */
    public final boolean startScript() {
        if (group > -1 && !hasFlag(2048) && Registry.scriptActor == null) {
            Registry.startScript(this);
            return hasFlag(2048);
        }
        return false;
    }

    /**
     * A true result tells the caller this frame was fully handled.
     */
    public boolean update() {
        if (this.startScript())
            return true;

        switch (state) {
            case 1:
                updateDestroyed();
                return true;
            default:
                return false;
        }
    }

    public void paint(Graphics g, int offX, int offY) {
        if (hasFlag(16)) {
            SceneData.blocks[spriteSet].drawFrame(g, frame, animState[0], offX, offY, false);
        }
    }

    public final void setOwnerId(short id) {
        ownerId = id;
    }

    /**
     * Negative values hurt and positive values heal. Current 5 with -8 gives -3, which is clamped
     * to 0, sets state 1 and counts a kill. Healing is capped at the maximum.
     */
    public void damage(int damageValue) {
        if (damageValue < 0) {
            hitPoints[0] = (short) (hitPoints[0] + damageValue);
            if (hitPoints[0] <= 0) {
                hitPoints[0] = 0;
                setState((byte) 1);
                GameCanvas.kills++;
            }
        } else {
            hitPoints[0] = (short) (hitPoints[0] + damageValue);
            if (hitPoints[0] > hitPoints[1])
                hitPoints[0] = hitPoints[1];
        }
    }

    public final void clampHp() {
        if (hitPoints[0] < 0)
            hitPoints[0] = 0;
        else if (hitPoints[0] > hitPoints[1])
            hitPoints[0] = hitPoints[1];
    }

    /**
     * ticks goes back to -1, so isIdle needs at least two advanceAnim calls after a state change
     * before it can be true.
     */
    public void setState(byte newState) {
        prevState = state;
        state = newState;
        ticks = -1;
        onStateChanged();
    }

    public void onStateChanged() {
    }

    /**
     * The animation restarts only when the frame really changes, so setting the same frame each
     * tick does not freeze it on group 0.
     */
    public final void setFrame(short newFrame) {
        if (frame != newFrame) {
            frame = newFrame;
            animState[1] = 0;
            animState[0] = 0;
        }
    }

    public final void resetAnim() {
        // Parks the animation on its last tick: with 4 groups and a final duration of 5, animState
        // becomes group 3, delay 4.
        byte groupCount = (byte) (SceneData.blocks[spriteSet].getFrameCount(frame) - 1);
        setAnimState(groupCount,
                (byte) (SceneData.blocks[spriteSet].getFrameDuration(frame, groupCount) - 1));
    }

    public final void setAnimState(byte groupIdx, byte delayTicks) {
        animState[0] = groupIdx;
        animState[1] = delayTicks;
    }

    /**
     * True once ticks is positive and the animation sits at group 0 with no delay left.
     */
    public final boolean isIdle() {
        return ticks > 0 && animState[0] == 0 && animState[1] == 0;
    }

    public final void setPosition(short newX, short newY) {
        x = newX;
        y = newY;
    }

    public final void advanceAnim() {
        // Flag 512 freezes the animation, but ticks still counts.
        if (ticks < 32767)
            ++ticks;
        if (this.hasFlag(512))
            return;
        SceneData.blocks[spriteSet].advance(frame, animState);
    }

    public final void updateHitBox() {
        // Box type 1 of the current group, in sprite-local units, is turned into world coordinates
        // below.
        SceneData.blocks[spriteSet].getBox((byte) 1, frame, animState[0], hitBox);
        hitBox[0] = (short) (hitBox[0] + x);
        hitBox[1] = (short) (hitBox[1] + y);
        hitBox[2] = (short) (hitBox[2] + x);
        hitBox[3] = (short) (hitBox[3] + y);
    }

    public final boolean overlaps(GameObject other) {
        // Edges are inclusive, so boxes that only touch still overlap.
        return hitBox[0] <= other.hitBox[2] && other.hitBox[0] <= hitBox[2] && hitBox[1] <= other.hitBox[3] && other.hitBox[1] <= hitBox[3];
    }

    public final boolean hasEvent() {
        // Fires only when the delay is 0, at most once per group visit.
        return animState[1] == 0 && SceneData.blocks[spriteSet].hasKeyEvent(frame, animState[0]);
    }

    public final int getEventCode() {
        return SceneData.blocks[spriteSet].getKeyEventType(frame, animState[0]);
    }

    public final void processEvent() {
        if (hasEvent()) {
            int code = getEventCode();
            // codes above 10 spawn the frame's sprite before the base effect
            if (code > 10) {
                Sprite.spawn(this, (short) (SceneData.blocks[spriteSet].getKeyEventParam(frame, animState[0]) & 0xFF), false);
                code -= 10;
            }
            switch (code) {
                case 0:
                case 1:
                    Sprite.spawn(this, (short) (SceneData.blocks[spriteSet].getKeyEventParam(frame, animState[0]) & 0xFF), false);
                    break;
                case 2:
                    GameCanvas.addEffect(new int[]{1, 0, 8, 0});
                    break;
                case 3:
                    GameCanvas.addEffect(new int[]{2, 2, -1});
                    break;
                case 4:
                    GameCanvas.addEffect(new int[]{1, 0, 8, 0});
                    GameCanvas.addEffect(new int[]{2, 2, -1});
                    break;
                case 5:
                    GameCanvas.battleMode = !GameCanvas.battleMode;
                    break;
                case 9:
                    // Code 9 takes the sprite id from hitPoints[3] and not from the frame
                    // parameter.
                    Sprite.spawn(this, hitPoints[3], true);
                    break;
                default:
                    System.out.println("备注:未定义的关键帧特效");
                    break;
            }
        }
    }

    /**
     * With a level below 1 or a negative poseId, all twelve values stay 0.
     */
    public short[] computeStats(short level, short poseId) {
        short[] frameStats = new short[12];
        short t = (short) (level - 1);
        if (t >= 0 && poseId >= 0) {
            // each value is a cubic in (level - 1) with coefficients scaled by 100
            for (int i = 0; i < frameStats.length; ++i) {
                short t3 = GameData.actionFrames[poseId][i][0];
                short t2 = GameData.actionFrames[poseId][i][1];
                short t1 = GameData.actionFrames[poseId][i][2];
                short t0 = GameData.actionFrames[poseId][i][3];
                // Each term is divided on its own, so remainders are dropped per term.
                // Coefficients (0, 0, 250, 1000) at level 3 give t = 2, 500/100 + 1000/100 = 15.
                frameStats[i] = (short) (t3 * t * t * t / 100 + t2 * t * t / 100 + t1 * t / 100 + t0 / 100);
            }
            // A negative maximum becomes Short.MAX_VALUE.
            if (frameStats[1] < 0)
                frameStats[1] = Short.MAX_VALUE;
            return frameStats;
        }
        return frameStats;
    }

    public void updateDestroyed() {
        // ownerId drops to 0 on every destroyed tick until the object finishes.
        setOwnerId((short) 0);
        if (ticks > 0 && isIdle()) {
            onFinished();
        }
    }
    
    public void onFinished() {
        clearFlag(16);
        // A grouped object takes two calls: the first only sets flag 64, and the next clears 64
        // and 8 and sets 128.
        if (group > -1 & !hasFlag(64)) {
            addFlag(64);
        } else {
            clearFlag(64);
            clearFlag(8);
            addFlag(128);
        }
    }

    public final void onEvent(short mapX, short mapY, short eventData) {
    }

    public void reset() {
        addFlag(4096);
    }

    /**
     * Path rows hold a move id, a repeat count and a frame. Each call adds one offset pair and
     * returns false. A move array of length 6 has 3 pairs, and pairs 1 and 2 are used per repeat.
     * After the last row, pathStep wraps to 0 and the call returns true.
     */
    public final boolean advancePath(boolean updateDirection) {
        if (pathIndex < 0) {
            return false;
        }
        short[][] path = LevelData.paths[pathIndex];
        while (pathStep < path.length) {
            while (pathSub < path[pathStep][1]) {
                // Applied on every step, so the frame follows the current row.
                if (updateDirection)
                    setFrame(path[pathStep][2]);
                byte[] offsets = LevelData.moves[path[pathStep][0]];
                if (pathFrame < offsets.length >> 1) {
                    x = (short) (x + offsets[pathFrame << 1]);
                    y = (short) (y + offsets[(pathFrame << 1) + 1]);
                    ++pathFrame;
                    return false;
                }
                ++pathSub;
                pathFrame = 1;
            }
            pathSub = 0;
            ++pathStep;
        }
        pathStep = 0;
        return true;
    }

    public static final byte directionOf(int x, int y) {
        // Buckets are 60 degrees wide around 90, 180 and 270 and 30 degrees wide in between;
        // angles above 330 or up to 30 fall to 1. For example, 90 gives 3.
        int angle = GraphicsUtil.atan2Degrees(x, y);
        if (30 < angle && angle <= 60) {
            return 7;
        } else if (60 < angle && angle <= 120) {
            return 3;
        } else if (120 < angle && angle <= 150) {
            return 6;
        } else if (150 < angle && angle <= 210) {
            return 0;
        } else if (210 < angle && angle <= 240) {
            return 4;
        } else if (240 < angle && angle <= 300) {
            return 2;
        } else if (300 < angle && angle <= 330) {
            return 5;
        }
        return 1;
    }
}
