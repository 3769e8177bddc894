package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * An animation block (/bin/split/N.a): animations made of timed frames, each
 * frame drawn from regions of the block's images (/bin/split/M.m).
 * A playing animation keeps its state in a byte[2]: {frame index, ticks spent
 * on that frame}; after the last tick of the last frame it wraps to {0, 0}.
 */
public class Animator {
    /**
     * Indices into SceneData.sceneMaps; a part's first value indexes this list, not the scene maps
     * directly.
     */
    public short[] mapIds;
    public short animationCount;
    // per animation: {dx, dy} moved per tick by the object that plays it
    private short[][] deltas;
    /**
     * Per animation, per frame: ticks the frame is shown.
     */
    private byte[][] durations;
    // per frame: {event type (-1 none), event parameter}
    private byte[][][] events;
    // per frame: collision box {x1, y1, x2, y2} relative to the anchor
    private short[][][] boxes;
    // per frame: parts of 7 values {map, srcX, srcY, width, height, dx, dy}
    private short[][][] parts;

    /**
     * Reads the block in file order: map ids, then per animation dx, dy and frame count, then per
     * frame duration, two event bytes, four box shorts and a part count. Any change to the order
     * breaks every block.
     */
    public static Animator load(DataInputStream in) throws Exception {
        Animator a = new Animator();
        a.mapIds = new short[in.readShort()];
        for (int i = 0; i < a.mapIds.length; i++) {
            a.mapIds[i] = in.readShort();
        }
        a.animationCount = in.readShort();
        a.deltas = new short[a.animationCount][2];
        a.durations = new byte[a.animationCount][];
        a.events = new byte[a.animationCount][][];
        a.boxes = new short[a.animationCount][][];
        a.parts = new short[a.animationCount][][];
        for (int anim = 0; anim < a.animationCount; anim++) {
            a.deltas[anim][0] = in.readShort();
            a.deltas[anim][1] = in.readShort();
            int frames = in.readShort();
            a.durations[anim] = new byte[frames];
            a.events[anim] = new byte[frames][2];
            a.boxes[anim] = new short[frames][4];
            a.parts[anim] = new short[frames][];
            for (int f = 0; f < frames; f++) {
                a.durations[anim][f] = in.readByte();
                a.events[anim][f][0] = in.readByte();
                a.events[anim][f][1] = in.readByte();
                for (int k = 0; k < 4; k++) {
                    a.boxes[anim][f][k] = in.readShort();
                }
                // The part count is one signed byte, seven shorts per part: 3 parts read 21
                // shorts.
                a.parts[anim][f] = new short[in.readByte() * 7];
                for (int k = 0; k < a.parts[anim][f].length; k++) {
                    a.parts[anim][f][k] = in.readShort();
                }
            }
        }
        return a;
    }

    /** Draws one frame of an animation with its anchor at (x, y); flip mirrors it. */
    public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        short[] p = parts[anim][frame];
        for (int i = 0; i < p.length; i += 7) {
            // Mirrored, a part's left edge is x - dx - width. A part at dx 4, width 10 covers
            // x-14..x-4 instead of x+4..x+14.
            int px = flip ? x - p[i + 5] - p[i + 3] : x + p[i + 5];
            g.drawRegion(SceneData.sceneMaps[mapIds[p[i]]].image, p[i + 1], p[i + 2], p[i + 3], p[i + 4],
                    flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, px, y + p[i + 6],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the frame a playing animation is on, then advances it one tick; a state
     * past the last frame (left by a switch of animation) plays from the start.
     */
    public void drawFrame(Graphics g, int anim, byte[] state, int x, int y, boolean flip) {
        // The state is shared across animations, so it can point past this animation's last frame.
        if (state[0] >= durations[anim].length) {
            state[0] = state[1] = 0;
        }
        drawFrame(g, anim, state[0], x, y, flip);
        advance(anim, state);
    }

    public void advance(int anim, byte[] state) {
        // A frame of duration 0 still shows for one tick, like duration 1. Frame indices above 127
        // do not fit the byte state.
        if (++state[1] >= durations[anim][state[0]]) {
            state[1] = 0;
            if (++state[0] >= durations[anim].length) {
                state[0] = 0;
            }
        }
    }

    /** @return true on the last tick of the last frame */
    public boolean isFinished(int anim, byte[] state) {
        int last = durations[anim].length - 1;
        // With durations {2, 3} this is true at state {1, 2}, the tick before the wrap to {0, 0}.
        return state[0] == last && state[1] >= durations[anim][last] - 1;
    }

    public int getFrameCount(int anim) {
        return durations[anim].length;
    }

    public int getFrameDuration(int anim, int frame) {
        return durations[anim][frame];
    }

    /** @return the ticks the whole animation takes */
    public int getLength(int anim) {
        int ticks = 0;
        for (int f = 0; f < durations[anim].length; f++) {
            ticks += durations[anim][f];
        }
        return ticks;
    }

    /** Copies a frame's box into box; kind 1 is the collision box, the one kind the data holds. */
    public void getBox(byte kind, int anim, int frame, short[] box) {
        System.arraycopy(boxes[anim][frame], 0, box, 0, 4);
    }

    public boolean hasKeyEvent(int anim, int frame) {
        return events[anim][frame][0] >= 0;
    }

    public int getKeyEventType(int anim, int frame) {
        return events[anim][frame][0];
    }

    public int getKeyEventParam(int anim, int frame) {
        return events[anim][frame][1];
    }

    public short getDeltaX(int anim) {
        return deltas[anim][0];
    }

    public short getDeltaY(int anim) {
        return deltas[anim][1];
    }

    /** Sets the bits of the images this block draws from. */
    public void markUsed(long[] usedMaps) {
        for (int i = 0; i < mapIds.length; i++) {
            // Bit per map id: id 70 sets bit 6 of word 1.
            usedMaps[mapIds[i] / 64] |= 1L << (mapIds[i] % 64);
        }
    }

    /**
     * Any call other than this one after release throws NullPointerException; animationCount is
     * kept.
     */
    public void release() {
        mapIds = null;
        deltas = null;
        durations = null;
        events = null;
        boxes = null;
        parts = null;
    }
}
