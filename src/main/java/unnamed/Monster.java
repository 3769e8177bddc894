/*
 * A path-following enemy: loadStats reads fourteen extra values from index 15 of the stat row,
 * giving level, pose, linked object, path ids and phase sprites. update scrolls with the camera
 * unless extraStats[3] is nonzero, fires keyframe events, follows its current path and switches to
 * later path entries as hit points fall, then kills the player on contact when attribute 1 is set.
 * Damage taken is quartered, and destruction awards score and progress once the death animation is
 * idle.
 */
package unnamed;

public class Monster extends GameObject {
    private byte currentPath;

    public void loadStats(short[] stats) {
        super.loadStats(stats);
        extraStats = new short[14];
        System.arraycopy(stats, 15, extraStats, 0, 14);
        level = extraStats[4];
        poseId = extraStats[5];
        deltaX = SceneData.blocks[spriteSet].getDeltaX(0);
        deltaY = SceneData.blocks[spriteSet].getDeltaY(0);
        pathIndex = extraStats[6];
        // Flag 1024 turns on path following in update.
        addFlag(1024);
    }

    public boolean update() {
        if (extraStats[3] == 0) {
            y = (short) (y + GameCanvas.cameraStep);
        }
        processEvent();
        if (super.update()) {
            updateHitBox();
            return true;
        }
        if (hasFlag(1024)) {
            // Path 0 leads to path 1 when it ends. Later phases use 3 * lost / max + 1: at max
            // 100, 40 left gives 2, full health gives 1, and 1 left gives 3.
            if (currentPath <= 0) {
                if (advancePath(true))
                    setPath((byte) 1);
            } else if (advancePath(true) && hitPoints[0] > 0)
                // later paths are taken as hit points run low
                setPath((byte) (3 * (hitPoints[1] - hitPoints[0]) / hitPoints[1] + 1));
        }
        updateHitBox();
        // A zero-width hit box is skipped. The player loses its full maximum on contact, so one
        // touch is fatal.
        if (GameCanvas.player.state != 1 && hitBox[0] - hitBox[2] != 0 && hasAttr(1) && overlaps(GameCanvas.player)) {
            GameCanvas.player.damage(-GameCanvas.player.hitPoints[1]);
        }
        return true;
    }

    public void setPath(byte pathIDX) {
        // A negative id keeps the current path.
        if (extraStats[6 + pathIDX] < 0) {
            Log.error("invalid pathID , pathIDX = " + pathIDX);
            return;
        }
        if (currentPath != pathIDX) {
            // Leaving a phase spawns its sprite from extraStats[10 + phase] along with a screen
            // effect.
            if (extraStats[10 + currentPath] > 0) {
                Sprite.spawn(this, extraStats[10 + currentPath], false);
                GameCanvas.addEffect(new int[]{1, 0, 8, 0});
            }
            currentPath = pathIDX;
            pathIndex = extraStats[6 + currentPath];
            pathStep = 0;
            pathSub = 0;
            pathFrame = 0;
        }
    }

    public void damage(int damageValue) {
        // No damage lands while the player has flag 64.
        if (GameCanvas.player.hasFlag(64))
            return;
        if (damageValue < 0) {
            // The shift rounds toward minus infinity, so -10 becomes -3 and -1 stays -1.
            hitPoints[0] = (short) (hitPoints[0] + (damageValue >> 2));
            if (hitPoints[0] <= 0) {
                hitPoints[0] = 0;
                setState((byte) 1);
            }
        } else {
            hitPoints[0] = (short) (hitPoints[0] + damageValue);
            if (hitPoints[0] > hitPoints[1])
                hitPoints[0] = hitPoints[1];
        }
    }

    public void reset() {
        // The linked object at objects[extraStats[2]] is reset too.
        if (extraStats[2] >= 0)
            GameCanvas.objects[extraStats[2]].reset();
        addFlag(4096);
    }

    public void onStateChanged() {
        setFrame(Entity.stateFrames[state][0]);
    }

    public void updateDestroyed() {
        // Every update while destroyed renews the player's invincibility to 200. Once idle,
        // hitPoints[11] goes to both scores and progress grows by level * 4.
        GameCanvas.player.startInvincible((short) 200);
        setOwnerId((short) 0);
        if (ticks > 0 && isIdle()) {
            GameCanvas.levelScore += hitPoints[11];
            GameCanvas.player.score += hitPoints[11];
            GameCanvas.player.addProgress(level << 2);
            onFinished();
        }
    }
}
