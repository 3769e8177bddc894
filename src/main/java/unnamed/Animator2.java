/*
 * Spawns sprites for an owner on per-row timers and switches its drawn frame between state 0 and
 * state 1. update counts each timer down. When a timer expires, update spawns from that row,
 * reloads the timer and enters state 1. State 1 returns to state 0 once the animation state is
 * back at zero. After release, update and draw fail on the nulled arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Periodically spawns objects for its owner and switches its animation frame.
 */
public class Animator2 {
    private GameObject owner;
    public short[] timers;
    public short type;
    public short blockId;
    public short frame;
    private byte[] animState;
    public byte counter;
    public byte state;
    public byte direction;

    /**
     * Row is the state (0 or 1) and column is direction, so direction must stay within 0..8.
     */
    public static final short[][] STATE_FRAMES = {
            {0, 0, 0, 1, 2, 1, 2, 1, 2},
            {3, 3, 3, 4, 5, 4, 5, 4, 5}
    };

    public static final Animator2 create(short type, GameObject owner) {
        Animator2 t = new Animator2();
        t.owner = owner;
        // Timers start at 0, so every row fires on the first update.
        t.timers = new short[LevelData.guns[type].length];
        // The block comes from column 3 of the first row, so each type needs at least one row.
        t.blockId = LevelData.guns[type][0][3];

        t.type = type;

        t.animState = new byte[2];
        return t;
    }

    public final void update() {
        switch (this.state) {
            case 0:
                // An expired row spawns with column 0 and reloads from column 1. Several rows can
                // expire in one update, and each one calls setState again.
                for (int i = this.timers.length - 1; i >= 0; i--) {
                    if (this.timers[i] <= 0) {
                        short v = LevelData.guns[this.type][i][0];
                        Sprite.spawn(this.owner, v, true);
                        this.timers[i] = LevelData.guns[this.type][i][1];

                        setState((byte) 1);
                        this.counter = 0;
                    } else {
                        this.timers[i] -= 1;
                    }
                }
                break;
            case 1:
                // The post-increment means the first update in state 1 never leaves it. From the
                // second update on, it leaves once both animState bytes are 0.
                if (this.counter++ > 0 && this.animState[1] == 0 && this.animState[0] == 0) {
                    setState((byte) 0);
                }
                break;
        }
    }

    private final void setState(byte newState) {
        this.state = newState;
        this.frame = STATE_FRAMES[this.state][this.direction];
        // Zeroing animState restarts the animation that draw passes to drawFrame.
        this.animState[0] = 0;
        this.animState[1] = 0;
    }

    public void draw(Graphics g, int x, int y) {
        SceneData.blocks[this.blockId].drawFrame(g, this.frame, this.animState, x, y, false);
    }

    public final void release() {
        this.owner = null;
        this.timers = null;
        this.animState = null;
    }

}
