/*
 * Keeps one group's selected index and paints that group's slots through Layout, drawing the slot
 * at index as selected. paint runs an entry animation, and drawn stays false until every slot
 * reports done. readCommand turns key state into a value from GameScene.navigationTable for the
 * current group and index. readValue uses the same table to index data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Cell {

    public byte depth,
            group,
            index,
            parent;
    public byte[] data;
    public boolean drawn;
    public byte offset = 0;
    public byte endOffset = 0;
    public byte range;
    public byte base;
    /**
     * There is one mask per column of a navigationTable row. readCommand takes the column of the
     * first pressed mask, so rows need six entries.
     */
    private static final int[] flagBits = {
            1, 2, 4, 8, 20608, 8192
    };

    public Cell(short groupId, short[][] table) {
        // data is the MoveTables.moveTable row for groupId, and readValue indexes it.
        this.group = (byte) groupId;
        // table 未使用
        this.data = MoveTables.moveTable[groupId];
    }

    public void draw(Graphics g) {
        for (short i = 0; i < Layout.slots[this.group].length; i++) {
            if (i == this.index) {
                Layout.drawSelected(g, (short) this.group, (int) this.index);
            } else {
                Layout.drawSlot(g, (short) this.group, i);
            }
        }
    }

    public void reset() {
        this.drawn = false;
        for (short i = 0; i < Layout.slots[this.group].length; i++) {
            Layout.resetSlot(this.group, i);
        }
    }

    public void paint(Graphics g) {
        boolean flag = true;
        for (short i = 0; i < Layout.slots[this.group].length; i++) {
            if (this.drawn) {
                if (i == this.index) {
                    Layout.drawSelected(g, (short) this.group, (int) this.index);
                } else {
                    Layout.drawSlotAnimated(g, (short) this.group, i, true);
                }
            } else {
                // 全部返回 true 时才算绘制完成
                flag &= Layout.drawSlotAnimated(g, (short) this.group, i, false);
            }
        }
        this.drawn = flag;
    }

    public byte readCommand() {
        // v is -1 when key 0 is pressed and 16512 is not held. Otherwise it is -101, which
        // triggers the table lookup below.
        byte v = KeyState.isPressed(0) ?
                (KeyState.isHeld(16512) ? (byte) -101 : -1)
                : -101;
        // If no listed mask is pressed, v stays -101.
        if (v <= -100) {
            for (int i = 0; i < flagBits.length; ++i) {
                if (KeyState.isPressed((int) flagBits[i])) {
                    v = GameScene.navigationTable[this.group][this.index][i];
                    break;
                }
            }
        }
        return v;

    }

    public void setIndex(byte v) {
        this.index = v;
        // Example: index 5, base 2, range 3 and subMode 2 give offset 3 and endOffset 9. With
        // range 0, both keep their old values.
        if (this.range > 0) {
            this.offset = (byte) (this.index - this.base);
            this.endOffset = (byte) (this.offset + this.range * GameScene.subMode);
        }
    }

    public byte readValue(byte slot) {
        // The slot selects a navigationTable entry, and that entry is then used as a position in
        // data.
        return this.data[GameScene.navigationTable[this.group][this.index][slot]];
    }

}
