package unnamed;

import javax.microedition.lcdui.Graphics;

public class Stage extends GameObject {

	public Stage() {

	}

	public void loadStats(short[] args) {
		super.loadStats(args);
		switch (sheet) {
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
		switch (sheet) {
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
		if (hasFlag(64)) {
			if (isIdle()) {
				clearFlag(64);
				onFinished();
			}
		} else if (overlaps(GameCanvas.player)) {
			GameCanvas.bonusValue += extraStats[0];
			GameCanvas.player.addProgress(extraStats[0]);
			setFrame((short) 2);
			ticks = -1;
			addFlag(64);
		} else {
			if (GameCanvas.player.active) {
				int delta = GameCanvas.player.x - x;
				int deltaB = GameCanvas.player.y - y;

				if (delta > 2 || delta < -2) {
					x += delta > 0 ? (delta >> 4) + 1 : (delta >> 4) - 1;
				} else
					x = GameCanvas.player.x;

				if (deltaB > 4 || deltaB < -4)
					y += deltaB > 0 ? ((deltaB + 15) >> 4) - GameCanvas.cameraStep + 1
							: (deltaB >> 4) + GameCanvas.cameraStep - 1;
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
