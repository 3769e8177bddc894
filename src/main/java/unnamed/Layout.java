package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen layout of the menus, panels and the HUD (/bin/uiform.bin):
 * groups of slots, each slot {x, y, width, height, kind, text mode, colour}
 * with a label (an image name for kind 2). Kinds: 0 an area only, 1 a frame,
 * 2 an image, 3 a filled panel. Text modes: 0 scrolls sideways, 1 scrolls up,
 * other values draw plain. Colours index GraphicsUtil.palette.
 */
public class Layout {
    public static short[][][] slots;
    private static String[][] labels;
    private static Image[][] images;
    // steps of each slot's opening animation, 4 when open
    private static byte[][] steps;

    public static void load(String path) {
        try {
            DataInputStream in = SceneData.openResource(path);
            int groups = in.readByte();
            slots = new short[groups][][];
            labels = new String[groups][];
            images = new Image[groups][];
            steps = new byte[groups][];
            for (int g = 0; g < groups; g++) {
                int count = in.readByte();
                slots[g] = new short[count][7];
                labels[g] = new String[count];
                images[g] = new Image[count];
                steps[g] = new byte[count];
                for (int s = 0; s < count; s++) {
                    for (int k = 0; k < 4; k++) {
                        slots[g][s][k] = in.readShort();
                    }
                    for (int k = 4; k < 7; k++) {
                        slots[g][s][k] = in.readByte();
                    }
                    labels[g][s] = in.readUTF();
                    if (slots[g][s][4] == 2) {
                        images[g][s] = GraphicsUtil.loadImage(labels[g][s]);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static short[] getRect(int group, int slot) {
        short[] s = slots[group][slot];
        return new short[] { s[0], s[1], s[2], s[3] };
    }

    public static short getX(int group, int slot) {
        return (short) (slots[group][slot][0] + (slots[group][slot][2] >> 1));
    }

    public static short getY(int group, int slot) {
        return (short) (slots[group][slot][1] + (slots[group][slot][3] >> 1));
    }

    public static short getWidth(int group, int slot) {
        return slots[group][slot][2];
    }

    public static int getTextMode(int group, int slot) {
        return slots[group][slot][5];
    }

    public static void resetSlot(int group, int slot) {
        steps[group][slot] = 0;
    }

    public static void drawSlot(Graphics g, int group, int slot) {
        draw(g, slots[group][slot], labels[group][slot], images[group][slot], false);
    }

    public static void drawSelected(Graphics g, int group, int slot) {
        draw(g, slots[group][slot], labels[group][slot], images[group][slot], true);
    }

    /**
     * Draws a slot opening from its centre, one step a call, or at once when
     * done is true.
     *
     * @return true once the slot is fully open
     */
    public static boolean drawSlotAnimated(Graphics g, int group, int slot, boolean done) {
        short[] s = slots[group][slot];
        if (done || steps[group][slot] >= 4) {
            steps[group][slot] = 4;
            drawSlot(g, group, slot);
            return true;
        }
        int step = ++steps[group][slot];
        short w = (short) (s[2] * step >> 2);
        short h = (short) (s[3] * step >> 2);
        draw(g, new short[] { (short) (s[0] + (s[2] - w >> 1)), (short) (s[1] + (s[3] - h >> 1)), w, h, s[4], s[5], s[6] }, "", null, false);
        return false;
    }

    /** Draws the image of a slot centred in rect. */
    public static void paintImage(Graphics g, int group, int slot, short[] rect) {
        g.drawImage(images[group][slot], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    private static void draw(Graphics g, short[] s, String label, Image image, boolean selected) {
        int color = selected ? 0xFFFF00 : GraphicsUtil.palette[s[6]];
        switch (s[4]) {
            case 3:
                GraphicsUtil.drawShadowRegion(g, s[0], s[1], s[2], s[3], 0xC00C3164);
                // fall through: a panel is framed too
            case 1:
                g.setColor(color);
                g.drawRect(s[0], s[1], s[2] - 1, s[3] - 1);
                if (selected) {
                    g.drawRect(s[0] + 1, s[1] + 1, s[2] - 3, s[3] - 3);
                }
                break;
            case 2:
                if (image != null) {
                    g.drawImage(image, s[0] + (s[2] >> 1), s[1] + (s[3] >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
        }
        if (label.length() > 0) {
            TextRenderer.drawString(g, label, s[0] + (s[2] >> 1), s[1] + (s[3] >> 1), 3, color);
        }
    }
}
