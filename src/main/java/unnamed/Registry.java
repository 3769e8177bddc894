package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the level scripts (game state 8). A script belongs to the actors whose
 * group is its id; it starts once such an actor has finished (flag 64) and
 * runs once (flag 2048). Its commands, first byte the opcode:
 * <pre>
 * 0 dialog      {0, mode, actor, panel, portrait, text}       -> state 9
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
    public static short[] variables;
    /** per variable: 0 kept, 1 cleared on a new game, 2 also on continue and scene change */
    public static byte[] variableModes;
    /** per script: its conditions */
    public static byte[][][] conditions;
    /** per script: its commands */
    public static byte[][][] commands;
    /** dialog texts of the scene, with their signs (char index, kind, argument) */
    public static String[] dialogTexts;
    public static short[][] textSigns;
    public static String[] optionTitles;
    public static String[][] optionLists;
    public static int[] optionResults;
    /** the actor whose script runs */
    public static GameObject scriptActor;
    /** the command being run */
    public static byte[] command;
    /** index of the next command */
    public static int commandIndex;
    /** frames a wait still holds */
    public static int waitFrames;
    /** commands still to be skipped */
    public static int skipCount;

    /**
     * Variables are not touched; only the running script is dropped.
     */
    public static void resetAll() {
        scriptActor = null;
        command = null;
        commandIndex = 0;
        waitFrames = 0;
        skipCount = 0;
    }

    /** Loads the variables and the option menus (/bin/script.bin). */
    public static void loadTables() {
        try {
            DataInputStream in = SceneData.openResource("/bin/script.bin");
            // File order: variable modes, then per option menu its title and its entries.
            variableModes = new byte[in.readShort()];
            in.readFully(variableModes);
            variables = new short[variableModes.length];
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
            dialogTexts = new String[in.readShort()];
            textSigns = new short[dialogTexts.length][];
            for (int i = 0; i < dialogTexts.length; i++) {
                dialogTexts[i] = in.readUTF();
                // Three shorts per sign: char index, kind, argument.
                textSigns[i] = new short[in.readShort() * 3];
                for (int j = 0; j < textSigns[i].length; j++) {
                    textSigns[i][j] = in.readShort();
                }
            }
            // Scripts are indexed by actor group, so a group must be below this signed-byte count.
            conditions = new byte[in.readByte()][][];
            commands = new byte[conditions.length][][];
            for (int i = 0; i < conditions.length; i++) {
                conditions[i] = new byte[in.readByte()][3];
                for (int j = 0; j < conditions[i].length; j++) {
                    in.readFully(conditions[i][j]);
                }
                commands[i] = new byte[in.readByte()][];
                for (int j = 0; j < commands[i].length; j++) {
                    commands[i][j] = new byte[in.readByte()];
                    in.readFully(commands[i][j]);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts the script of a finished actor. */
    public static void startScript(GameObject actor) {
        // Does nothing unless the actor has flag 64.
        if (actor.hasFlag(64)) {
            scriptActor = actor;
            actor.addFlag(2048);
            commandIndex = 0;
            waitFrames = 0;
            skipCount = 0;
            GameCanvas.changeState((byte) 8);
        }
    }

    public static void enter() {
        KeyState.reset();
    }

    public static void leave() {
        command = null;
    }

    public static void update() {
        // A wait of N holds N updates after the one that ran it.
        if (waitFrames > 0) {
            waitFrames--;
            return;
        }
        // Read each frame, so the actor must stay set while the script runs.
        byte[][] script = commands[scriptActor.group];
        // Commands run back to back in one frame until one changes state or starts a wait.
        while (GameCanvas.gameState == 8 && waitFrames == 0) {
            // Clears the actor so the next startScript can take over.
            if (commandIndex >= script.length) {
                scriptActor = null;
                GameCanvas.changeState((byte) 3);
                return;
            }
            command = script[commandIndex++];
            // Skipped commands are used up without effect, waits and state changes included.
            if (skipCount > 0) {
                skipCount--;
            } else {
                run(command);
            }
        }
    }

    private static void run(byte[] c) {
        switch (c[0]) {
            case 0:
                GameCanvas.dialogMode = c[1];
                GameCanvas.actorIndex = c[2];
                GameCanvas.dialogPanel = c[3];
                GameCanvas.portraitId = c[4];
                GameCanvas.textIndex = c[5];
                GameCanvas.changeState((byte) 9);
                break;
            case 1:
                GameCanvas.optionSet = c[1];
                GameCanvas.changeState((byte) 13);
                break;
            case 2:
                GameCanvas.nextScene = c[1];
                // Coordinates are two bytes each at offsets 2 and 4, narrowed to short.
                GameCanvas.nextX = (short) GraphicsUtil.readBytes(c, 2, 2);
                GameCanvas.nextY = (short) GraphicsUtil.readBytes(c, 4, 2);
                GameCanvas.nextWidth = c[6];
                GameCanvas.changeState((byte) 12);
                break;
            case 3:
                variables[c[1]] = c[2];
                break;
            case 4:
                int[] params = new int[c[1]];
                for (int i = 0; i < params.length; i++) {
                    // Int i sits at 2 + 4i: the third int reads bytes 10..13.
                    params[i] = GraphicsUtil.readBytes(c, 2 + (i << 2), 4);
                }
                GameCanvas.addEffect(params);
                break;
            case 5:
                waitFrames = c[1];
                break;
            case 6:
                // Only a return to play ends the script. Other states come back to state 8 and go
                // on at commandIndex.
                if (c[1] == 3) {
                    scriptActor = null;
                }
                GameCanvas.changeState(c[1]);
                break;
            case 7:
                byte[] condition = conditions[scriptActor.group][c[1]];
                // Kind 0 reads a variable; any other kind reads an option result.
                int value = condition[0] == 0 ? variables[condition[1]] : optionResults[condition[1]];
                // The condition only gates the next c[2] commands; the rest run either way.
                if (value != condition[2]) {
                    skipCount = c[2];
                }
                break;
        }
    }

    public static void draw(Graphics g) {
        GameCanvas.drawAll(g);
        GameScene.paintHud(g);
    }
}
