/*
 * Keeps a fixed-size table of running effect animations and draws them each frame. Each occupied
 * slot pairs a short record from add (block index into SceneData.blocks, animation id, x, y,
 * flags) with a two-byte state that drawFrame is handed. add fills the first free slot, draw
 * renders every slot and frees finished non-looping ones, and remove or clear null slots without
 * shifting the rest. allocate, or create, must run first, since every other method indexes the
 * arrays directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AniPlayer {
    public short[][] entries = null;
    public byte[][] states = null;

    public static AniPlayer create(byte size){
        AniPlayer player = new AniPlayer();
        player.allocate(size);
        return player;
    }

    /**
     * Arrays are made only while still null, so a later call with another size keeps the first
     * capacity; a byte size caps it at 127 slots.
     */
    public void allocate(byte size){
        if (entries == null){
            entries = new short[size][];
        }
        if (states == null){
            states = new byte[size][];
        }
    }

    public void clear(){
        for (byte i = 0; i < entries.length; i++){
            entries[i] = null;
            states[i] = null;
        }
    }

    /**
     * A slot whose block is not loaded is logged and freed on the spot. Freeing only nulls the
     * slot, so removing inside this loop leaves the later indices where they are.
     */
    public void draw(Graphics g){
        Animator anim;
        for (byte i = 0; i < entries.length; i++){
            if (entries[i] != null){
                short[] e = entries[i];
                anim = SceneData.blocks[e[0]];
                if (anim == null){
                    Log.error("AniPlayer >> \u52a8\u753b\u6ca1\u6709\u8f7d\u5165\uff01animationID = " + e[0]);
                    remove(i);
                } else {
                    // flag 4: world coordinates, scrolled with the camera
                    if ((e[4] & 4) != 0){
                        // Longer records hold several five-short groups, each drawn with its own
                        // animation id and position, while the flags always come from the first
                        // group.
                        if (e.length > 5){
                            byte j;
                            for (j = 0; j < e.length; j += 5){
                                anim.drawFrame(g, e[1 + j], states[i][0], e[2 + j] - GameCanvas.cameraX, e[3 + j] - GameCanvas.cameraY, (e[4] & 2) != 0);
                                // Adding the camera step to the stored y after drawing makes
                                // world-placed effects move with the scroll, the same step
                                // Player2.applyVelocity adds to the player's y.
                                e[3 + j] += GameCanvas.cameraStep;
                            }
                            anim.advance(e[1], states[i]);
                        } else {
                            anim.drawFrame(g, e[1], states[i], e[2] - GameCanvas.cameraX, e[3] - GameCanvas.cameraY, (e[4] & 2) != 0);
                            e[3] += GameCanvas.cameraStep;
                        }
                    } else {
                        anim.drawFrame(g, e[1], states[i], e[2], e[3], (e[4] & 2) != 0);
                    }
                    // flag 1: looping; otherwise drop the entry once the animation has finished
                    if ((e[4] & 1) == 0 && states[i][0] == 0 && states[i][1] == 0){
                        remove(i);
                    }
                }
            }
        }
    }

    /**
     * Returns the slot index, or -1 with a logged error when every slot is taken; flag bit 2 is
     * passed as drawFrame's boolean argument. Player2.useSkill passes flags 4, for example, so its
     * effects use world coordinates and are dropped when finished.
     */
    public byte add(short frameSetId, short animId, short x, short y, short flags){
        for (byte i = 0; i < entries.length; i++){
            if (entries[i] == null){
                entries[i] = new short[5];
                states[i] = new byte[2];
                entries[i][0] = frameSetId;
                entries[i][1] = animId;
                entries[i][2] = x;
                entries[i][3] = y;
                entries[i][4] = flags;
                return (byte)i;
            }
        }
        Log.error("AniPlayer >> playList \u5df2\u6ee1!");
        return -1;
    }

    public void remove(int index){
        if (index < 0 || index >= entries.length) return;
        entries[index] = null;
        states[index] = null;
    }

}
