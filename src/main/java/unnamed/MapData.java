package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The image an {@link Animator}'s frames are cut from (/bin/split/N.m, a PNG).
 */
public class MapData {
    public Image image;

    public static MapData load(DataInputStream in) throws Exception {
        MapData map = new MapData();
        map.image = Image.createImage(in);
        return map;
    }

    public void release() {
        image = null;
    }
}
