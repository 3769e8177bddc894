/*
 * Draws two optional decorative layers each frame: clouds in world coordinates, offset by the
 * camera, and fireflies in screen coordinates. layerOn switches each layer on or off, and
 * drawLayers is the per-frame entry point. Each layer loads its image and starting state on its
 * first draw, and positions advance once per draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundEffects {
    /**
     * Index 0 is the cloud layer and index 1 the firefly layer; any value above zero means the
     * layer is drawn.
     */
    public static byte[] layerOn = new byte[2];

    public static Image cloudImage = null;
    public static int[][] cloudPos = new int[2][2];
    public static int[] cloudSpeed = new int[2];
    public static boolean cloudLoaded = false;

    private static int tempX = 0, tempY = 0;

    public static Image fireflyImage = null;
    public static int frame = 0;
    public static int[][] fireflyPos = new int[10][2];
    public static int[][] fireflyVel = new int[10][2];
    public static int[][] fireflyPrev = new int[10][2];
    public static boolean fireflyLoaded = false;

    public static void enableLayer(byte layer){
        if (layer < 0) return;
        layerOn[layer] = 1;
    }

    public static void disableLayer(byte layer){
        if (layer < 0) return;
        layerOn[layer] = 0;
    }

    public static void drawLayers(Graphics g){
        // Fireflies are drawn first, so the clouds appear on top of them.
        if (layerOn[1] > 0) drawFireflies(g);
        if (layerOn[0] > 0) drawClouds(g);
    }

    public static void loadClouds(){
        cloudImage = GraphicsUtil.loadImage("cloud");
        for (int i = 0; i < 2; i++){
            cloudSpeed[i] = GraphicsUtil.randomShort(1, 3);
        }
        for (int i = 0; i < 2; i++){
            cloudPos[i][1] = GraphicsUtil.randomShort(GameCanvas.worldRect[1], GameCanvas.worldRect[3]);
        }
    }

    public static void drawClouds(Graphics g){
        if (!cloudLoaded){
            cloudLoaded = true;
            loadClouds();
            // If the image failed to load, the cloud layer switches itself off and clears the
            // loaded flag, so enabling it again retries the load.
            if (cloudImage == null){
                disableLayer((byte)0);
                cloudLoaded = false;
                return;
            }
        }
        for (int i = 0; i < 2; i++){
            tempX = cloudPos[i][0] - GameCanvas.cameraX;
            tempY = cloudPos[i][1] - GameCanvas.cameraY;
            // Anchor 3 centers the image on the point; a cloud whose center is outside this margin
            // around the screen is skipped but still moves.
            if (tempX < -24 || tempX > 264 || tempY < -36 || tempY > 356){
            } else {
                g.drawImage(cloudImage, tempX, tempY, 3);
            }
            cloudPos[i][0] += cloudSpeed[i];
            // A cloud more than 50 past worldRect[2] restarts at x 0 with a new height and speed.
            if (cloudPos[i][0] > GameCanvas.worldRect[2] + 50){
                cloudPos[i][1] = GraphicsUtil.randomShort(GameCanvas.worldRect[1], GameCanvas.worldRect[3]);
                cloudPos[i][0] = 0;
                cloudSpeed[i] = GraphicsUtil.randomShort(1, 3);
            }
        }
    }

    public static void resetFirefly(int index){
        if (GraphicsUtil.randomShort(1, 2) % 2 == 0){
            // Values are 8.8 fixed point: 240 << 8 is pixel 240, and a velocity of 512 moves 2
            // pixels per frame. Both velocities are negative, so each firefly drifts up and left
            // from the bottom or right edge.
            fireflyPos[index][0] = GraphicsUtil.randomShort(0, 240) << 8;
            fireflyPos[index][1] = 320 << 8;
            fireflyVel[index][0] = -GraphicsUtil.randomShort(512, 2048);
            fireflyVel[index][1] = -GraphicsUtil.randomShort(512, 2048);
        } else {
            fireflyPos[index][0] = 240 << 8;
            fireflyPos[index][1] = GraphicsUtil.randomShort(0, 320) << 8;
            fireflyVel[index][0] = -GraphicsUtil.randomShort(512, 2048);
            fireflyVel[index][1] = -GraphicsUtil.randomShort(512, 2048);
        }
    }

    public static void loadFireflies(){
        if (fireflyImage == null) fireflyImage = GraphicsUtil.loadImage("firefly");
        for (int i = 0; i < 10; i++){
            fireflyPos[i][0] = fireflyPos[i][1] = 0;
            fireflyVel[i][0] = fireflyVel[i][1] = 0;
            fireflyPrev[i][0] = fireflyPrev[i][1] = 0;
        }
        for (int i = 0; i < 10; i++){
            resetFirefly(i);
        }
    }

    public static void drawFireflies(Graphics g){
        if (!fireflyLoaded){
            fireflyLoaded = true;
            loadFireflies();
        }
        for (int i = 0; i < 10; i++){
            // frame % 2 * 12 alternates between the 12-pixel-wide frames at x 0 and x 12; >> 8
            // converts the fixed-point position to pixels.
            g.drawRegion(fireflyImage, frame % 2 * 12, 0, 12, 13, 0, fireflyPos[i][0] >> 8, fireflyPos[i][1] >> 8, 0);
            fireflyPos[i][0] += fireflyVel[i][0];
            fireflyPos[i][1] += fireflyVel[i][1];
            if (fireflyPos[i][0] < 0 || fireflyPos[i][1] < 0) resetFirefly(i);
        }
        frame++;
    }

}
