package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the level scripts (game state 8). A script belongs to the actors whose
 * group is its id; it starts once such an actor has finished (flag 64) and
 * runs once (flag 2048). Its commands, first byte the opcode:
 * <pre>
 * 0 dialog      {0, subState, actor, panel, portrait, text}   -> state 9
 * 1 option menu {1, option set}                               -> state 13
 * 2 go to scene {2, scene, x (2 bytes), y (2 bytes), width}   -> state 12
 * 3 variable    {3, variable, value}
 * 4 effect      {4, count, count ints}  (GameCanvas.addEffect)
 * 5 wait        {5, frames}
 * 6 state       {6, state}  (4 result, 6 game clear, 3 back to play)
 * 7 if          {7, condition, n}  skips the next n commands unless the
 *               condition {kind, index, value} holds: kind 0 a variable,
 *               kind 1 an option result equals value
 * </pre>
 * The end of the commands returns to play. Dialog, option menu and result
 * screen return to state 8 and the script goes on.
 */
public class Registry {
    /** script variables, saved with the game */
    public static short[] stateFlags;
    /** per variable: 0 kept, 1 cleared on a new game, 2 also on continue and scene change */
    public static byte[] stateModes;
    /** per script: its conditions */
    public static byte[][][] mapTiles;
    /** per script: its commands */
    public static byte[][][] mapAttrs;
    /** dialog texts of the scene, with their signs (char index, kind, argument) */
    public static String[] sceneNames;
    public static short[][] textSigns;
    public static String[] optionTitles;
    public static String[][] optionLists;
    public static int[] optionResults;
    /** the actor whose script runs */
    public static GameObject sceneBuffer;
    /** the command being run */
    public static byte[] sceneData;
    /** index of the next command */
    public static int sceneState;
    /** frames a wait still holds */
    public static int sceneTimer;
    /** commands still to be skipped */
    public static int sceneCounter;

    public static void resetAll() {
        sceneBuffer = null;
        sceneData = null;
        sceneState = 0;
        sceneTimer = 0;
        sceneCounter = 0;
    }

    /** Loads the variables and the option menus (/bin/script.bin). */
    public static void loadTables() {
        try {
            DataInputStream in = SceneData.openResource("/bin/script.bin");
            stateModes = new byte[in.readShort()];
            in.readFully(stateModes);
            stateFlags = new short[stateModes.length];
            optionTitles = new String[in.readByte()];
            optionLists = new String[optionTitles.length][];
            optionResults = new int[optionTitles.length];
            for (int i = 0; i < optionTitles.length; i++) {
                optionTitles[i] = in.readUTF();
                optionLists[i] = new String[in.readByte()];
                for (int j = 0; j < optionLists[i].length; j++) {
                    optionLists[i][j] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads a scene's dialog texts and scripts (/bin/scriptN.bin). */
    public static void loadScene(byte scene) {
        try {
            DataInputStream in = SceneData.openResource("/bin/script" + scene + ".bin");
            sceneNames = new String[in.readShort()];
            textSigns = new short[sceneNames.length][];
            for (int i = 0; i < sceneNames.length; i++) {
                sceneNames[i] = in.readUTF();
                textSigns[i] = new short[in.readShort() * 3];
                for (int j = 0; j < textSigns[i].length; j++) {
                    textSigns[i][j] = in.readShort();
                }
            }
            mapTiles = new byte[in.readByte()][][];
            mapAttrs = new byte[mapTiles.length][][];
            for (int i = 0; i < mapTiles.length; i++) {
                mapTiles[i] = new byte[in.readByte()][3];
                for (int j = 0; j < mapTiles[i].length; j++) {
                    in.readFully(mapTiles[i][j]);
                }
                mapAttrs[i] = new byte[in.readByte()][];
                for (int j = 0; j < mapAttrs[i].length; j++) {
                    mapAttrs[i][j] = new byte[in.readByte()];
                    in.readFully(mapAttrs[i][j]);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts the script of a finished actor. */
    public static void setTarget(GameObject actor) {
        if (actor.hasFlag(64)) {
            sceneBuffer = actor;
            actor.addFlag(2048);
            sceneState = 0;
            sceneTimer = 0;
            sceneCounter = 0;
            GameCanvas.changeState((byte) 8);
        }
    }

    public static void enterMenu() {
        KeyState.reset();
    }

    public static void leaveMenu() {
        sceneData = null;
    }

    public static void updateMenu() {
        if (sceneTimer > 0) {
            sceneTimer--;
            return;
        }
        byte[][] commands = mapAttrs[sceneBuffer.group];
        while (GameCanvas.gameState == 8 && sceneTimer == 0) {
            if (sceneState >= commands.length) {
                sceneBuffer = null;
                GameCanvas.changeState((byte) 3);
                return;
            }
            sceneData = commands[sceneState++];
            if (sceneCounter > 0) {
                sceneCounter--;
            } else {
                run(sceneData);
            }
        }
    }

    private static void run(byte[] c) {
        switch (c[0]) {
            case 0:
                GameCanvas.subState = c[1];
                GameCanvas.actorIndex = c[2];
                GameCanvas.textStep = c[3];
                GameCanvas.spareX = c[4];
                GameCanvas.textIndex = c[5];
                GameCanvas.changeState((byte) 9);
                break;
            case 1:
                GameCanvas.optionSet = c[1];
                GameCanvas.changeState((byte) 13);
                break;
            case 2:
                GameCanvas.dialogType = c[1];
                GameCanvas.dialogX = (short) GraphicsUtil.readBytes(c, 2, 2);
                GameCanvas.dialogY = (short) GraphicsUtil.readBytes(c, 4, 2);
                GameCanvas.dialogWidth = c[6];
                GameCanvas.changeState((byte) 12);
                break;
            case 3:
                stateFlags[c[1]] = c[2];
                break;
            case 4:
                int[] params = new int[c[1]];
                for (int i = 0; i < params.length; i++) {
                    params[i] = GraphicsUtil.readBytes(c, 2 + (i << 2), 4);
                }
                GameCanvas.addEffect(params);
                break;
            case 5:
                sceneTimer = c[1];
                break;
            case 6:
                if (c[1] == 3) {
                    sceneBuffer = null;
                }
                GameCanvas.changeState(c[1]);
                break;
            case 7:
                byte[] condition = mapTiles[sceneBuffer.group][c[1]];
                int value = condition[0] == 0 ? stateFlags[condition[1]] : optionResults[condition[1]];
                if (value != condition[2]) {
                    sceneCounter = c[2];
                }
                break;
        }
    }

    public static void drawMenu(Graphics g) {
        GameCanvas.drawAll(g);
        GameScene.paintHud(g);
    }
}
