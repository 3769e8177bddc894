/*
 * A scene object that acts only when its kind is 0x6D. For that kind, loadStats sets up one extra
 * stat and a path index, and update calls followTarget every tick. paint draws from the block
 * loaded for spriteSet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Stage extends GameObject {

	public Stage() {

	}

	public void loadStats(short[] args) {
		super.loadStats(args);
		switch (kind) {
		case 0x6D: {
			extraStats = new short[1];
			pathIndex = args[15];
			extraStats[0] = 0;

		}
			break;

		default:
			break;
		}
	}

	public boolean update() {
		switch (kind) {
		case 0x6D:
			followTarget();
			break;
		default:
			break;
		}
		return true;
	}

	public void paint(Graphics g, int camX, int camY) {
		SceneData.blocks[spriteSet].drawFrame(g, frame, animState[0], camX, camY,
				hasFlag(1));
	}

	// Flies towards the player while it is active, otherwise follows its path;
	// on contact the carried amount is credited once.
	private void followTarget() {
		// Flag 64 marks the object as collected, so the credit happens once and onFinished waits
		// until the object is idle.
		if (hasFlag(64)) {
			if (isIdle()) {
				clearFlag(64);
				onFinished();
			}
		} else if (overlaps(GameCanvas.player)) {
			GameCanvas.levelScore += extraStats[0];
			GameCanvas.player.addProgress(extraStats[0]);
			setFrame((short) 2);
			ticks = -1;
			addFlag(64);
		} else {
			if (GameCanvas.player.active) {
				int dx = GameCanvas.player.x - x;
				int dy = GameCanvas.player.y - y;

				if (dx > 2 || dx < -2) {
					// Steps one sixteenth of the gap plus one; for example, dx=40 moves 3 and
					// dx=-40 moves -4, since the shift rounds down.
					x += dx > 0 ? (dx >> 4) + 1 : (dx >> 4) - 1;
				} else
					x = GameCanvas.player.x;

				// The vertical step also offsets by cameraStep and snaps to the player within 4
				// units.
				if (dy > 4 || dy < -4)
					y += dy > 0 ? ((dy + 15) >> 4) - GameCanvas.cameraStep + 1
							: (dy >> 4) + GameCanvas.cameraStep - 1;
				else
					y = GameCanvas.player.y;
			} else {
				if (advancePath(false)) {
					onFinished();
					return;
				}
			}
			updateHitBox();
		}
	}
}
