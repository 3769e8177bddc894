package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The wingman: follows its owner and fires on its own. Its kind and level
 * select LevelData.wingmen[type][power] = {animation block, animation,
 * shot sprite, frames between shots, x offset from the owner}.
 */
public class Controller {
    private GameObject owner;
    private byte[] animState = new byte[2];
    public short type;
    public short power;
    public short counter;
    public short x;
    public short y;

    public Controller(GameObject owner) {
        this.owner = owner;
        this.x = owner.x;
        this.y = owner.y;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setPower(short power) {
        this.power = power;
    }

    public boolean upgrade() {
        // Levels run 0..2; false means already at the top.
        if (power < 2) {
            power++;
            return true;
        }
        return false;
    }

    public void update() {
        short[] entry = LevelData.wingmen[type][power];
        // Closes a quarter of the gap per frame: 40 px behind moves 10. The shift rounds down, so
        // gaps of 1..3 px on the positive side never close.
        x += (owner.x + entry[4] - x) >> 2;
        y += (owner.y - y) >> 2;
        // A shot every entry[3] frames, counted from the last shot.
        if (++counter >= entry[3]) {
            counter = 0;
            Sprite.spawn(owner, entry[2], true);
        }
    }

    public void draw(Graphics g) {
        short[] entry = LevelData.wingmen[type][power];
        SceneData.blocks[entry[0]].drawFrame(g, entry[1], animState, x - GameCanvas.cameraX, y - GameCanvas.cameraY, false);
    }
}
