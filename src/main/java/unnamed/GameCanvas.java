/*
 * Runs a fixed 240x320 MIDP game: a dedicated thread ticks roughly every 40 ms, polls keys and
 * repaints, and paint dispatches on the numeric gameState to an update-then-draw pair for that
 * state. changeState is the single switch point: it runs the old state's exit hook, then the new
 * state's entry hook, then records both states and resets stateTicks. Scene loading runs on a
 * second thread that advances loadProgress from 0 to 100 while the paint thread polls it, after
 * which runTransition places the player and camera and enters gameplay. Gameplay shares static
 * tables: objects indexed by id, nearIds for updates, drawList for painting, 120 sprite slots and
 * three screen effects.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
	public static MIDlet midlet;
	/**
	 * Minimum milliseconds per frame in run; 40 caps the loop at 25 frames per second.
	 */
	public static byte frameIntervalMs = 40;
	/**
	 * One animation-state pair per dialog icon position; its five rows are why drawIcon ignores
	 * idxY of 5 or more.
	 */
	public static byte[][] iconFrames = new byte[5][2];
	private static byte[] keyBuffer = new byte[2];
	public static boolean running;
	/**
	 * Frames since the last changeState; paint increments it before drawing, so the first drawn
	 * frame of a state sees 1.
	 */
	public static int stateTicks;
	/**
	 * State active before the last changeState; updateResult and updateActivationConfirm jump back
	 * to it.
	 */
	public static byte previousGameState;
	public static byte gameState;
	public static byte previousScene;
	/**
	 * Scene id being loaded or played; loadStep uses it to index SceneData.levelLinks, so it must
	 * be a valid level index when state 2 starts.
	 */
	public static byte sceneParam;
	public static Scene currentScene = null;
	public static GameCanvas instance = null;
	public static ActivationScreen activation = null;
	public static long lastFrameTime = 0L;
	public static Graphics screenGraphics = null;
	public static boolean paused = false;
	private static int entryX;
	private static int entryY;
	private static byte entryWidth;
	public static Image logoImage1;
	public static Image logoImage2;
	public static Image logoImage3;
	public static Image currentImage;
	public static byte selectedOption = 0;
	public static short[] helpRect = new short[4];
	public static final String[] mainMenuItems = { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
			"QQ\u6e38\u620f\u4e2d\u5fc3", null, null, "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };
	public static byte menuSelection = 0;
	/**
	 * Main menu sub-page: -1 is the item carousel, -2 plays the opening animation, and 2, 5, 6, 7
	 * and 8 are the pages updateMenu and drawMenu handle.
	 */
	public static byte menuState = -1;
	public static boolean soundOn = false;
	private static final String[] musicOptions = { "\u97f3\u4e50\u5f00\u542f", "\u97f3\u4e50\u5173\u95ed" };
	private static byte[][] menuAnimStates = null;
	/**
	 * 0 when idle, 1 after moving right, 2 after moving left; drawMenu uses it to pick the button
	 * animation and moveMenuCursor ignores input until it returns to 0.
	 */
	public static byte buttonPhase = 0;
	public static short fadeAlpha = 255;
	/**
	 * Target of a battle transition: drawBattleTransition hands nextScene, nextX, nextY and
	 * nextWidth to enterBattle on its eighth frame.
	 */
	public static byte nextScene;
	public static short nextX;
	public static short nextY;
	public static byte nextWidth;
	/**
	 * How runTransition prepares a freshly loaded scene: 0 clears game-wide variables, 1 clears
	 * scene variables, 2 also moves the player to entryX, entryY.
	 */
	public static byte entryMode;
	public static boolean battleMode = false;
	public static AniPlayer aniPlayer = AniPlayer.create((byte) 50);
	public static short dialogMode;
	public static short actorIndex;
	public static short dialogPanel;
	public static short portraitId;
	public static short textIndex;
	public static GameObject dialogActor;
	private static String dialogText;
	private static int signCount;
	/**
	 * Flat triples of character index, kind and argument for the current dialog text; signCount is
	 * its length divided by 3.
	 */
	private static short[] dialogSigns;
	private static int textColor;
	private static int savedColor;
	/**
	 * textStart and textEnd bound the page of text being shown; drawDialogText lowers textEnd to
	 * the first character that did not fit.
	 */
	private static int textStart;
	private static int textEnd;
	public static short[] textRect;
	/**
	 * Cap on icons processed per dialog page; only the first five also draw, because drawIcon
	 * skips indexes of 5 and above.
	 */
	public static byte maxIconCount = 18;
	/**
	 * Frames a fully typed dialog page has been held; updateDialog moves on at 20.
	 */
	public static short idleTicks = 0;
	public static short charsShown = 0;
	public static boolean textDone = false;
	/**
	 * Written by the loader thread and read by the paint thread; 100 or more means loading
	 * finished.
	 */
	private static short loadProgress;
	/**
	 * Vertical scroll per gameplay frame, added to cameraY by advanceCamera.
	 */
	public static int cameraStep;
	public static int cameraX;
	public static int cameraY;
	public static int viewMid;
	public static int viewBottom;
	/**
	 * Visible area as left, top, right, bottom in world coordinates, not as width and height.
	 */
	public static int[] viewRect = new int[4];
	/**
	 * viewRect grown by half a screen on every side: 120 horizontally and 160 vertically.
	 */
	public static int[] worldRect = new int[4];
	public static boolean dialogActive = false;
	public static short[] hudBounds = new short[4];
	public static GameObject cameraActor;
	/**
	 * Position in nearIds at which updateObjects continues after an object update changed the
	 * state; -1 means start from the front.
	 */
	private static int resumeIndex = -1;
	public static boolean dirtyFlag = false;
	public static Player2 player;
	public static byte shipIndex;
	public static byte wingmanIndex;
	/**
	 * Sprite block per selectable ship, indexed by shipIndex; these blocks are preloaded and kept
	 * through every scene release.
	 */
	public static final byte[] shipBlockIds = { 9, 10, 11 };
	public static final byte[] roleOrder = { 1, 2, 0 };
	public static short lastCreatedId;
	public static GameObject[] objects;
	public static short objectCount;
	/**
	 * Ids of objects to update this frame, rebuilt by updateObjectsNear; entries past 80 are
	 * dropped with a debug log.
	 */
	public static short[] nearIds = new short[80];
	public static byte drawCount;
	/**
	 * Ids of objects to paint this frame, kept in descending ownerId order by addDrawObject;
	 * capacity 30.
	 */
	public static short[] drawList = new short[30];
	public static Sprite[] spriteSlots = new Sprite[120];
	/**
	 * Up to three active screen effects; element 0 of each array is the effect kind and the
	 * meaning of the rest depends on that kind.
	 */
	private static int[][] effects = new int[3][];
	/**
	 * Set when a fade-out effect reaches full black; drawEffects then blacks the screen every
	 * frame until a fade-in effect clears it.
	 */
	public static boolean fadeDone = false;
	public static String messageText = null;
	/**
	 * -1 means no message, 0 a timed banner drawn over gameplay, 1 a notice closed by any key, 2 a
	 * confirm or cancel question.
	 */
	public static byte messageState = -1;
	public static byte messageResult = -1;
	private static byte messageTimer = 0;
	public static short[] panelRect = new short[4];
	public static byte messageKind = -1;
	public static String[] menuLabels = null;
	private static String optionTitle;
	public static String[] optionLabels;
	public static byte optionSet;
	public static int optionCursor;
	public static boolean checkDone = false;
	public static boolean extraFlag = false;
	/**
	 * shownKills and shownDamage are the animated counters on the result screen; they climb
	 * towards kills and damageTaken.
	 */
	public static short shownKills = 0;
	public static short shownDamage = 0;
	public static short totalEnemies = 0;
	public static short kills = 0;
	public static short damageTaken = 0;
	public static short levelScore = 0;
	public static short levelBonus = 0;
	public static short rankScore;

	/**
	 * Draws an icon with its centre offset 8 pixels right and down from posX, posY, so callers
	 * pass the top-left of a 16-pixel cell; idxY selects which stored animation state advances.
	 */
	public static final void drawIcon(Graphics g, short spriteId, short posX, short posY, byte idxY) {
		if (idxY < 5) {
			SceneData.blocks[SceneData.dialogIconBlockId].drawFrame(g, spriteId, iconFrames[idxY], (short) (posX + 8),
					(short) (posY + 8), false);
		}
	}

	/**
	 * Negative ids are logged and nothing is drawn; other ids are drawn from frame 0 of the text
	 * icon block without the 8-pixel offset drawIcon adds.
	 */
	public static final void drawPublicIcon(Graphics g, int spriteId, short posX, short posY) {
		if (spriteId < 0) {
			Log.error("drawPublicIcon() iconId < 0");
		} else {
			SceneData.blocks[SceneData.textIconBlockId].drawFrame(g, spriteId, 0, posX, posY, false);
		}
	}

	/**
	 * Loads the blocks that unloadScene(false) and loadSceneAssets always mark as kept, so they
	 * stay resident for the whole run.
	 */
	private static void preloadBlocks() {
		SceneData.loadBlock(SceneData.dialogIconBlockId);
		SceneData.loadBlock(SceneData.portraitBlockId);
		SceneData.loadBlock(SceneData.textIconBlockId);
		SceneData.loadBlock(SceneData.effectBlockId);

		for (byte i = 0; i < GameCanvas.shipBlockIds.length; i++) {
			SceneData.loadBlock(GameCanvas.shipBlockIds[i]);
		}
	}

	/**
	 * Game data, tables and saves are loaded before changeState(0) enters the logo state; the
	 * render thread is started after the MIDlet reference is stored, since exitApp needs it to end
	 * the application.
	 */
	public GameCanvas(MIDlet midlet) {
		gameState = -1;
		previousGameState = -1;
		SceneData.loadConfig();
		GameData.loadGameData();
		Registry.resetAll();
		Registry.loadTables();
		GameScene.loadResources();
		initLoaders();
		ResourceLoader.loadAll();
		SaveManager.init();
		// gameState is -1 here, so changeState runs no exit hook and only loadLogos.
		changeState((byte) 0);
		setFullScreenMode(true);
		TextRenderer.init();
		new Prompt();
		SoundPlayer.createInstance();
		GameCanvas.midlet = midlet;
		preloadBlocks();
		new Thread(this).start();
		instance = this;
		activation = new ActivationScreen(240, 320);
		activation.setKeys(1, 2, 6, 7);
		activation.configure(true, false, true, midlet);
		activation.showBuyPrompt();
		activation.patchStoreLabel(mainMenuItems, 2);
	}

	/**
	 * Each frame polls keys and paints synchronously, then yields in a busy wait until 40 ms have
	 * passed since the frame began; a frame that already took longer starts the next one at once.
	 */
	public void run() {
		long startTime;
		running = true;
		lastFrameTime = System.currentTimeMillis();

		while (running) {
			startTime = System.currentTimeMillis();
			KeyState.poll();
			repaint();
			serviceRepaints();
			while (startTime + (long) frameIntervalMs > System.currentTimeMillis()) {
				Thread.yield();
			}
			lastFrameTime = startTime;
		}

		// With keepBase true unloadScene marks no block as kept, so every block and map is
		// released before the MIDlet is destroyed.
		if (!running) {
			unloadScene(true);
			exitApp();
		}
	}

	private static void initLoaders() {
		GraphicsUtil.loadDigitImages();
		GraphicsUtil.reset();
	}

	/**
	 * While paused only the pause screen draws and only the resume key is checked; a message with
	 * state above 0 replaces the whole frame and leaves stateTicks unchanged, so timed states
	 * stand still under it.
	 */
	public void paint(Graphics g) {
		if (paused == true) {
			drawPauseScreen(g);
			resumeGame();
		} else {
			if (messageState > 0) {
				drawMessage(g);
				return;
			}

			stateTicks++;
			drawCurrentState(g);
		}
	}

	/**
	 * Each case re-checks gameState after its update, because an update may call changeState and
	 * the new state's entry hook has already replaced the data the old draw would use.
	 */
	private void drawCurrentState(Graphics g) {
		if (screenGraphics == null) {
			screenGraphics = g;
		}

		try {
			switch (gameState) {
				case 0:
					updateLogo();
					if (gameState == 0) {
						drawLogo(g);
					}
					break;
				case 1:
					updateMenu();
					if (gameState == 1) {
						drawMenu(g);
					}
					break;
				case 2:
					updateLoading();
					if (gameState == 2) {
						drawLoading(g);
					}
					break;
				case 3:
					updateGameplay();
					if (gameState == 3) {
						drawGameplay(g);
						if (messageState == 0) {
							drawMessage(g);
						}
					}
					break;
				case 4:
					updateResult();
					if (gameState == 4) {
						drawResult(g);
					}
					break;
				case 6:
					updateGameClear();
					if (gameState == 6) {
						drawGameClear(g);
					}
					break;
				case 8:
					Registry.update();
					if (gameState == 8) {
						Registry.draw(g);
					}
					break;
				case 9:
					updateDialog();
					if (gameState == 9) {
						drawDialog(g);
					}
					break;
				case 11:
					GameScene.update();
					if (gameState == 11) {
						GameScene.paint(g);
					}
					break;
				case 12:
					updateBattleTransition();
					if (gameState == 12) {
						drawBattleTransition(g);
					}
					break;
				case 13:
					updateOptionMenu();
					if (gameState == 13) {
						drawOptionMenu(g);
					}
					break;
				case 14:
					updateMusicQuestion();
					if (gameState == 14) {
						drawMusicQuestion(g);
					}
					break;
				case 15:
					Prompt.handleKey();
					if (gameState == 15) {
						Prompt.renderPrompt(g, 0, 0);
					}
					break;
				case 16:
					updateIntro();
					if (gameState == 16) {
						drawIntro(g);
					}
					break;
				case 20:
					updateSplash();
					if (gameState == 20) {
						activation.paint(g);
					}
					break;
				case 21:
					updateActivationConfirm();
					if (gameState == 21) {
						activation.paintConfirm(g);
					}
					break;
				case 22:
					updateExitConfirm();
					if (gameState == 22) {
						activation.paintExit(g);
					}
					break;
				case 98:
					updateVisitConfirm();
					if (gameState == 98) {
						drawVisitConfirm(g);
					}
					break;
				case 99:
					updateGameOverInput();
					if (gameState == 99) {
						drawGameOver(g);
					}
					break;
				default:
					Log.error("undefined game state: gameState=" + gameState);
					break;
			}
		} catch (Exception e) {
			g.setColor(0xFFFF00);
			e.printStackTrace();
		}
	}

	private void drawVisitConfirm(Graphics g) {
		drawFillBackground(g, 0);
		TextRenderer.paintText(g, "\u662f\u5426\u8bbf\u95eeQQ\u6e38\u620f\u4e2d\u5fc3", 60, 150, 36, 0xFFFFFF);
		TextRenderer.paintText(g, "\u662f", 5, 310, 36, 0xFFFFFF);
		TextRenderer.paintText(g, "\u5426", 220, 310, 36, 0xFFFFFF);
	}

	/**
	 * Key 20608 issues a platform request and stays on this screen; key 8192 returns to the main
	 * menu.
	 */
	private void updateVisitConfirm() {
		if (KeyState.isPressed(20608)) {
			KeyState.reset();
			try {
				CMIDlet.midlet.platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=");
				Thread.sleep(100L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (KeyState.isPressed(8192)) {
			KeyState.reset();
			changeState((byte) 1);
		}
	}

	/**
	 * Only key 8192 leaves the game-over screen, going to the main menu.
	 */
	private static void updateGameOverInput() {
		if (KeyState.isPressed(8192)) {
			KeyState.reset();
			changeState((byte) 1);
		}
	}

	private static void drawGameOver(Graphics g) {
		drawFillBackground(g, 0);
		TextRenderer.paintText(g, "\u60a8\u5df2\u7ecf\u88ab\u51fb\u843d!", 120, 160, 17, 0xFFFFFF);
		TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
	}

	public static void drawPauseScreen(Graphics g) {
		drawFillBackground(g, 0);
		TextRenderer.paintText(g, "\u6e38\u620f\u6682\u505c\u4e2d..", 120, 160, 17, 0xFFFFFF);
		TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
	}

	/**
	 * Only key 8192 unpauses; music resumes before the flag clears and keys reset so the press
	 * does not carry into the resumed state.
	 */
	public void resumeGame() {
		if (KeyState.isPressed(8192)) {
			resumeAudio();
			GameCanvas.paused = false;
			KeyState.reset();
		}
	}

	/**
	 * States 15 and 21 are not paused when the canvas is hidden; keys always reset so a key held
	 * when focus was lost does not stay down.
	 */
	public void hideNotify() {
		if (running && gameState != 15 && gameState != 21) {
			GameCanvas.paused = true;
			pauseAudio();
		}
		KeyState.reset();
	}

	/**
	 * Raw key codes also go to Prompt in state 15 and to the activation screen in states 20 to 22
	 * unless paused; every press is folded into the KeyState.active bit mask and that mask is
	 * queued.
	 */
	public void keyPressed(int keyCode) {
		if (gameState == 15) {
			Prompt.setKeyCode(keyCode);
		}

		if (!GameCanvas.paused && (gameState == 22 || gameState == 20 || gameState == 21)) {
			activation.setPendingKey(keyCode);
		}

		// Math.abs maps negative device key codes to positive ones before the mask lookup.
		int keyMask = KeyState.keyToMask(Math.abs(keyCode));
		KeyState.active |= keyMask;
		KeyState.enqueue(KeyState.active);
	}

	/**
	 * Clears only the released key's bit, so other keys still held stay set in the queued mask.
	 */
	public void keyReleased(int keyCode) {
		int absKey = Math.abs(keyCode);
		KeyState.active &= ~KeyState.keyToMask(absKey);
		KeyState.enqueue(KeyState.active);
	}

	/**
	 * Turns taps into synthetic key masks by screen region so touch reuses the key handling of
	 * each state; pause and open messages take precedence over the state's own regions.
	 */
	public void pointerPressed(int x, int y) {
		if (GameCanvas.paused) {
			if (y > 300 && x > 210) {
				KeyState.press(8192);
			}
		} else if (GameCanvas.messageState > 0) {
			// In a state 1 message any tap counts as 20608; in state 2 only the bottom 20 pixels
			// of the panel count, e.g. panelRect y 130 and height 60 gives taps at y 171 to 189.
			if (GameCanvas.messageState == 1) {
				KeyState.press(20608);
			} else if (y > GameCanvas.panelRect[1] + GameCanvas.panelRect[3] - 20
					&& y < GameCanvas.panelRect[1] + GameCanvas.panelRect[3]) {
				if (x < 30) {
					KeyState.press(4096);
				} else if (x > 210) {
					KeyState.press(8192);
				}
			}
		} else {
			switch (gameState) {
				case 1:
					switch (menuState) {
						case -1:
							// Carousel band y 245 to 280: x above 160 presses 8, below 80 presses
							// 4, between 90 and 150 confirms; the gaps at 80 to 90 and 150 to 160
							// do nothing.
							if (y <= 280 && y >= 245) {
								if (x > 160) {
									KeyState.press(8);
								} else if (x < 80) {
									KeyState.press(4);
								} else if (x > 90 && x < 150) {
									KeyState.press(20608);
								}
							}
							break;
						case 0:
						case 1:
						case 3:
						case 4:
						default:
							break;
						case 2:
						case 8:
							if (y > 300) {
								if (x < 30) {
									KeyState.press(4096);
								} else if (x > 210) {
									KeyState.press(8192);
								}
							}
							break;
						case 5:
							// A tap on the row already selected confirms with 16512, a tap on the
							// other row moves the cursor; y exactly 182 falls in neither range.
							if (y > 160 && y < 182) {
								if (GameCanvas.selectedOption == 0) {
									KeyState.press(16512);
								} else {
									KeyState.press(1);
								}
							} else if (y > 182 && y < 364) {
								if (GameCanvas.selectedOption == 1) {
									KeyState.press(16512);
								} else {
									KeyState.press(2);
								}
							}
							break;
						case 6:
						case 7:
							if (y > 250 && y < 270) {
								if (x > 30 && x < 70) {
									KeyState.press(4);
								} else if (x > 170 && x < 210) {
									KeyState.press(8);
								}
							} else if (y > 300) {
								if (x < 30) {
									KeyState.press(4096);
								} else if (x > 210) {
									KeyState.press(8192);
								}
							}
							break;
					}
					break;
				case 2:
				default:
					break;
				case 3:
					// Gameplay taps: a top strip under y 45 and a bottom strip over y 300 act as
					// buttons, and any other tap steers the player towards the point.
					if (y < 45) {
						if (x < 60) {
							KeyState.press(128);
						} else if (x > 180) {
							KeyState.press(16);
						}
					} else if (y > 300) {
						if (x < 45) {
							KeyState.press(4096);
						} else if (x > 195) {
							KeyState.press(8192);
						} else if (x > 85 && x < 155) {
							KeyState.press(2048);
						}
					} else {
						player.updateDirection(x, y);
					}
					break;
				case 4:
					KeyState.press(20608);
					break;
				case 6:
				case 14:
				case 16:
					if (y > 300) {
						if (x < 30)
							KeyState.press(4096);
						else if (x > 210)
							KeyState.press(8192);
					}
					break;
				case 9:
					player.updateDirection(x, y);
					break;
				case 11:
					GameScene.pointerPressed(x, y);
					break;
				case 20:
				case 22:
					activation.handleTouchBottom(x, y);
					break;
				case 21:
					activation.handleTouchPanel(x, y);
					break;
			}
		}
	}

	/**
	 * Lifting the pointer clears the whole KeyState, not only the mask the tap pressed.
	 */
	public void pointerReleased(int x, int y) {
		KeyState.reset();
	}

	/**
	 * rect is x, y, width, height and both edges are inclusive, e.g. {10, 20, 5, 5} accepts x 10
	 * to 15 and y 20 to 25.
	 */
	public static boolean pointInRect(int x, int y, short[] rect) {
		return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3];
	}

	/**
	 * A new game builds a fresh player; entryMode 0 makes runTransition clear game-wide variables
	 * once loading ends.
	 */
	public static void startLevel(byte param) {
		player = createPlayer();
		entryMode = 0;
		enterScene(param);
	}

	/**
	 * shipIndex picks both the pose and the sprite block, so it must be 0 to 2 to index
	 * shipBlockIds; the wingman's type comes from wingmanIndex.
	 */
	public static Player2 createPlayer() {
		Player2 p = new Player2();
		p.poseId = shipIndex;
		p.spawn(new short[15]);
		p.wingman = new Controller(p);
		p.wingman.setType(wingmanIndex);
		p.spriteSet = shipBlockIds[shipIndex];
		return p;
	}

	/**
	 * Called from runTransition on each scene entry. A scene with flag 1 saves and resets the
	 * score; enemies are added to totalEnemies so the kill percentage covers every scene since the
	 * last reset. The health bars refresh, the player takes damage equal to hitPoints[1], then
	 * initPlayer runs.
	 */
	public static void syncRound() {
		if (currentScene.hasFlag((byte) 1)) {
			SaveManager.save("PRMS_ROL", 1);
			resetScore();
			player.active = false;
		}
		totalEnemies += currentScene.enemyCount;
		GameScene.updateBars(player, (byte) 1);
		GameScene.updateBars(player, (byte) 0);
		player.damage(player.hitPoints[1]);
		player.initPlayer();
	}

	/**
	 * Continues a saved game: the save is loaded before the loading state starts, and entryMode 1
	 * keeps game-wide variables while clearing scene ones.
	 */
	public static void requestScene(byte sceneId) {
		sceneParam = sceneId;
		SaveManager.load("PRMS_ROL", 1);
		entryMode = 1;
		changeState((byte) 2);
	}

	/**
	 * Stores the entry point for runTransition, which applies entryX and entryY once the scene has
	 * loaded.
	 */
	public static void enterBattle(byte scene, int x, int y, byte width, boolean flag) {
		entryX = x;
		entryY = y;
		entryWidth = width;
		entryMode = 2;
		enterScene(scene);
	}

	/**
	 * Runs on the paint thread once loadProgress reaches 100. The camera follows the scene's own
	 * camera actor when it exists, otherwise the player. The near list is built before state 3 so
	 * the first gameplay frame has objects to update and draw.
	 */
	public static void runTransition() {
		switch (entryMode) {
			case 0:
				clearGameVariables();
				break;
			case 1:
				clearSceneVariables();
				break;
			case 2:
				player.setPosition((short) entryX, (short) entryY);
				clearSceneVariables();
				break;
		}

		if (currentScene.cameraActorId >= 0 && objects[currentScene.cameraActorId] != null) {
			setCameraActor(objects[currentScene.cameraActorId]);
		} else {
			setCameraActor(player);
		}

		clearEffects();
		clearSpriteSlots();
		aniPlayer.clear();
		resumeAudio();
		KeyState.reset();
		syncRound();
		updateObjectsNear();
		player.hitPoints[5] = 9;
		changeState((byte) 3);
	}

	/**
	 * Variables with mode 0 survive a new game; every other mode resets here, and
	 * clearSceneVariables resets only mode 2, so mode 1 values persist across scenes of one game.
	 */
	public static void clearGameVariables() {
		for (int i = 0; i < Registry.variables.length; i++) {
			if (Registry.variableModes[i] != 0) {
				Registry.variables[i] = 0;
			}
		}

		for (int i = 0; i < ActorDef.defs.length; i++) {
			if (ActorDef.defs[i] != null) {
				ActorDef.defs[i].typeId = 0;
			}
		}
	}

	public static void clearSceneVariables() {
		for (int i = 0; i < Registry.variables.length; i++) {
			if (Registry.variableModes[i] == 2) {
				Registry.variables[i] = 0;
			}
		}
	}

	/**
	 * previousScene keeps the scene being left before sceneParam takes the new id and loading
	 * begins.
	 */
	private static void enterScene(byte param) {
		previousScene = sceneParam;
		sceneParam = param;
		changeState((byte) 2);
	}

	/**
	 * Always fills the full 240x320 screen regardless of any clip.
	 */
	public static void drawFillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Paint order runs back to front: scene background, objects, sprites, screen effects,
	 * background layers, then the shared animation player.
	 */
	public static void drawAll(Graphics g) {
		currentScene.drawBackground(g);
		drawObjects(g);
		drawSprites(g);
		drawEffects(g);
		BackgroundEffects.drawLayers(g);
		aniPlayer.draw(g);
	}

	/**
	 * Releases the scene, every block except the kept set, the maps only released blocks used, the
	 * object table and script tables. With keepBase false the kept set is block 1 and the shared
	 * dialog, portrait, text icon, effect and ship blocks; with true nothing is kept.
	 */
	public static void unloadScene(boolean keepBase) {
		cameraActor = null;

		if (currentScene != null) {
			currentScene.release();
			currentScene = null;
		}

		// One bit per block, 64 per long: block 70 lives in word 1 at bit 6.
		long[] usedFlags = new long[(SceneData.blockCount / 64) + 1];

		if (!keepBase) {
			// 2L is bit 1 of word 0, which keeps block 1.
			usedFlags[0] |= 2L;
			usedFlags[SceneData.dialogIconBlockId / 64] |= 1L << (SceneData.dialogIconBlockId % 64);
			usedFlags[SceneData.portraitBlockId / 64] |= 1L << (SceneData.portraitBlockId % 64);
			usedFlags[SceneData.textIconBlockId / 64] |= 1L << (SceneData.textIconBlockId % 64);
			usedFlags[SceneData.effectBlockId / 64] |= 1L << (SceneData.effectBlockId % 64);

			for (byte i = 0; i < shipBlockIds.length; i++) {
				usedFlags[shipBlockIds[i] / 64] |= 1L << (shipBlockIds[i] % 64);
			}
		}

		releaseUnused(usedFlags);

		if (objects != null) {
			for (int i = objects.length - 1; i >= 0; i--) {
				objects[i] = null;
			}
			objects = null;
		}

		Registry.conditions = null;
		Registry.commands = null;
		Registry.dialogTexts = null;

		if (currentScene != null) {
			currentScene.strings = null;
		}

		clearSpriteSlots();
		aniPlayer.clear();
	}

	/**
	 * MapInfo.onStop runs before the MIDlet reports itself destroyed.
	 */
	public static void exitApp() {
		MapInfo.onStop();
		midlet.notifyDestroyed();
	}

	/**
	 * Resets stateTicks, runs the exit hook of the current state, then the entry hook of the new
	 * one, and only then updates gameState, so entry hooks still see the old state.
	 */
	public static void changeState(byte newState) {
		stateTicks = 0;

		switch (gameState) {
			case 0:
				clearLogos();
				break;
			case 1:
				exitMenu();
				break;
			case 2:
				exitLoad();
				break;
			case 3:
				// Moving from states 3, 8 or 11 into 15 skips their exit hook so that state can be
				// returned to without losing its data.
				if (newState != 15) {
					exitGameplay();
				}
				break;
			case 4:
				exitResult();
				break;
			case 6:
				exitGameClear();
				break;
			case 8:
				if (newState != 15) {
					Registry.leave();
				}
				break;
			case 9:
				exitDialog();
				break;
			case 11:
				if (newState != 15) {
					exitCellMenu();
				}
				break;
			case 12:
				exitBattleTransition();
				break;
			case 13:
				exitOptionMenu();
				break;
			case 14:
				clearImage();
				break;
			case 16:
				exitStory();
				break;
		}

		switch (newState) {
			case 0:
				loadLogos();
				break;
			case 1:
				enterMenu();
				break;
			case 2:
				startLoading();
				break;
			case 3:
				enterGameplay();
				break;
			case 4:
				computeResult();
				break;
			case 6:
				enterGameClear();
				break;
			case 8:
				Registry.enter();
				break;
			case 9:
				enterDialog();
				break;
			case 11:
				enterCellMenu();
				break;
			case 12:
				resetTicks();
				break;
			case 13:
				enterOptionMenu();
				break;
			case 14:
				loadMusicImage();
				break;
			case 16:
				loadStory();
				break;
		}

		previousGameState = gameState;
		gameState = newState;
	}

	private static void loadLogos() {
		logoImage1 = GraphicsUtil.loadImage("logo1");
		logoImage2 = GraphicsUtil.loadImage("logo2");
	}

	private static void clearLogos() {
		GameCanvas.logoImage1 = null;
		GameCanvas.logoImage2 = null;
		GameCanvas.logoImage3 = null;
		GameCanvas.currentImage = null;
	}

	/**
	 * Shows logo 1 for ticks 0 to 29, logo 2 to 59 and logo 3 to 89, each only if loaded; a
	 * missing logo falls through to the next, so with logoImage3 null the sequence leaves at tick
	 * 60 for state 20.
	 */
	private static void updateLogo() {
		if (stateTicks < 30 && logoImage1 != null) {
			currentImage = logoImage1;
		} else if (stateTicks < 60 && logoImage2 != null) {
			currentImage = logoImage2;
		} else if (stateTicks < 90 && logoImage3 != null) {
			currentImage = logoImage3;
		} else {
			changeState((byte) 20);
			menuState = -1;
		}
	}

	private static void drawLogo(Graphics g) {
		drawFillBackground(g, 0xFFFFFF);

		if (currentImage != null) {
			// Anchor 3 is HCENTER plus VCENTER, so the image is centred on the screen.
			g.drawImage(currentImage, 120, 160, 3);
		}
	}

	private static void loadMusicImage() {
		currentImage = GraphicsUtil.loadImage("music");
	}

	private static void clearImage() {
		currentImage = null;
	}

	/**
	 * Key 4096 turns sound on and starts track 0, key 8192 turns it off with volume 0; both
	 * continue to the main menu.
	 */
	private static void updateMusicQuestion() {
		if (KeyState.isPressed(4096)) {
			SoundPlayer.playing = true;
			SoundPlayer.playSound(0);
			changeState((byte) 1);
		} else if (KeyState.isPressed(8192)) {
			SoundPlayer.playing = false;
			SoundPlayer.volume = 0;
			changeState((byte) 1);
		}
	}

	private static void drawMusicQuestion(Graphics g) {
		drawFillBackground(g, 0);

		if (currentImage != null) {
			// Four crops of one sheet: a 43x43 image centred, an 85x15 strip below it, and two
			// 15x15 glyphs anchored to the bottom-left and bottom-right corners.
			g.drawRegion(currentImage, 0, 0, 43, 43, 0, 120, 160, 3);
			g.drawRegion(currentImage, 0, 43, 85, 15, 0, 120, 190, 3);
			g.drawRegion(currentImage, 43, 27, 15, 15, 0, 0, 320, 36);
			g.drawRegion(currentImage, 58, 27, 15, 15, 0, 240, 320, 40);
		}
	}

	/**
	 * Records the track on the current scene as well; currentScene must be loaded.
	 */
	public static void playMusic(byte value) {
		SoundPlayer.playSound(value);
		currentScene.musicTrack = value;
	}

	public static void pauseAudio() {
		SoundPlayer.pauseMusic();
	}

	public static void resumeAudio() {
		SoundPlayer.resumeMusic();
	}

	/**
	 * Releases the last scene but keeps the shared blocks, preselects item 1 when a save is
	 * loaded, and loads menu block 0 with one animation-state pair per animation it holds.
	 */
	private static void enterMenu() {
		sceneParam = -1;
		previousScene = -1;
		KeyState.reset();
		unloadScene(false);
		menuSelection = SaveManager.loaded ? (byte) 1 : (byte) 0;
		SceneData.loadBlock((short) 0);
		menuAnimStates = new byte[SceneData.blocks[0].animationCount][2];
	}

	private static void exitMenu() {
		GameCanvas.currentImage = null;
		GameCanvas.menuAnimStates = null;
		GameCanvas.menuState = -1;
	}

	/**
	 * Each sub-page reads keys only for itself; key 8192 returns every sub-page to the carousel.
	 */
	private static void updateMenu() {
		switch (menuState) {
			case -1:
				if (KeyState.isPressed(20608)) {
					selectMenuItem();
				} else {
					moveMenuCursor();
				}
				break;
			case 2:
				if (KeyState.isPressed(20608)) {
					changeState((byte) 98);
				} else if (KeyState.isPressed(8192)) {
					menuState = -1;
				}
				break;
			case 5:
				if (KeyState.isPressed(8192)) {
					menuState = -1;
				} else if (KeyState.isPressed(2)) {
					GameCanvas.selectedOption = 1;
				} else if (KeyState.isPressed(1)) {
					GameCanvas.selectedOption = 0;
				} else if (KeyState.isPressed(20608)) {
					menuState = -1;
					switch (GameCanvas.selectedOption) {
						case 0:
							if (!SoundPlayer.playing) {
								SoundPlayer.setVolume((byte) 40);
							}
							break;
						case 1:
							if (SoundPlayer.playing) {
								SoundPlayer.setVolume((byte) 0);
								menuState = -1;
							}
							break;
					}
				}
				break;
			case 6:
				if (KeyState.isPressed(8192)) {
					menuState = -1;
				} else {
					updateHelpPaging();
				}
				break;
			case 7:
				if (KeyState.isPressed(8192)) {
					menuState = -1;
				}
				break;
			case 8:
				if (KeyState.isPressed(8192)) {
					menuState = -1;
				} else if (KeyState.isPressed(20608)) {
					// State -1 has no entry hook; clearing running then ends the run loop, which
					// unloads everything and exits.
					changeState((byte) -1);
					running = false;
				}
				break;
		}
	}

	private static void drawMenu(Graphics g) {
		switch (menuState) {
			// Opening animation 0 plays until its state pair returns to 0, 0, then the carousel
			// takes over.
			case -2:
				SceneData.blocks[0].drawFrame(g, (short) 0, menuAnimStates[0], 120, 160, false);
				if (menuAnimStates[0][0] == 0 && menuAnimStates[0][1] == 0) {
					menuState = -1;
				}
				break;
			case -1:
				SceneData.blocks[0].drawFrame(g, (short) 1, menuAnimStates[1], 120, 160, false);

				// Button frame is a base plus 3 per item: item 1 uses frame 6 at rest, 5 after
				// moving right and 7 after moving left, so block 0 needs more than 28 animations
				// for item 8.
				int btnFrame = 0;
				switch (buttonPhase) {
					case 0:
						btnFrame = 3 + (menuSelection * 3);
						break;
					case 1:
						btnFrame = 2 + (menuSelection * 3);
						break;
					case 2:
						btnFrame = 4 + (menuSelection * 3);
						break;
				}

				SceneData.blocks[0].drawFrame(g, (short) btnFrame, menuAnimStates[btnFrame], 120, 160, false);

				// When the button animation wraps back to 0, 0 the phase returns to idle and
				// cursor input is accepted again.
				if (menuAnimStates[btnFrame][0] == 0 && menuAnimStates[btnFrame][1] == 0) {
					buttonPhase = 0;
				}

				int labelColor = (menuSelection == 2) ? 0xFF0000 : 0x000000;

				TextRenderer.drawStringStyled(g, ">>", 160, 300, 36, labelColor, 0xFFFFFF);
				TextRenderer.drawStringStyled(g, "<<", 80, 300, 40, labelColor, 0xFFFFFF);
				TextRenderer.drawStringStyled(g, mainMenuItems[menuSelection], 120, 300, 33, labelColor, 0xFFFFFF);
				break;
			case 0:
				SceneData.blocks[0].drawFrame(g, (short) 1, menuAnimStates[1], 120, 160, false);
				break;
			case 1:
			case 3:
			case 4:
			default:
				break;
			case 2:
				drawFillBackground(g, 0);
				TextRenderer.paintText(g, "\u786e\u5b9a\u8bbf\u95ee\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u5417?", 120, 160, 33, 0xFFFFFF);
				TextRenderer.paintText(g, "\u786e\u5b9a", 0, 320, 36, 0xFFFFFF);
				TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
				break;
			case 5:
				drawFillBackground(g, 0);

				// The two options sit 22 pixels apart from y 160, the same rows pointerPressed
				// tests for this page.
				for (int i = 0; i < musicOptions.length; i++) {
					TextRenderer.paintText(g, musicOptions[i], 120, 160 + (22 * i), 17,
							(i == GameCanvas.selectedOption) ? 0xFF0000 : 0xFFFFFF);
				}

				TextRenderer.paintText(g, "\u786e\u5b9a", 0, 320, 36, 0xFFFFFF);
				TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
				break;
			case 6:
				drawHelp(g);
				break;
			case 7:
				drawFillBackground(g, 0);
				GraphicsUtil.drawWrappedText(g, ResourceLoader.aboutText, (short) 0, helpRect, 17, 0xFFFFFF);
				TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
				break;
			case 8:
				drawFillBackground(g, 0);
				TextRenderer.paintText(g, "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", 120, 160, 33, 0xFFFFFF);
				TextRenderer.paintText(g, "\u786e\u5b9a", 0, 320, 36, 0xFFFFFF);
				TextRenderer.paintText(g, "\u53d6\u6d88", 240, 320, 40, 0xFFFFFF);
				break;
		}
	}

	/**
	 * Acts on the carousel item. A new game is refused while resources are low, and asks for
	 * confirmation when a save exists; message kind 1 with a confirm answer then resets saves in
	 * closeMessage. Continue without a save shows a notice instead.
	 */
	public static void selectMenuItem() {
		switch (menuSelection) {
			case 0:
				if (ResourceLoader.enabled && ResourceLoader.isLowMemory()) {
					return;
				}
				if (SaveManager.loaded) {
					showMessage((byte) 2, (byte) 1);
				} else {
					GameScene.enterMenu((byte) 1);
				}
				break;
			case 1:
				if (KeyState.isPressed(20608)) {
					if (SaveManager.loaded) {
						requestScene(sceneParam);
					} else {
						showMessage((byte) 1, (byte) 2);
					}
				}
				break;
			case 2:
				changeState((byte) 98);
				break;
			case 5:
				GameCanvas.selectedOption = SoundPlayer.playing ? (byte) 0 : (byte) 1;
				menuState = 5;
				break;
			case 6:
				menuState = 6;
				setupHelp();
				break;
			case 7:
				// The about box is 180x280 centred: (240 - 180) >> 1 gives x 30 and (320 - 280) >>
				// 1 gives y 20, since subtraction binds tighter than the shift.
				helpRect[2] = 180;
				helpRect[3] = 280;
				helpRect[0] = (short) (240 - helpRect[2] >> 1);
				helpRect[1] = (short) (320 - helpRect[3] >> 1);
				menuState = 7;
				break;
			case 8:
				changeState((byte) 22);
				break;
		}
		return;
	}

	/**
	 * Help uses a 180x160 box at x 30, y 80 and splits the help text into pages sized to it.
	 */
	public static void setupHelp() {
		helpRect[2] = 180;
		helpRect[3] = 160;
		helpRect[0] = (short) (240 - helpRect[2] >> 1);
		helpRect[1] = (short) (320 - helpRect[3] >> 1);
		GraphicsUtil.initPaging(ResourceLoader.aboutTitle, helpRect);
	}

	/**
	 * Key 4 goes back a page and key 8 forward; both can fire in the same frame.
	 */
	public static void updateHelpPaging() {
		if (KeyState.isPressed(4)) {
			GraphicsUtil.prevPage();
		}
		if (KeyState.isPressed(8)) {
			GraphicsUtil.nextPage();
		}
	}

	public static void drawHelp(Graphics g) {
		drawFillBackground(g, 0);
		// The page counter shows pageIndex + 1 over the page count, and the next and previous
		// hints appear only when such a page exists.
		TextRenderer.paintText(g, "\u6e38\u620f\u5e2e\u52a9", helpRect[0], helpRect[1] - 10, 36, 0xFFFFFF);
		TextRenderer.paintText(g, String.valueOf(GraphicsUtil.pageIndex + 1) + "/"
				+ String.valueOf(GraphicsUtil.pageStarts.length), helpRect[0] + helpRect[2], helpRect[1] - 10, 40, 0xFFFFFF);
		g.setColor(0x666666);
		g.drawLine(helpRect[0], helpRect[1] - 5, helpRect[0] + helpRect[2], helpRect[1] - 5);
		g.drawLine(helpRect[0], helpRect[1] + helpRect[3] + 10, helpRect[0] + helpRect[2],
				helpRect[1] + helpRect[3] + 10);

		if (GraphicsUtil.pageIndex < GraphicsUtil.pageStarts.length - 1) {
			TextRenderer.paintText(g, "\u4e0b\u4e00\u9875", helpRect[0] + helpRect[2], helpRect[1] + helpRect[3] + 15, 24,
					0xFFFFFF);
		}
		if (GraphicsUtil.pageIndex > 0) {
			TextRenderer.paintText(g, "\u4e0a\u4e00\u9875", helpRect[0], helpRect[1] + helpRect[3] + 15, 20, 0xFFFFFF);
		}

		GraphicsUtil.drawPage(g, ResourceLoader.aboutTitle, helpRect, 0xCCCCCC);
		TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
	}

	/**
	 * Moves through the nine items with wrap-around, skipping null entries; a move sets
	 * buttonPhase, which blocks further moves until the button animation ends.
	 */
	public static void moveMenuCursor() {
		if (buttonPhase != 0)
			return;

		if (KeyState.isPressed(1) || KeyState.isPressed(4)) {
			// Adding the length before the modulo keeps the index non-negative: from 0 it becomes
			// -1 + 9 = 8. The null skip then steps on, e.g. from 5 it passes the empty 4 and 3 and
			// lands on 2.
			menuSelection--;
			menuSelection += mainMenuItems.length;
			menuSelection %= mainMenuItems.length;

			while (mainMenuItems[menuSelection] == null) {
				menuSelection--;
				menuSelection %= mainMenuItems.length;
			}
			buttonPhase = 2;
		} else if (KeyState.isPressed(2) || KeyState.isPressed(8)) {
			menuSelection++;
			menuSelection %= mainMenuItems.length;

			while (mainMenuItems[menuSelection] == null) {
				menuSelection++;
				menuSelection %= mainMenuItems.length;
			}
			buttonPhase = 1;
		}
	}

	public static void resetTicks() {
		stateTicks = 0;
	}

	public static void exitBattleTransition() {
	}

	public static void updateBattleTransition() {
	}

	/**
	 * Frame 1 draws the scene once and sets a shadow, even frames 2 to 6 draw the border bars, and
	 * from frame 8 the screen is black and the battle scene starts loading.
	 */
	public static void drawBattleTransition(Graphics g) {
		if (stateTicks == 1) {
			drawAll(g);
			GraphicsUtil.setShadowMode((byte) 2, fadeAlpha);
		} else if (stateTicks >= 8) {
			drawFillBackground(g, 0);
			enterBattle(nextScene, nextX, nextY, nextWidth, true);
		} else if (stateTicks % 2 == 0) {
			GraphicsUtil.drawBorderBars(g);
		}
	}

	/**
	 * Music pauses for the load; progress restarts at 0 before the loader thread starts.
	 */
	private static void startLoading() {
		pauseAudio();
		loadProgress = 0;
		startLoaderThread();
	}

	private static void startLoaderThread() {
		// selectedOption doubles as the cursor into the level's block list; starting at -1 lets
		// the pre-increment in loadStep begin at 0.
		selectedOption = -1;
		new Thread() {
			public void run() {
				try {
					while (GameCanvas.loadProgressValue() < 100) {
						GameCanvas.runLoadStep();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void exitLoad() {
	}

	/**
	 * The paint thread only waits here; once the loader thread has pushed progress to 100 it
	 * finishes the transition into gameplay.
	 */
	private static void updateLoading() {
		if (loadProgress >= 100) {
			runTransition();
		}
	}

	private static void drawLoading(Graphics g) {
		drawFillBackground(g, 0);
		TextRenderer.paintText(g, "\u8f7d\u5165\u4e2d", 198, 320, 40, 0xFFFFFF);

		// The dot count cycles 0 to 3 with the percentage, e.g. 42 % gives two dots.
		for (int i = 0; i < loadProgress % 4; i++) {
			TextRenderer.paintText(g, ".", 198 + (i * 6), 320, 36, 0xFFFFFF);
		}

		TextRenderer.paintText(g, String.valueOf(loadProgress) + "%", 240, 320, 40, 0xFFFFFF);
	}

	private static void enterGameplay() {
		// Entering and leaving gameplay both clear key bits 15, so a held key does not act across
		// the change.
		KeyState.clearBits(15);
	}

	private static void exitGameplay() {
		GameScene.mode = -1;
		KeyState.clearBits(15);
	}

	/**
	 * Scene 1 first checks activation: with business flag 2 and no activation it goes to state 21,
	 * otherwise an unpaid first stage opens the prompt. In battle mode only the player animates
	 * and handles bombs; otherwise objects, sprites and camera update, and key 8192 opens the game
	 * menu unless the player is in state 1.
	 */
	private static void updateGameplay() {
		if (sceneParam == 1 && ActivationScreen.businessFlag == 2) {
			if (!ActivationScreen.activated) {
				changeState((byte) 21);
				return;
			}
		} else if (sceneParam == 1 && !Prompt.paidFlags[0]) {
			Prompt.enterStage((byte) 0, true);
			return;
		}

		updateObjectsNear();
		if (battleMode) {
			player.advanceAnim();
			player.handleBomb();
			return;
		}

		updateObjects();
		updateSpriteSlots();
		advanceCamera();

		if (player.state == 1) {
			return;
		}

		if (KeyState.isPressed(8192)) {
			GameScene.enterMenu((byte) 0);
		}
	}

	/**
	 * The tip and HUD draw after the world so they sit on top.
	 */
	private static void drawGameplay(Graphics g) {
		drawAll(g);
		GameScene.paintTip(g);
		GameScene.paintHud(g);
	}

	private static void enterGameClear() {
	}

	private static void exitGameClear() {
	}

	private static void updateGameClear() {
		if (KeyState.anyPressed()) {
			changeState((byte) 1);
		}
	}

	private static void drawGameClear(Graphics g) {
		drawFillBackground(g, 0);
		TextRenderer.paintText(g, "\u6e38\u620f\u901a\u5173!", 120, 160, 33, 0xFFFFFF);
		TextRenderer.paintText(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
	}

	/**
	 * Loads the actor, text and sign triples for textIndex and starts at the first page in white;
	 * mode 1 also forces panel 2.
	 */
	private static void enterDialog() {
		dialogActor = getActor(actorIndex);
		dialogText = Registry.dialogTexts[textIndex];
		dialogSigns = Registry.textSigns[textIndex];
		signCount = dialogSigns.length / 3;
		textStart = 0;
		textEnd = dialogText.length();
		textColor = 0xFFFFFF;
		idleTicks = 0;

		switch (dialogMode) {
			case 0:
				charsShown = 0;
				textRect = null;
				break;
			case 1:
				dialogPanel = 2;
				textRect = null;
				charsShown = 0;
				break;
		}

		GameScene.openDialog(dialogPanel);
	}

	private static void exitDialog() {
		dialogActor = null;
		dialogText = null;
		signCount = 0;
		dialogSigns = null;
		GraphicsUtil.animStep = 1;
		textDone = false;
	}

	/**
	 * The world keeps updating under the dialog. Once textDone is set, one more character appears
	 * every second frame; a fully typed page is held 20 frames, then the dialog ends in state 8 or
	 * the next page starts at textEnd, e.g. 40 characters take 80 frames to type.
	 */
	private static void updateDialog() {
		updateObjectsNear();
		updateObjects();
		updateSpriteSlots();
		advanceCamera();

		if (!textDone) {
			return;
		}

		switch (dialogMode) {
			case 0:
			case 1:
				if (idleTicks >= 20) {
					idleTicks = 0;
					charsShown = 0;

					if (textEnd == dialogText.length()) {
						changeState((byte) 8);
					} else {
						textStart = textEnd;
						textEnd = dialogText.length();
						textColor = savedColor;
					}
				} else if (charsShown < textEnd) {
					if ((stateTicks & 1) == 0) {
						charsShown++;
					}
				} else {
					idleTicks++;
				}
				break;
		}
	}

	private static void drawDialog(Graphics g) {
		drawAll(g);
		GameScene.paintHud(g);

		switch (dialogMode) {
			case 0:
				textRect = GameScene.paintDialog(g, dialogPanel);
				if (textDone && textRect != null) {
					drawDialogText(g, 1, textRect);
				}
				break;
			case 1:
				textRect = GameScene.paintDialog(g, dialogPanel);
				if (textDone && textRect != null) {
					drawDialogText(g, 1, textRect);
				}
				break;
		}
	}

	/**
	 * Walks the text from textStart for charsShown + 1 positions and, at each, applies every sign
	 * whose index matches: 0 breaks the line, 1 draws an icon, 2 sets a palette colour, 3 resets
	 * to white. ASCII below 127 advances 6 pixels and other characters 12, so 16 wide characters
	 * fill 192 pixels. When a wrap would exceed maxLines, textEnd is cut to that character and the
	 * rest becomes the next page.
	 */
	private static void drawDialogText(Graphics g, int maxLines, short[] boxRect) {
		int textX = boxRect[0];
		int textY = boxRect[1] + 3;
		int line = 0;
		byte specialIndex = 0;

		g.setColor(textColor);

		for (int i = textStart; i <= textStart + charsShown; i++) {
			boolean newLine = false;
			// each sign is three shorts: character index, kind, argument
			int data = 0;

			for (int s = 0; s < signCount && specialIndex <= maxIconCount; s++) {
				if (i == dialogSigns[data + 0]) {
					switch (dialogSigns[data + 1]) {
						case 0:
							newLine = true;
							break;
						case 1:
							byte imageIndex = (byte) (dialogSigns[data + 2] - 1);

							if (textX + 16 > boxRect[0] + boxRect[2] - 2) {
								line++;
								textX = boxRect[0] + 2;
								textY += 16;

								if (line >= maxLines) {
									textEnd = i;
									break;
								}
							}

							drawIcon(g, (short) imageIndex, (short) textX, (short) textY, specialIndex++);
							textX += 16;
							break;
						case 2:
							short colorIndex = dialogSigns[data + 2];
							g.setColor(GraphicsUtil.palette[colorIndex]);
							break;
						case 3:
							g.setColor(0xFFFFFF);
							break;
						default:
							System.out.println("matchDialogSign():no match the dialog text sign = "
									+ dialogSigns[data + 1]);
							break;
					}
				}
				data += 3;
			}

			if (i < textEnd) {
				char ch = dialogText.charAt(i);

				if (newLine || textX + TextRenderer.charWidth(ch) > boxRect[0] + boxRect[2]) {
					line++;
					textX = boxRect[0];
					textY += 18;

					if (line >= maxLines) {
						textEnd = i;
						continue;
					}
				}

				int color = g.getColor();
				TextRenderer.paintText(g, String.valueOf(ch), textX, textY, 20, color);
				textX += (ch < 127) ? 6 : 12;

				// Reaching the last character marks the whole text as shown, which updateDialog
				// takes as the end of the dialog.
				if (i == dialogText.length() - 1) {
					textEnd = dialogText.length();
				}
			}
		}

		// The colour in effect at the end of the page carries over as the starting colour of the
		// next page.
		savedColor = g.getColor();
	}

	/**
	 * Negative ids return null without a log; ids outside the table or on an empty slot log an
	 * error and also return null.
	 */
	public static final GameObject getActor(int id) {
		if (id < 0)
			return null;

		GameObject obj = null;

		if (id < objects.length) {
			obj = objects[id];
		}

		if (obj == null) {
			Log.error("runScript()->getObject(): \u89d2\u8272\u6ca1\u6709\u521b\u5efa,\u8bf7\u68c0\u6d4b\u662f\u5426\u4e3a\u5168\u5c40\u6fc0\u6d3b\uff01actorID=" + id);
		}

		return obj;
	}

	/**
	 * Each call does one step and returns the progress before incrementing it. Step 0 releases
	 * unneeded blocks and resets script state; steps 5 to 90 load one linked block each; 91 loads
	 * the player's blocks, 95 the scene scripts, 96 the scene and 99 initialises it; other steps
	 * only collect garbage.
	 */
	private static int loadStep() throws Exception {
		if (loadProgress == 0) {
			loadSceneAssets(sceneParam);
			System.gc();
		} else if (loadProgress >= 5 && loadProgress <= 90) {
			if (++selectedOption < SceneData.levelLinks[sceneParam].length) {
				short blockId = SceneData.levelLinks[sceneParam][selectedOption];

				// Ship blocks are skipped because they stay loaded from preloadBlocks, though the
				// step still counts.
				if (blockId != shipBlockIds[0] && blockId != shipBlockIds[1] && blockId != shipBlockIds[2]) {
					SceneData.loadBlock(blockId);
					// A block loaded at step 90 pulls progress back to 89, so long lists keep
					// loading one block per call until exhausted.
					loadProgress = loadProgress == 90 ? (short) 89 : loadProgress;
				}
			} else {
				// The list is exhausted: jumping to 90 makes the return value 90 and the next step
				// 91, e.g. with three linked blocks steps 5, 6 and 7 load them and step 8 jumps.
				loadProgress = 90;
			}
		} else if (loadProgress == 91) {
			if (player != null) {
				SceneData.loadBlock(player.spriteSet);
				SceneData.loadBlock(player.gun.blockId);
			}
		} else if (loadProgress == 95) {
			Registry.loadScene(sceneParam);
		} else if (loadProgress == 96) {
			currentScene = Scene.load(sceneParam);
		} else if (loadProgress == 99) {
			currentScene.init();
		}

		System.gc();
		return loadProgress++;
	}

	/**
	 * Two passes: kept blocks mark the maps they need in retainFlags, released blocks are freed,
	 * then every map no kept block marked is freed.
	 */
	private static final void releaseUnused(long[] usedFlags) {
		long[] retainFlags = new long[(SceneData.mapCount / 64) + 1];

		// Release blocks not in the used set; used blocks mark the maps they keep
		for (int i = 0; i < SceneData.blockCount; i++) {
			if ((usedFlags[i / 64] & (1L << (i % 64))) != 0) {
				if (SceneData.blocks[i] != null) {
					SceneData.blocks[i].markUsed(retainFlags);
				}
			} else if (SceneData.blocks[i] != null) {
				SceneData.blocks[i].release();
				SceneData.blocks[i] = null;
			}
		}

		// Release maps that no kept block marked
		for (int i = 0; i < SceneData.mapCount; i++) {
			if (SceneData.sceneMaps[i] != null
					&& (retainFlags[i / 64] & (1L << (i % 64))) == 0) {
				SceneData.sceneMaps[i].release();
				SceneData.sceneMaps[i] = null;
			}
		}
	}

	/**
	 * Keeps the union of the level's linked blocks, block 1 and the shared blocks, releases the
	 * rest, and clears every piece of running script state so the next scene's scripts start
	 * clean.
	 */
	private static void loadSceneAssets(int sceneIndex) {
		long[] usedFlags = new long[(SceneData.blockCount / 64) + 1];

		for (int i = SceneData.levelLinks[sceneIndex].length - 1; i >= 0; i--) {
			short blockId = SceneData.levelLinks[sceneIndex][i];
			usedFlags[blockId / 64] |= 1L << (blockId % 64);
		}

		usedFlags[0] |= 2L;
		usedFlags[SceneData.dialogIconBlockId / 64] |= 1L << (SceneData.dialogIconBlockId % 64);
		usedFlags[SceneData.portraitBlockId / 64] |= 1L << (SceneData.portraitBlockId % 64);
		usedFlags[SceneData.textIconBlockId / 64] |= 1L << (SceneData.textIconBlockId % 64);
		usedFlags[SceneData.effectBlockId / 64] |= 1L << (SceneData.effectBlockId % 64);

		for (byte i = 0; i < shipBlockIds.length; i++) {
			usedFlags[shipBlockIds[i] / 64] |= 1L << (shipBlockIds[i] % 64);
		}

		releaseUnused(usedFlags);
		Registry.conditions = null;
		Registry.commands = null;
		Registry.dialogTexts = null;

		// The actor a script was driving loses flag 2048 before the reference is dropped.
		if (Registry.scriptActor != null) {
			Registry.scriptActor.clearFlag(2048);
			Registry.scriptActor = null;
		}

		Registry.commandIndex = 0;
		Registry.waitFrames = 0;
		Registry.skipCount = 0;
		Registry.command = null;
		resumeIndex = -1;
	}

	/**
	 * MapInfo.onStart runs only when the camera switches to a different actor; actor must not be
	 * null because its y is read unconditionally.
	 */
	public static void setCameraActor(GameObject actor) {
		if (actor != null && actor != cameraActor) {
			MapInfo.onStart();
		}

		cameraActor = actor;
		setCameraCenter(cameraActor.y);
	}

	public static void advanceCamera() {
		cameraY += cameraStep;
		updateViewRects();
	}

	/**
	 * Puts centerY at the middle of the 320-pixel screen.
	 */
	private static void setCameraCenter(int centerY) {
		cameraY = centerY - 160;
		updateViewRects();
	}

	/**
	 * Example: cameraX 0 and cameraY 1000 give viewRect 0, 1000, 240, 1320, worldRect -120, 840,
	 * 360, 1480, viewMid 1080 and viewBottom 1160.
	 */
	private static void updateViewRects() {
		viewMid = cameraY + 80;
		viewBottom = cameraY + 160;
		viewRect[0] = cameraX;
		viewRect[1] = cameraY;
		viewRect[2] = cameraX + 240;
		viewRect[3] = cameraY + 320;
		worldRect[0] = viewRect[0] - 120;
		worldRect[1] = viewRect[1] - 160;
		worldRect[2] = viewRect[2] + 120;
		worldRect[3] = viewRect[3] + 160;
	}

	/**
	 * Updates the objects listed in nearIds that carry flag 8, in list order. If an update changes
	 * the game state it stops and stores its index, and the next call resumes at that same object,
	 * which therefore updates again.
	 */
	public static void updateObjects() {
		GameObject obj = null;
		byte startState = gameState;
		int start = (resumeIndex >= 0) ? resumeIndex : 0;
		for (int i = start; i < objectCount; i++) {
			obj = objects[nearIds[i]];

			if (obj != null && obj.hasFlag(8)) {
				obj.update();

				if (gameState != startState) {
					resumeIndex = i;
					return;
				}
			}
		}

		obj = null;
		resumeIndex = -1;
	}

	/**
	 * Searches downward from startSlot to 0 for an empty slot; startSlot must be below 120, and -1
	 * means every slot from there down is taken.
	 */
	public static final short addSprite(Sprite spr, byte startSlot) {
		for (short i = startSlot; i >= 0; i--) {
			if (spriteSlots[i] == null) {
				spriteSlots[i] = spr;
				return i;
			}
		}

		return -1;
	}

	public static final void removeSprite(short slot) {
		spriteSlots[slot] = null;
	}

	public static final void clearSpriteSlots() {
		for (int i = 119; i >= 0; i--) {
			spriteSlots[i] = null;
		}
	}

	/**
	 * Clears only slots 0 to 69, leaving 70 to 119 in place.
	 */
	public static final void clearSpriteSlotsLow() {
		for (int i = 69; i >= 0; i--) {
			spriteSlots[i] = null;
		}
	}

	/**
	 * Renders from slot 119 down, so lower slots are painted later and appear on top.
	 */
	public static final void drawSprites(Graphics g) {
		for (int i = 119; i >= 0; i--) {
			if (spriteSlots[i] != null) {
				spriteSlots[i].render(g);
			}
		}
	}

	public static final void updateSpriteSlots() {
		for (int i = 119; i >= 0; i--) {
			if (spriteSlots[i] != null) {
				spriteSlots[i].update();
			}
		}
	}

	/**
	 * Slots below the scene's actorCount belong to scene actors; spawned objects take the first
	 * free slot above them and lastCreatedId records it.
	 */
	public static final short allocObjectSlot() {
		for (short i = currentScene.actorCount; i < objects.length; i++) {
			if (objects[i] == null) {
				return lastCreatedId = i;
			}
		}

		Log.error("CGame.createObject():\u6269\u5c55\u5bf9\u8c61\u5df2\u8d85\uff1a15");
		return -1;
	}

	/**
	 * The slot is allocated before the prototype null check, so lastCreatedId changes even when
	 * null is returned. subtype holds the slot index, which nearIds and drawList use as the object
	 * id.
	 */
	public static final GameObject spawnObject(GameObject prototype, short xWorld, short yWorld, byte data) {
		short index = allocObjectSlot();

		if (index == -1 || prototype == null) {
			return null;
		}

		objects[index] = GameObject.cloneAt(prototype, xWorld, yWorld, data);
		objects[index].subtype = index;
		return objects[index];
	}

	/**
	 * Chooses the class from the type's tile kind; kinds 0 and -11 produce no object.
	 */
	public static final GameObject createObject(int typeId) {
		switch (SceneData.tileKinds[typeId]) {
			case -11:
			case 0:
				return null;
			case -10:
			case 60:
			case 109:
				return new Stage();
			case 30:
				return new Monster();
			case 90:
				return new Monster();
			case 100:
			case 103:
			case 104:
				return new GameObject();
			default:
				return new GameObject();
		}
	}

	/**
	 * Rebuilds both frame lists by scanning the table from the top. Objects with flag 128 are
	 * skipped, and those above the scene's actors are also removed. Kinds 30 and 90 wait until a
	 * trigger resets them; kinds 100 to 104 never draw; kind 109 calls onFinished once off screen;
	 * other kinds draw when visible and, with flag 4, keep updating off screen.
	 */
	public static void updateObjectsNear() {
		objectCount = 0;
		drawCount = 0;

		for (int i = objects.length - 1; i >= 0; i--) {
			GameObject obj = objects[i];

			if (obj != null) {
				if (obj.hasFlag(128)) {
					if (i >= currentScene.actorCount) {
						objects[i] = null;
					}
				} else {
					switch (obj.kind) {
						case 30:
						case 90:
							if (!obj.hasFlag(4096)) {
								if (obj.hasFlag(4)) {
									obj.reset();
								} else {
									// extraStats[1] picks the trigger: 0 when the hit box meets
									// the view, 1 when y is below viewBottom, which lies below
									// viewMid so that test alone decides, and 2 when y is below
									// the view's bottom edge.
									switch (obj.extraStats[1]) {
										case 0:
											if (GraphicsUtil.rectsOverlap(obj.hitBox, viewRect)) {
												obj.reset();
											}
											break;
										case 1:
											if (obj.y > viewMid && obj.y > viewBottom) {
												obj.reset();
											}
											break;
										case 2:
											if (obj.y > viewRect[3]) {
												obj.reset();
											}
											break;
									}
								}
							} else {
								obj.advanceAnim();
								addNearObject(obj);
								if (GraphicsUtil.rectsOverlap(obj.hitBox, viewRect)) {
									addDrawObject(obj);
								}
							}
							break;
						case 0:
							obj.advanceAnim();
							addNearObject(obj);
							addDrawObject(obj);
							break;
						case 60:
							if (GraphicsUtil.rectsOverlap(obj.boundsOffset, viewRect)) {
								obj.advanceAnim();
								addNearObject(obj);
								addDrawObject(obj);
							} else if (obj.hasFlag(4)) {
								addNearObject(obj);
							}
							break;
						case 100:
						case 101:
						case 102:
						case 103:
						case 104:
							if (obj.hasFlag(4)) {
								addNearObject(obj);
							} else if (GraphicsUtil.rectsOverlap(obj.boundsOffset, viewRect)) {
								addNearObject(obj);
							}
							break;
						case 109:
							if (GraphicsUtil.rectsOverlap(obj.hitBox, viewRect)) {
								obj.advanceAnim();
								addNearObject(obj);
								addDrawObject(obj);
							} else {
								obj.onFinished();
							}
							break;
						default:
							if (GraphicsUtil.rectsOverlap(obj.hitBox, viewRect)) {
								obj.advanceAnim();
								addNearObject(obj);
								addDrawObject(obj);
							} else if (obj.hasFlag(4)) {
								addNearObject(obj);
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Stores the object's slot id, not the object; a full list drops the object for this frame.
	 */
	private static void addNearObject(GameObject obj) {
		if (objectCount < nearIds.length) {
			nearIds[objectCount++] = obj.subtype;
		} else {
			Log.debug("WARNNING >> near screen object list is full!");
		}
	}

	/**
	 * Only objects with flag 16 are painted; each one is inserted at its sorted position by
	 * shifting later entries one place right.
	 */
	private static void addDrawObject(GameObject obj) {
		if (!obj.hasFlag(16))
			return;

		if (drawCount < drawList.length) {
			if (drawCount > 0) {
				short insertPos = (short) findInsertIndex(obj.ownerId, drawList, drawCount);

				if (insertPos != drawCount) {
					for (short i = drawCount; i > insertPos; i--) {
						drawList[i] = drawList[i - 1];
					}
				}
				drawList[insertPos] = obj.subtype;
				drawCount++;
			} else {
				drawList[drawCount++] = obj.subtype;
			}
		} else {
			Log.debug("WARNNING >>  actorDrawList is full!");
		}
	}

	// Binary search for correct insertion index (used by addDrawObject)
	public static int findInsertIndex(short key, short[] table, byte count) {
		// drawList is in descending ownerId order. Example: ownerIds 50, 30, 10 and key 40 test
		// mid 1, where 40 > 30 but not >= 50, so it returns 1 and the list becomes 50, 40, 30, 10.
		// An equal key lands before its match.
		int lo = 0;
		int hi = count - 1;
		int mid = -1;

		while (lo <= hi) {
			mid = (lo + hi) >> 1;

			if (key > objects[table[mid]].ownerId) {
				if (mid != 0 && key >= objects[table[mid - 1]].ownerId) {
					hi = mid - 1;
					continue;
				}
				return mid;
			} else if (key < objects[table[mid]].ownerId) {
				if (mid == count - 1 || key > objects[table[mid + 1]].ownerId) {
					return mid + 1;
				}
				lo = mid + 1;
			} else {
				return mid;
			}
		}

		return mid;
	}

	/**
	 * Paints from the end of drawList, so smaller ownerIds are painted first and larger ones on
	 * top, at positions relative to the camera.
	 */
	public static final void drawObjects(Graphics g) {
		GameObject obj = null;

		for (int i = drawCount - 1; i >= 0; i--) {
			obj = objects[drawList[i]];
			obj.paint(g, obj.x - cameraX, obj.y - cameraY);
		}
	}

	/**
	 * An effect of a kind already running replaces it and restarts; otherwise it takes the first
	 * free slot, and with all three in use it is logged and dropped.
	 */
	public static final void addEffect(int[] params) {
		byte freeSlot = -1;

		for (byte i = 0; i < 3; i++) {
			if (effects[i] == null) {
				if (freeSlot < 0) {
					freeSlot = i;
				}
			} else if (effects[i][0] == params[0]) {
				effects[i] = params;
				return;
			}
		}

		if (freeSlot >= 0) {
			effects[freeSlot] = params;
		} else {
			Log.error("\u5c4f\u5e55\u7279\u6548\u5df2\u6ee1\uff0c\u6700\u5927\u540c\u65f6\u53ef\u4ee5\u5171\u5b58\u6570\u91cf:3");
		}
	}

	public static final void clearEffects() {
		for (byte i = 0; i < 3; i++) {
			effects[i] = null;
		}
	}

	/**
	 * Effects also change cameraY while drawing, so shakes happen during paint; params[1] is
	 * usually a countdown or alpha, and for the shakes params[2] is the step and params[3] the
	 * accumulated offset.
	 */
	public static final void drawEffects(Graphics g) {
		if (fadeDone) {
			drawFillBackground(g, 0);
		}

		for (byte i = 0; i < 3; i++) {
			if (effects[i] == null) {
				continue;
			}

			switch (effects[i][0]) {
				case 0:
					// A shake flips the step whenever the offset is non-zero, so step 3 gives
					// offsets 3, 0, -3, 0, 3; when the count runs out the offset is subtracted to
					// restore the camera.
					if (effects[i][1]-- > 0) {
						if (effects[i][3] != 0) {
							if (effects[i][3] > 0) {
								if (effects[i][2] > 0) {
									effects[i][2] = -effects[i][2];
								}
							} else if (effects[i][2] < 0) {
								effects[i][2] = -effects[i][2];
							}
						}

						cameraY += effects[i][2];
						effects[i][3] += effects[i][2];
					} else {
						cameraY -= effects[i][3];
						effects[i] = null;
					}
					break;
				case 1:
					// A damped shake shrinks the step by 1 each time the offset returns to 0 and
					// ends when the step reaches 0, restoring the camera.
					if (effects[i][2] == 0) {
						cameraY -= effects[i][3];
						effects[i] = null;
						break;
					}

					if (effects[i][3] == 0) {
						if (effects[i][2] > 0) {
							effects[i][2]--;
						} else {
							effects[i][2]++;
						}
					} else {
						if (effects[i][3] > 0) {
							if (effects[i][2] > 0) {
								effects[i][2] = -effects[i][2];
							}
						} else if (effects[i][2] < 0) {
							effects[i][2] = -effects[i][2];
						}
					}

					cameraY += effects[i][2];
					effects[i][3] += effects[i][2];
					break;
				case 2:
					// A flash fills with params[2] on odd counts and ends on an even count at or
					// below 0.
					effects[i][1]--;
					if ((effects[i][1] & 1) != 0) {
						drawFillBackground(g, effects[i][2]);
					} else if (effects[i][1] <= 0) {
						effects[i] = null;
					}
					break;
				case 3:
					// Odd counts fill with params[2] and even positive counts with params[3],
					// alternating the two colours.
					effects[i][1]--;
					if ((effects[i][1] & 1) != 0) {
						drawFillBackground(g, effects[i][2]);
					} else if (effects[i][1] > 0) {
						drawFillBackground(g, effects[i][3]);
					} else {
						effects[i] = null;
					}
					break;
				case 4:
					if (effects[i][1] < 255) {
						// The alpha is shifted into the top byte of an ARGB value, and rises by
						// params[2] each frame until it reaches 255.
						GraphicsUtil.drawShadowRegion(g, 0, 0, 240, 320, effects[i][1] << 24);
						effects[i][1] += effects[i][2];
					} else {
						drawFillBackground(g, 0);
						fadeDone = true;
						effects[i] = null;
					}
					break;
				case 5:
					if (effects[i][1] > 0) {
						fadeDone = false;
						GraphicsUtil.drawShadowRegion(g, 0, 0, 240, 320, effects[i][1] << 24);
						effects[i][1] -= effects[i][2];
					} else {
						fadeDone = false;
						effects[i] = null;
					}
					break;
				case 6:
					if (effects[i][1] <= 0) {
						effects[i] = null;
						break;
					}

					g.setColor(0xFF0000);
					// The number of red frames rises then falls: with params[2] 10, counts 10, 8,
					// 5 and 2 draw 0, 2, 5 and 2 nested rectangles, since the shift binds tighter
					// than the comparison.
					for (int j = (effects[i][1] > effects[i][2] >> 1) ? effects[i][2] - effects[i][1] : effects[i][1]; j > 0; j--) {
						g.drawRect(j, j, 240 - (j << 1), 320 - (j << 1));
					}
					effects[i][1]--;
					break;
			}
		}
	}

	/**
	 * Panel height is 12 pixels per line, with lines taken as text width over 240 plus 4 for a
	 * question or 2 otherwise: a width of 500 in state 2 gives 6 lines, 72 pixels, at y 124.
	 */
	public static void showMessage(byte state, byte kind) {
		messageKind = kind;
		messageText = menuLabels[kind];
		messageState = state;
		messageTimer = 0;

		int lines = TextRenderer.textWidth(menuLabels[kind]) / 240 + (state == 2 ? 4 : 2);
		panelRect[3] = (short) (lines * 12);
		panelRect[2] = 240;
		panelRect[1] = (short) (160 - (panelRect[3] / 2));
		panelRect[0] = 0;
	}

	/**
	 * Kind 1 answered with confirm resets saves and opens game menu 1; kinds 7 and 8 end the run
	 * loop. messageResult is not cleared and keeps the last answer.
	 */
	public static void closeMessage() {
		switch (messageKind) {
			case 1:
				if (messageResult == 1) {
					SaveManager.resetSaves();
					GameScene.enterMenu((byte) 1);
				}
				break;
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			default:
				break;
			case 7:
			case 8:
				running = false;
				break;
		}

		messageText = null;
		messageState = -1;
		messageKind = -1;
		KeyState.reset();
	}

	/**
	 * State 0 closes itself after 31 frames; state 1 draws its panel frame only for its first
	 * three frames and closes on any key; state 2 answers 1 for key 4096 and 0 for key 8192, then
	 * clears all keys every frame.
	 */
	public static final void drawMessage(Graphics g) {
		switch (messageState) {
			case 0:
				GraphicsUtil.drawShadowRect(g, panelRect, 0xC00C3164, 0xFFFFFF);
				GraphicsUtil.drawWrappedText(g, messageText, (short) 6, panelRect, 17, 0xFFFFFF);

				messageTimer = messageTimer <= 30 ? ++messageTimer : messageTimer;
				if (messageTimer > 30) {
					closeMessage();
				}
				break;
			case 1:
				if (messageTimer++ <= 2) {
					GraphicsUtil.drawShadowRect(g, panelRect, 0x800C3164, 0xFFFFFF);

					g.setColor(0xBBFF);
					g.drawLine(panelRect[0], panelRect[1] - 1, panelRect[0] + panelRect[2], panelRect[1] - 1);
					g.drawLine(panelRect[0], panelRect[1] + panelRect[3], panelRect[0] + panelRect[2], panelRect[1]
							+ panelRect[3]);
				}

				GraphicsUtil.drawWrappedText(g, messageText, (short) 6, panelRect, 17, 0xFFFFFF);

				if (KeyState.anyPressed()) {
					closeMessage();
				}
				break;
			case 2:
				if (messageTimer <= 3) {
					GraphicsUtil.drawShadowRect(g, panelRect, 0xF0FFC300, 0xFFFFFF);
				}

				GraphicsUtil.drawWrappedText(g, messageText, (short) 6, panelRect, 17, 0xFFFFFF);

				int textY = panelRect[1] + panelRect[3] - 2;
				TextRenderer.paintText(g, "\u53d6\u6d88", panelRect[0] + panelRect[2], textY, 40, 0xFFFFFF);
				TextRenderer.paintText(g, "\u786e\u5b9a", panelRect[0], textY, 36, 0xFFFFFF);

				if (KeyState.isPressed(4096)) {
					messageResult = 1;
					closeMessage();
				}

				if (KeyState.isPressed(8192)) {
					messageResult = 0;
					closeMessage();
				}

				KeyState.reset();
				break;
		}
	}

	/**
	 * The popup is as wide as the title and (labels + 1) * 15 + 8 high, centred on the screen:
	 * three labels give 68 pixels.
	 */
	private static void enterOptionMenu() {
		optionTitle = Registry.optionTitles[optionSet];
		optionLabels = Registry.optionLists[optionSet];
		textStart = 0;
		textEnd = optionTitle.length();
		optionCursor = 0;
		KeyState.reset();

		short height = (short) (((optionLabels.length + 1) * 15) + 8);
		short width = TextRenderer.textWidth(optionTitle);
		textRect = new short[] { (short) (120 - (width >> 1)), (short) (160 - (height >> 1)), width, height };
		GraphicsUtil.animStep = 0;
		textDone = false;
	}

	private static void exitOptionMenu() {
		optionTitle = null;
		optionLabels = null;
		textRect = null;
		GraphicsUtil.animStep = 0;
		textDone = false;
	}

	/**
	 * Input waits until drawOptionMenu has finished opening the popup and set textDone. The cursor
	 * clamps at both ends, and key 16512 stores the choice in Registry.optionResults and returns
	 * to the script state 8.
	 */
	private static void updateOptionMenu() {
		if (!textDone) {
			return;
		}

		if (KeyState.isPressed(1)) {
			optionCursor--;
			if (optionCursor < 0) {
				optionCursor = 0;
			}
		} else if (KeyState.isPressed(2)) {
			optionCursor++;
			if (optionCursor >= optionLabels.length) {
				optionCursor = optionLabels.length - 1;
			}
		}

		if (KeyState.isPressed(8)) {
			if (textEnd == optionTitle.length()) {
				textStart = 0;
				textEnd = optionTitle.length();
			} else {
				textStart = textEnd;
				textEnd = optionTitle.length();
			}
		}

		if (KeyState.isPressed(16512)) {
			Registry.optionResults[optionSet] = optionCursor;
			changeState((byte) 8);
			KeyState.reset();
		}
	}

	private static void drawOptionMenu(Graphics g) {
		drawAll(g);

		if (GraphicsUtil.drawPopup(g, textRect, 0xC0FFEFBD)) {
			drawOptionList(g, textRect);
			textDone = true;
		}
	}

	/**
	 * The title sits above a rule 16 pixels down; label i is centred at boxRect[1] + 9 + 15 * (i +
	 * 1).
	 */
	private static void drawOptionList(Graphics g, short[] boxRect) {
		TextRenderer.paintText(g, optionTitle, boxRect[0], boxRect[1] + 4, 20, 0x000000);

		g.setColor(0xFFFFFF);
		g.drawLine(boxRect[0] + 6, boxRect[1] + 12 + 4, boxRect[0] + boxRect[2] - 6, boxRect[1] + 12 + 4);

		for (int i = 0; i < optionLabels.length; i++) {
			if (optionCursor == i) {
				TextRenderer.paintText(g, optionLabels[i], boxRect[0] + (boxRect[2] >> 1), boxRect[1] + 9 + (15 * (i + 1)),
						17, 0xFF0000);
			} else {
				TextRenderer.paintText(g, optionLabels[i], boxRect[0] + (boxRect[2] >> 1), boxRect[1] + 9 + (15 * (i + 1)),
						17, 0xFFFFFF);
			}
		}
	}

	private static void enterCellMenu() {
		KeyState.reset();
		GameScene.clearTemp();
	}

	private static void exitCellMenu() {
		GameScene.closeCell();
	}

	private static void loadStory() {
		currentImage = GraphicsUtil.loadImage("story1");
	}

	private static void exitStory() {
		currentImage = null;
	}

	/**
	 * Key 8192 skips the story and starts level 0.
	 */
	private void updateIntro() {
		if (KeyState.isPressed(8192)) {
			startLevel((byte) 0);
		}
	}

	/**
	 * The local fadeAlpha hides the static field. Ticks 0 to 126 fade the image in as the shadow
	 * falls from 254 to 2, ticks 127 to 253 fade it out, later ticks show only text, and tick 274
	 * starts level 0; the text scrolls up one pixel per frame from offset 160.
	 */
	private void drawIntro(Graphics g) {
		drawFillBackground(g, 0);

		int fadeAlpha = 0;

		if (stateTicks < 0x7F) {
			g.drawImage(currentImage, 120, 0, 17);
			fadeAlpha = 0x7F - stateTicks << 1;
			GraphicsUtil.drawShadowRegion(g, 0, 0, 240, 320, fadeAlpha << 24);
		} else if (stateTicks < 0xfe) {
			g.drawImage(currentImage, 120, 0, 17);
			fadeAlpha = stateTicks - 0x7F << 1;
			GraphicsUtil.drawShadowRegion(g, 0, 0, 240, 320, fadeAlpha << 24);
		} else if (stateTicks == 0x112) {
			startLevel((byte) 0);
		}

		short[] textRect = new short[] { 20, 175, 200, 130 };
		GraphicsUtil.drawWrappedText(g, menuLabels[0], (short) (160 - stateTicks), textRect, 17, 0xFFFFFF);
		TextRenderer.paintText(g, "\u8df3\u8fc7", 240, 320, 40, 0xFFFFFF);
	}

	private static final void resetScore() {
		totalEnemies = 0;
		kills = 0;
		damageTaken = 0;
		levelScore = 0;
		levelBonus = 0;
		rankScore = 0;
	}

	/**
	 * Rank is the kill percentage plus the shield percentage, each clamped at 0: 12 of 20 kills
	 * give 60 and 30 damage of 120 maximum gives 75, for 135. totalEnemies must be non-zero, since
	 * integer division by zero throws ArithmeticException.
	 */
	private static void computeResult() {
		shownKills = 0;
		shownDamage = 0;
		clearSpriteSlots();

		int killPercent = kills * 100 / totalEnemies;
		int shieldPercent = 100 - damageTaken * 100 / player.hitPoints[1];

		rankScore = 0;
		rankScore += (killPercent < 0) ? 0 : killPercent;
		rankScore += (shieldPercent < 0) ? 0 : shieldPercent;

		GameScene.cells[9].reset();
	}

	private static void exitResult() {
		resetScore();
	}

	/**
	 * After the result panel has drawn, the kill counter and then the damage counter climb by the
	 * rounded-up eighth of what remains, e.g. 20 remaining adds 3; once both match, keys 16512,
	 * 8192 or 20608 return to the previous state.
	 */
	private void updateResult() {
		advanceCamera();
		player.applyVelocity();

		if (!GameScene.cells[9].drawn) {
			return;
		}

		if (shownKills < kills) {
			shownKills += (kills - shownKills + 7) >> 3;
		} else if (shownDamage < damageTaken) {
			shownDamage += (damageTaken - shownDamage + 7) >> 3;
		} else {
			if (KeyState.isPressed(16512) || KeyState.isPressed(8192) || KeyState.isPressed(20608)) {
				changeState(previousGameState);
			}
		}
	}

	private void drawResult(Graphics g) {
		drawAll(g);
		GameScene.paintResults(g);
	}

	/**
	 * Key 20608 ends the run loop and so exits; key 8192 returns to the main menu.
	 */
	private static void updateExitConfirm() {
		if (KeyState.isPressed(20608)) {
			running = false;
		} else if (KeyState.isPressed(8192)) {
			changeState((byte) 1);
		}
	}

	/**
	 * When the activation screen asks to leave, business flag 0 asks about music in state 14;
	 * otherwise the sound choice comes from moreShown and the game goes straight to the menu.
	 */
	public static void updateSplash() {
		if (activation.exitRequested) {
			activation.exitRequested = false;

			if (activation.businessFlag == 0) {
				changeState((byte) 14);
			} else {
				SoundPlayer.playing = activation.moreShown;
				SoundPlayer.playSound(0);
				changeState((byte) 1);
			}
		} else {
			activation.handleMoreKey();
		}
	}

	/**
	 * Once activation succeeds the game returns to the state that asked for it; otherwise it falls
	 * back to the main menu.
	 */
	public static void updateActivationConfirm() {
		if (activation.exitRequested) {
			activation.exitRequested = false;
			if (activation.activated) {
				changeState(previousGameState);
			} else
				changeState((byte) 1);
		} else {
			activation.handleKey();
		}
	}

	/**
	 * Read by the loader thread to decide when to stop calling loadStep.
	 */
	public static short loadProgressValue() {
		return loadProgress;
	}

	public static int runLoadStep() throws Exception {
		return loadStep();
	}
}
