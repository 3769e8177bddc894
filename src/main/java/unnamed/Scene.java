/*
 * Holds one level. load reads the header and per-actor short arrays from scenes.bin at the level's
 * offset, then its string group and its map. init turns the actor records into GameCanvas objects,
 * choosing by type attributes: background and camera, target, one special actor, the player, or
 * ordinary objects. It then drops the records, so init works once per loaded Scene. drawBackground
 * needs the image loaded there.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scene {
	private short[][] actorData = null;
	public MapInfo map = null;
	public int flags;
	public short stringId;
	public int timeLimit;
	public short actorCount;
	public short enemyCount;
	public String[] strings;
	public byte weatherLayer = -1;
	public byte musicTrack = 0;
	public byte cameraActorId = 0;
	public static byte sceneId = 0;
	public short musicId;
	public byte targetIndex = 0;
	public byte selectedIndex = 0;
	public byte heroIndex = 0;
	public GameObject actor = null;
	public Image backgroundImage = null;
	private Image image = null;
	private short imageWidth = 0;
	private short imageHeight = 0;

	public void init() {
		createActors();
	}

	private void createActors() {
		if (actorCount > 120) {
			Log.info("对象数量超出:120");
		}
		// Leaves 15 empty slots beyond the scene's own actors.
		GameCanvas.objects = new GameObject[actorCount + 15];
		selectedIndex = -1;
		targetIndex = -1;
		for (short i = 0; i < actorCount; i++) {
			short objectType = actorData[i][0];
			// Field 15 names the background image; fields 16, 17 and 18 give camera step, music
			// track and camera actor.
			if (SceneData.hasAttr(objectType, 2)) {
				GameCanvas.cameraStep = actorData[i][16];
				image = GraphicsUtil.loadImage(String.valueOf(actorData[i][15]));
				imageWidth = (short) image.getWidth();
				imageHeight = (short) image.getHeight();
				// Subtraction binds before the shift, centring the image: a 480-pixel map and
				// 240-pixel image give 120.
				GameCanvas.cameraX = map.pixelWidth - imageWidth >> 1;
				musicTrack = (byte) actorData[i][17];
				cameraActorId = (byte) actorData[i][18];
				BackgroundEffects.enableLayer(weatherLayer);
			} else if (SceneData.hasAttr(objectType, 8)) {
				targetIndex = (byte) actorData[i][6];
			} else if (SceneData.hasAttr(objectType, 16)) {
				if (actor == null) {
					actor = GameCanvas.createObject(objectType);
					actor.loadStats(actorData[i]);
				}
			} else if ((actorData[i][2] & 2) != 2) {
				Log.info("produceActor():actorID=" + i + "'创建'标记为空");
			} else if (SceneData.tileKinds[objectType] == 0) {
				heroIndex = (byte) actorData[i][1];
				// Field 6 is replaced by the ship block for the player's current pose before the
				// stats load.
				actorData[i][6] = GameCanvas.shipBlockIds[GameCanvas.player.poseId];
				GameCanvas.player.loadStats(actorData[i]);
				GameCanvas.objects[i] = GameCanvas.player;
				GameCanvas.player.subtype = (short) heroIndex;
			} else {
				GameCanvas.objects[i] = GameCanvas.createObject(objectType);
				if (GameCanvas.objects[i] != null) {
					if (SceneData.hasAttr(objectType, 1)) {
						enemyCount++;
					}
					GameCanvas.objects[i].spawn(actorData[i]);
					Log.info("produceActor():actorID=" + i);
				} else {
					Log.info("produceActor(): failed!actorID=" + i);
				}
			}
		}
		actorData = null;
	}

	private static String[] loadStrings(int index) {
		String[] strings = null;
		DataInputStream dis = null;
		try {
			dis = SceneData.openResource("/bin/string.bin");
			int[] offsets = new int[dis.readShort() + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = dis.readInt();
			}
			if (index >= 0) {
				// Offsets count from the end of the offset table; a negative index reads the first
				// group.
				dis.skip(offsets[index]);
			}
			strings = new String[dis.readShort()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = dis.readUTF();
			}
			dis.close();
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strings;
	}

	public static Scene load(byte sceneId) {
		DataInputStream dis = null;
		Scene scene = null;
		try {
			dis = SceneData.openResource("/bin/scenes.bin");
			scene = new Scene();
			dis.skip(SceneData.levelOffsets[sceneId]);
			scene.stringId = dis.readShort();
			scene.timeLimit = dis.readShort();
			scene.flags = dis.readInt();
			scene.musicId = dis.readShort();
			scene.actorCount = dis.readShort();
			int[] offsets = new int[scene.actorCount + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = dis.readInt();
			}
			scene.actorData = new short[scene.actorCount][];
			for (int i = 0; i < scene.actorData.length; i++) {
				// The byte span is halved into shorts: offsets 40 and 80 give 20 shorts.
				scene.actorData[i] = new short[offsets[i + 1] - offsets[i] >> 1];
				for (int j = 0; j < scene.actorData[i].length; j++) {
					scene.actorData[i][j] = dis.readShort();
				}
			}
			dis.close();
			scene.strings = loadStrings(scene.stringId);
			scene.map = MapInfo.load(sceneId);
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
			dis = null;
		}
		return scene;
	}

	public void drawBackground(Graphics g) {
		int y = 0;
		// The modulo is made non-negative so tiles scroll either way. With height 100 and cameraY
		// -30, bias is 70 and tiles land at -70, 30, 130 and 230. A height of 0 throws.
		int bias = GameCanvas.cameraY % imageHeight;
		if (bias < 0) {
			bias += imageHeight;
		}
		for (y = 0; y <= 320 + bias; y += imageHeight) {
			// Anchor 17 is HCENTER|TOP, centring each tile on x 120.
			g.drawImage(image, 120, y - bias, 17);
		}
	}

	public boolean hasFlag(byte flag) {
		return (flags & flag) != 0;
	}

	public void release() {
		image = null;
		actor = null;
		// map must still be loaded, so release runs once.
		map.unload();
		map = null;
		strings = null;
		actorData = null;
		BackgroundEffects.disableLayer(weatherLayer);
		backgroundImage = null;
	}
}
