/*
 * Runs a phone game's startup logo sequence, its paid-activation dialog and its exit screen, all
 * through static state shared by every method. The constructor reads settings from /bin/active.bin
 * through init, and then loads the splash images: four plain logos when businessFlag is 0,
 * otherwise the set under /bin/sp. Each frame the host calls paint, which steps by tick through
 * logos, a sound prompt answered in handleMoreKey, and the row-by-row animation in animScript,
 * then sets exitRequested. The dialog is drawn by paintConfirm and driven by handleKey. Both it
 * and handleMoreKey consume the one-slot pendingKey filled by setPendingKey or the touch handlers,
 * and the activation request stores the result in the "ACTIVE" record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class ActivationScreen {
	/**
	 * Moves from 0 to 1 in paintLogo after more than 10 ticks, and from 1 to 2 when handleMoreKey
	 * sees a soft key or paintLogoBar has no prompt to show.
	 */
	private static int phase = 0; // 0 - first logo, 1 - show sound logo bar, 2 - animation
	/**
	 * Frame counter. paint increments it when businessFlag is 0 and paintLogo increments it
	 * otherwise; paintSplash shows each logo for 20 ticks.
	 */
	private static int tick = 0;
	/**
	 * Polled by the caller; set when the splash or animation ends or the user backs out of the
	 * dialog.
	 */
	public static boolean exitRequested = false;
	/**
	 * The four key codes are stored as given by setKeys and compared with the absolute value of
	 * the pending key.
	 */
	private static int keyUp;
	private static int keyDown;
	private static int confirmKey;
	private static int cancelKey;
	private static int screenHeight;
	private static int screenWidth;
	public static boolean moreShown = false;
	private static boolean threadedActivation = true; // 在新线程中激活
	private static boolean soundEnabled = false;
	private static boolean offlineMode = false;
	/**
	 * Set to 1 only by setKeys, and never cleared; it swaps which soft key means yes or no and the
	 * order of the button labels.
	 */
	private static int swapKeys;
	/**
	 * Holds only the newest key; handleKey and handleMoreKey read it and reset it to 0, so a key
	 * pressed twice before a frame counts once.
	 */
	public static int pendingKey = 0;

	// 以下字段从配置文件读取
	private static String gameName;
	private static String vendor; // 提供商
	private static String price; // 价钱，单位：元
	private static String moreUrl; // 更多游戏地址链接
	private static String activeUrl; // 计费地址链接
	/**
	 * Set when the server reports status 1301; cleared by showBuyPrompt before each new attempt.
	 */
	private static boolean alreadyBought = false;
	/**
	 * Persisted as one boolean by saveRecord and read back by loadRecord when businessFlag is 2.
	 */
	public static boolean activated = false;
	private static boolean confirmMode = false;// 购买确认状态
	private static boolean activating = false;
	private static boolean retryMode = false;
	private static boolean busy = false;// 是否处在计费的过程中，包含等待计费成功的过程
	private static boolean buyConfirmPending = false;// 二次购买确认

	private static String confirmText;
	private static String buyText;
	private static String buyOkText;
	private static String hadBuyText;
	private static String buyFailText;
	private static boolean useUserAgent;
	/**
	 * Read from the [BUSINESSFLAG] entry. 0 selects the plain splash, 2 also loads the saved
	 * activation, and any positive value lets patchStoreLabel rewrite a label.
	 */
	public static int businessFlag = 0;
	// 点亮的星星数（0~5）
	public static int starCount = 0;

	/**
	 * Set by init to the screen size minus 20, leaving a 10 px margin on each side once
	 * paintConfirm centers the panel.
	 */
	public static int panelWidth;
	public static int panelHeight;

	/**
	 * Computed lazily in paintConfirm when either value is still 0.
	 */
	public static int panelX;
	public static int panelY;
	
	/**
	 * Both arrays hold {x, y, width, height}, are built on the first paintConfirm and are never
	 * rebuilt, so later changes to the panel size do not reach them.
	 */
	public static int[] outerRect;
	public static int[] innerRect;

	/**
	 * Zero or negative; it is added to each text line's y, so -30 draws the text 30 px higher.
	 * scrollRange is the text height minus the visible height, and scrolling is on only while it
	 * is positive.
	 */
	public static int scrollOffset = 0;
	public static int scrollRange = 0;
	
	// 状态码
	public static String statusCode = null;

	/**
	 * ARGB buffer for one 10x10 tile; drawTiled rebuilds patternImage from it only when the
	 * requested color differs from the first pixel.
	 */
	private static int[] fillPixels = new int[10 * 10];
	private static Image patternImage = null;
	
	/**
	 * Text shown in the dialog. A '|' or '&' in it starts a new line in drawWrappedText.
	 */
	private static String dialogText = null;
	/** 网络返回的结果 */
	private static String responseBody = null;
	public static boolean showMoreGame = false;
	public static Image moreGameImage = null;
	public static boolean overlayEnabled = true;

	private static MIDlet midlet = null;

	/**
	 * True when a sound player was created or when the sound prompt image is missing;
	 * handleMoreKey ignores keys while it is false.
	 */
	private static boolean soundReady = false;
	
	private static Image backgroundImage;
	private static Image spareImage;
	private static Image[] logoImages;
	private static Image gameLogo;
	private static Image soundAsk;
	private static Image starImage;
	private static Image logo51;
	private static Image logo52;
	
	/**
	 * Top-left of the logo image in the star rating row, computed in loadImages so that the logo
	 * and five stars are centered together.
	 */
	private static int logoX;
	private static int logoY;
	private static int starSpacing;
	/**
	 * Per-resolution vertical shifts for the animation: logoOffsetY applies to the centered logo
	 * images and logoOffsetY2 to logo51 and logo52.
	 */
	private static int logoOffsetY = 0;
	private static int logoOffsetY2 = 0;

	public long startTime = 0;
	private static int defaultDuration = 40;
	// 各列图片的横坐标
	public static int[] columnX = { 35, 88, 140 };
	// 图片的纵向偏移
	public static int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
	public static int[] yOffsets = { 16, 12, 2, -8, -12 };
	// 类型5的帧代码，决定显示logo51、logo52或logo5
	public static int[] animCodes = { 18, 15, -2, 0 };

	public int baseY = 72;

	// 逐帧显示控制脚本，用于控制logo动画
	public static int[][] animScript = {
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], defaultDuration },

			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], defaultDuration },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], defaultDuration, 2 },

			{ -1, animCodes[0], -1, animCodes[0], -1, animCodes[0],
					defaultDuration },

			{ -1, animCodes[0], 5, animCodes[0], -1, animCodes[0],
					defaultDuration },
			{ -1, animCodes[0], 5, animCodes[1], -1, animCodes[0],
					defaultDuration },
			{ -1, animCodes[0], 5, animCodes[2], -1, animCodes[0],
					defaultDuration },
			{ -1, animCodes[0], 5, animCodes[3], -1, animCodes[0],
					defaultDuration },
			{ -1, animCodes[0], 5, animCodes[0], -1, animCodes[0],
					defaultDuration },

			{ -1, animCodes[0], 5, animCodes[1], 5, animCodes[0],
					defaultDuration, 1 },
			{ -1, animCodes[0], 5, animCodes[2], 5, animCodes[1],
					defaultDuration },
			{ 5, animCodes[0], 5, animCodes[3], 5, animCodes[2],
					defaultDuration },
			{ 5, animCodes[1], 5, animCodes[0], 5, animCodes[3],
					defaultDuration },
			{ 5, animCodes[2], 5, animCodes[1], 5, animCodes[0],
					defaultDuration },
			{ 5, animCodes[3], 5, animCodes[2], 5, animCodes[1],
					defaultDuration },
			{ 5, animCodes[0], 5, animCodes[3], 5, animCodes[2],
					defaultDuration },
			{ 5, animCodes[1], 5, animCodes[0], 5, animCodes[3],
					defaultDuration },

			{ 5, animCodes[2], 2, offsets[0], 5, animCodes[0], defaultDuration },
			{ 5, animCodes[3], 2, offsets[1], 5, animCodes[1], defaultDuration },
			{ 5, animCodes[0], 2, offsets[2], 5, animCodes[2], defaultDuration },
			{ 5, animCodes[1], 2, offsets[3], 5, animCodes[3], defaultDuration },
			{ 5, animCodes[2], 2, offsets[4], 5, animCodes[0], defaultDuration },
			{ 5, animCodes[3], 2, offsets[5], 5, animCodes[1], defaultDuration },

			{ 3, offsets[0], 2, offsets[6], 5, animCodes[2], defaultDuration },
			{ 3, offsets[1], 2, offsets[6], 5, animCodes[3], defaultDuration },
			{ 3, offsets[2], 2, offsets[6], 5, animCodes[0], defaultDuration },
			{ 3, offsets[3], 2, offsets[6], 5, animCodes[1], defaultDuration },
			{ 3, offsets[4], 2, offsets[6], 5, animCodes[2], defaultDuration },
			{ 3, offsets[5], 2, offsets[6], 5, animCodes[3], defaultDuration },

			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], defaultDuration },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], defaultDuration },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], defaultDuration },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };

	/**
	 * Index of the script row paintSequence draws next; it advances by one per paint.
	 */
	private static int animIndex = 0;

	private static Player soundPlayer = null;
	/**
	 * Name of the record store holding the activation flag in record 1.
	 */
	private static String recordStoreName = "ACTIVE";

	/**
	 * Although the sizes are assigned through this, the fields are static and shared by every
	 * instance. init must run first because businessFlag comes from the config, and screens
	 * narrower than 176 px get the small-image set.
	 */
	public ActivationScreen(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		init();

		// load splash images
		if (businessFlag == 0) {
			logoImages = new Image[4];
			for (int i = 0; i < logoImages.length; i++) {
				StringBuffer sb = new StringBuffer();
				sb.append("/bin/logo_").append(i).append(".png");
				logoImages[i] = loadImage(sb.toString());
			}
		} else {
			loadImages(screenWidth < 176);
		}
	}

	/**
	 * Entry point called each frame. With businessFlag 0 only the splash is shown; otherwise phase
	 * selects the logo, the logo with the sound prompt, or the animation.
	 */
	public static void paint(Graphics g) {
		if (businessFlag == 0) {
			tick++;
			paintSplash(g);
		} else {
			switch (phase) {
			case 0:
				paintLogo(g, screenWidth < 176);
				break;
			case 1:
				paintLogo(g, screenWidth < 176);
				paintLogoBar(g);
				break;
			case 2:
				paintSequence(g);
				break;
			}
		}
	}

	/**
	 * Draws the dialog over a black screen: a framed panel, wrapped text in an inner box, a
	 * scrollbar when the text is too tall, and the two soft-key labels at the bottom corners.
	 */
	public static void paintConfirm(Graphics g) {
		fillScreen(g, 0);

		// Example: on a 240x320 screen the panel is 220x300 and lands at (10,10), so the inner box
		// becomes (25,30,190,250).
		if (panelX == 0 || panelY == 0) {
			panelX = (screenWidth - panelWidth) / 2;
			panelY = (screenHeight - panelHeight) / 2;
		}

		if (outerRect == null) {
			outerRect = new int[4];
			outerRect[0] = panelX;
			outerRect[1] = panelY;
			outerRect[2] = panelWidth;
			outerRect[3] = panelHeight;
		}
		drawPanelFrame(g, outerRect);
		if (innerRect == null) {
			innerRect = new int[4];
			innerRect[0] = outerRect[0] + 15;
			innerRect[1] = outerRect[1] + 20;
			innerRect[2] = outerRect[2] - 30;
			innerRect[3] = outerRect[3] - 50;
		}

		if (dialogText != null) {
			// While busy the text is centered horizontally; otherwise anchor 0 draws it from the
			// top-left. With a 15 px font each line takes 20 px, so 14 lines give 280 and a
			// scrollRange of 280 - 250 = 30.
			int lineCount = drawWrappedText(g, dialogText, scrollOffset, innerRect,
					busy ? (Graphics.TOP | Graphics.HCENTER)
							: 0, 0xffaf00);
			scrollRange = lineCount - innerRect[3];
		}
		if (scrollRange > 0) {
			// The scrollbar sits 3 px to the right of the text box, is 6 px wide, and starts 5 px
			// lower and ends 15 px shorter than the box so that the arrow triangles fit.
			int[] inset = new int[4];
			inset[0] = innerRect[0] + innerRect[2] + 3;
			inset[1] = innerRect[1] + 5;
			inset[2] = 6;
			inset[3] = innerRect[3] - 15;
			drawPanel(g, inset);
		}
		// drawWrappedText and drawPanel leave narrower clips behind, so the full screen is
		// restored before the labels are drawn.
		g.setClip(0, 0, screenWidth, screenHeight);


		String[] optionLabels = buttonLabels();
		int labelColor = 0xffaf00;
		int labelAnchor = Graphics.BOTTOM;
		// Label 0 is drawn in the bottom-left corner of the panel and label 1 in the bottom-right;
		// a null label draws nothing. The outline color 0 is not negative, so each label gets a
		// black outline.
		if (optionLabels[0] != null) {
			drawOutlinedText(g, optionLabels[0], (panelX + 5),
					(panelHeight + panelY - 5), labelAnchor | Graphics.LEFT, labelColor,
					0);
		}

		if (optionLabels[1] != null) {
			drawOutlinedText(g, optionLabels[1], (panelX + panelWidth - 5),
					(panelHeight + panelY - 5), labelAnchor | Graphics.RIGHT,
					labelColor, 0);
		}

	}

	/**
	 * Draws the scrollbar: an outlined track, a thumb a quarter of the track high, and triangles
	 * as tall as the bar is wide above and below it. The thumb's top is |scrollOffset| * (3/4 of
	 * the height) / scrollRange, so at full scroll its bottom meets the track end. Example: height
	 * 235, range 30, offset -30 gives a 58 px thumb at 176.
	 */
	private static void drawPanel(Graphics g, int[] bounds) {
		g.setColor(0xffcf00);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
		g.fillRect(bounds[0],
				(bounds[1] + Math.abs((scrollOffset * (bounds[3] * 3 / 4))
						/ scrollRange)), bounds[2], bounds[3] / 4);
		g.fillTriangle(bounds[0], (bounds[1] - 1), (bounds[0] + bounds[2] / 2),
				(bounds[1] - bounds[2] - 1), (bounds[0] + bounds[2]),
				(bounds[1] - 1));
		g.fillTriangle(bounds[0], (bounds[1] + bounds[3] + 2),
				(bounds[0] + bounds[2] / 2), (bounds[1] + bounds[3] + 2
						+ bounds[2]), (bounds[0] + bounds[2]),
				(bounds[1] + bounds[3] + 2));
	}

	/**
	 * Only runs the dialog when scrollRange > 0; the up and down keys scroll and are consumed
	 * before anything else, even while busy. Other keys are ignored during a request. Otherwise
	 * the state goes from purchase notice to second confirmation to activation, and then to result
	 * or retry.
	 */
	public static void handleKey() {
		int key = pendingKey;
		pendingKey = 0;

		key = Math.abs(key);
		if (key == 0) {
			return;
		}

		if ((scrollRange > 0) && handleUpDown(key)) {
			return;
		}

		// After the swap, yesKey is whichever key sits under the "确认" or "重试" label that
		// buttonLabels places.
		int yesKey = confirmKey;
		int noKey = cancelKey;

		if (swapKeys == 1) {
			yesKey = cancelKey;
			noKey = confirmKey;
		}

		if (!busy) {
			// Yes on the first notice moves to the second confirmation, which shows buyText; no
			// requests exit.
			if (confirmMode) {
				if (key == yesKey) {
					scrollOffset = 0;
					buyConfirmPending = true;
					dialogText = buyText;
					confirmMode = false;
				} else if (key == noKey) {
					scrollOffset = 0;
					exitRequested = true;
				}
			} else if (buyConfirmPending) {
				if (key == yesKey) {
					buyConfirmPending = false;
					scrollOffset = 0;
					statusCode = null;
					startActivation(); // 激活游戏
				} else if (key == noKey) {
					showBuyPrompt();
				}
			} else if (activating || alreadyBought) {
				if (key == noKey) {
					scrollOffset = 0;
					exitRequested = true;
				}
			} else if (retryMode) {
				if (key == yesKey) {
					retryMode = false;
					scrollOffset = 0;
					showBuyPrompt();
				} else if (key == noKey) {
					GameCanvas.changeState((byte) 1);
				}
			}
		}
	}

	
	/**
	 * 开始购买游戏
	 */
	private static void startActivation() {
		// Sends the activation request. In threaded mode a new thread does the work through the
		// public accessors, so input and painting continue and the empty labels show that keys are
		// locked. Otherwise the caller's thread blocks for the request plus a 5 s sleep. Both
		// paths end with activating true when the request succeeded or the game was already
		// bought; otherwise retryMode is set. Exceptions are swallowed.
		try {
			if (threadedActivation) {
				new Thread() {
					public void run() {								
						setBusy(true);//请求过程中禁用系统按键
						setDialogText("请稍等游戏激活中...");
						// fetchStatus makes the same HTTP request as fetchActivation and waits for
						// it.
						setActivating(fetchStatus());
						try {
							Thread.yield();
						} catch (Exception e) {
						}
						setActivating((isActivating()) || isAlreadyBought());								
						
						setBusy(false);
						// retryMode is the inverse of the combined result, so exactly one of
						// activating and retryMode is true afterwards.
						setRetryMode(!isActivating());
						if (isAlreadyBought()) {						
							setDialogText((String) null);
							setDialogText(getHadBuyText());		
							activated=true;
							saveActivation();
						} else {
							if (isActivating()) { 
								activated=true;
								saveActivation();								
								setDialogText((String) null);
								setDialogText(getBuyOkText());
							} else {
								setDialogText((String) null);
								setDialogText(getBuyFailText());							
							}
						}
						// Clearing confirmMode lets buttonLabels and handleKey fall through to the
						// result branches or the retry branch.
						setConfirmMode(false);
					}
				}.start();
			} else {
				busy = true;
				dialogText = "请稍等游戏激活中...";
				activating = fetchActivation();
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
				}
				
				activating = activating || alreadyBought;
				busy = false;
				retryMode = !activating;
				
				if (alreadyBought) {
					dialogText = null;
					dialogText = hadBuyText;							
					activated=true;
					saveRecord();
				} else {
					if (activating) { 
						// 激活成功
						activated=true;
						saveRecord();//保存激活记录						
						dialogText = null;
						dialogText = buyOkText;
					} else {
						dialogText = null;
						// 激活失败
						if(statusCode != null && statusCode != ""){
							dialogText = buyFailText + "(状态码：" + statusCode + ")" ;
						}else{
							dialogText = buyFailText + "(状态码：-1" + ")" ;
						}
					}
				}
				
				confirmMode = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 50 and 56 are the MIDP key codes for the 2 and 8 number keys, which work next to the
	 * configured up and down keys. Each press moves 10 px, clamped to 0 and to -scrollRange.
	 * Example with range 30: a down press takes 0 to -10 to -20, then -20 jumps to -30, because 20
	 * >= 30 - 10, and stays there.
	 */
	private static boolean handleUpDown(int key) {
		if ((key == 50) || (key == keyUp)) {
			scrollOffset = ((scrollOffset + 10) >= 0) ? 0 : (scrollOffset + 10);
			return true;
		} else if ((key == 56) || (key == keyDown)) {
			scrollOffset = ((-scrollOffset) >= (scrollRange - 10)) ? -scrollRange
					: (scrollOffset - 10);
			return true;
		}
		return false;
	}

	/**
	 * Answers the sound prompt. The key is cleared even when it is ignored. Confirm plays the
	 * sound and cancel does not; both start the animation.
	 */
	public static void handleMoreKey() {
		int key = pendingKey;
		pendingKey = 0;
		if (soundReady && businessFlag != 0) {
			key = Math.abs(key);
			if (phase == 1) {
				if (key == confirmKey) {
					moreShown = true;
					playSound();
					phase = 2;
				} else if (key == cancelKey) {
					moreShown = false;
					phase = 2;
				}
			}
		}
	}

	/**
	 * Small screens reuse paintSplash, which never advances phase. Otherwise the game logo is
	 * centered in the top half. With starCount 0 logo 2 is centered below it; otherwise logo 2 and
	 * five stars are drawn at logoX, logoY. After more than 10 ticks the sound prompt phase
	 * begins.
	 */
	private static void paintLogo(Graphics g, boolean is12logo) {
		// the first logo
		tick++;
		if (is12logo) {
			paintSplash(g);
		} else {
			// 填充背景
			fillScreen(g, 0);
			
			if(starCount == 0){
				g.drawImage(gameLogo,
						((screenWidth - gameLogo.getWidth()) >> 1),
						(((screenHeight / 2) - gameLogo.getHeight()) >> 1),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(logoImages[2],
						screenWidth / 2,
						((((screenHeight / 2) - gameLogo.getHeight()) >> 1) + gameLogo.getHeight())+logoImages[2].getHeight()/2,
						Graphics.TOP | Graphics.HCENTER);
			}else{
				g.drawImage(gameLogo,
						((screenWidth - gameLogo.getWidth()) >> 1),
						(((screenHeight / 2) - gameLogo.getHeight()) >> 1),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(logoImages[2],
						logoX,
						logoY,
						Graphics.TOP | Graphics.LEFT);

				// Centers the stars vertically on the logo 2 image.
				int startY = logoY + ((logoImages[2].getHeight() - starImage.getHeight()) >> 1);
				for (int i = 0; i < 5; i++) {
					// 星星图片左半为点亮的星星，右半为灰色星星
					if (i < starCount) {
						int clipX = 0;
						int clipY = 0;
						clipX = 0;
						// Each star cell is half the star image wide, plus starSpacing. Example:
						// logoX 24, logo 80 wide, star image 40 wide gives x = 106 + 22 * i.
						drawStarCell(logoImages[2].getWidth()
								+ logoX
								+ starSpacing
								+ (i * (starSpacing
										+ (starImage.getWidth() >> 1))),
								startY, clipX, clipY, g);
					} else {
						// An offset of half the image selects its grey right half for unlit stars.
						int clipX = starImage.getWidth() >> 1;
						int clipY = 0;
						clipX = starImage.getWidth() >> 1;
						drawStarCell(logoImages[2].getWidth()
								+ logoX
								+ starSpacing
								+ (i * (starSpacing
										+ (starImage.getWidth() >> 1))),
								startY, clipX, clipY, g);
					}
				}
			}
			if (tick > 10) {
				phase = 1;
			}
		}
	}

	/**
	 * Clips to one half-image cell at (x, y) and shifts the image left by clipX so that only the
	 * chosen half shows, then restores the full-screen clip.
	 */
	private static void drawStarCell(int x, int y, int clipX, int i, Graphics g) {
		g.setClip(x, y, starImage.getWidth() >> 1, starImage.getHeight());
		g.drawImage(starImage, x - clipX, y - i, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 0 to 20 - draw first logo. 20 to 40 - draw second logo. 40 to 60 -
	 * white background, draw third logo. 60 to 80 - white background, draw
	 * fourth logo. 80 - finishing. A missing logo is skipped.
	 */
	private static void paintSplash(Graphics g) {
		// The blocks are separate ifs, not else-ifs, so when a logo is missing the 20 added ticks
		// let the next block draw in the same frame. Example: tick 5 with logo 0 missing becomes
		// 25 and logo 1 is drawn at once. The first two logos sit on white when businessFlag is 0,
		// otherwise on black.
		if (tick < 20) {
			fillScreen(g, businessFlag == 0 ? 0xffffff : 0x000000);
			if (logoImages[0] != null) {
				g.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				tick += 20;
			}
		}
		if (tick >= 20 && tick < 40) {
			fillScreen(g, businessFlag == 0 ? 0xffffff : 0x000000);
			if (logoImages[1] != null) {
				g.drawImage(logoImages[1], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				tick += 20;
			}
		}
		if (tick >= 40 && tick < 60) {
			fillScreen(g, 0xffffff);// 填充背景
			if (logoImages[2] != null) {
				g.drawImage(logoImages[2], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				tick += 20;
			}
		}
		if (tick >= 60 && tick < 80) {
			fillScreen(g, 0xffffff);// 填充背景
			if(logoImages[3] != null){
				g.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			}else{
				tick += 20;
			}			
		}
		// Frees the images before signalling exit; nothing here reloads them, so paint must not
		// reach the logo branches again.
		if (tick >= 80) {
			releaseImages();//释放图片资源
			exitRequested = true;
		}
	}

	/**
	 * Without sound or without the prompt image the prompt is skipped and the animation starts on
	 * the next frame.
	 */
	private static void paintLogoBar(Graphics g) {
		if (soundReady && soundAsk != null) {
			g.drawImage(soundAsk, 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
		} else {
			phase = 2;
		}
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Each animScript row describes one frame as three (type, value) pairs, one per column. Type
	 * -1 hides the column. Types 3 and 4 draw at the x of column 0 and column 2, whatever slot
	 * they occupy. Type 5 uses the value as a code: animCodes[0] draws logo51, [1] draws
	 * logoImages[5], [2] draws logo52, and [3] draws nothing. Any other type draws
	 * logoImages[type] centered at y = value + 100 + logoOffsetY.
	 */
	private static void paintSequence(Graphics g) {
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);

		for (int col = 0; col < 3; col++) {
			try {
				// A type 0 or 1 column whose value equals offsets[2] pauses 500 ms before drawing.
				// In this script only the second row matches, in two columns, so it holds for
				// about 1 s.
				if (((animScript[animIndex][col * 2] == 0) || (animScript[animIndex][col * 2] == 1))
						&& (animScript[animIndex][(col * 2) + 1] == offsets[2])) {
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}

			if (animScript[animIndex][col * 2] == -1) {
				continue;
			}

			int x = columnX[col];
			if (animScript[animIndex][col * 2] == 3) {
				x = columnX[0];
			} else if (animScript[animIndex][col * 2] == 4) {
				x = columnX[2];
			}

			if (animScript[animIndex][col * 2] == 5) {
				// Small x corrections per column for logo51 and logo52, which are anchored at
				// their top edge instead of their center.
				int[] logo51_52_offset = { 0, -1, -1 };
				if (animScript[animIndex][(col * 2) + 1] == animCodes[0]) {
					g.drawImage(logo51, x + logo51_52_offset[col], 73
							+ logoOffsetY2, Graphics.TOP | Graphics.HCENTER);
				} else if (animScript[animIndex][(col * 2) + 1] == animCodes[1]) {
					g.drawImage(logoImages[animScript[animIndex][col * 2]],
							x, 100 + logoOffsetY, Graphics.VCENTER
									| Graphics.HCENTER);
				} else if (animScript[animIndex][(col * 2) + 1] == animCodes[2]) {
					g.drawImage(logo52, x + logo51_52_offset[col], 72
							+ logoOffsetY2, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				g.drawImage(logoImages[animScript[animIndex][col * 2]], x,
						animScript[animIndex][(col * 2) + 1] + 100+logoOffsetY,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		// After the last row the images are freed and the thread sleeps 1 s before exit is
		// signalled; if that sleep is interrupted, exitRequested stays false.
		animIndex++;
		if (animIndex >= animScript.length) {
			releaseImages();
			try {
				Thread.sleep(1000);
				exitRequested = true;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When textColor2 is zero or more, the text is drawn four times 1 px left, right, up and down
	 * in that color as an outline, then once in textColor1. The caller's color is restored
	 * afterwards.
	 */
	private static final void drawOutlinedText(Graphics g,
			String textContent, int textX, int textY, int latter,
			int textColor1, int textColor2) {
		int tempColor = g.getColor();
		if (textColor2 >= 0) {
			g.setColor(textColor2);
			g.drawString(textContent, textX - 1, textY, latter);
			g.drawString(textContent, textX + 1, textY, latter);
			g.drawString(textContent, textX, textY - 1, latter);
			g.drawString(textContent, textX, textY + 1, latter);
		}
		g.setColor(textColor1);
		g.drawString(textContent, textX, textY, latter);
		g.setColor(tempColor);
	}

	/**
	 * Fills and decorates the panel through drawBox, then draws a single-color border around it.
	 */
	private static void drawPanelFrame(Graphics g, int[] bounds) {
		drawBox(g, bounds[0], bounds[1], bounds[2], bounds[3]);
		g.setColor(10921638); // 只显示边框
		g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	private static void drawBox(Graphics g, int x, int y, int width, int height) {

		// The 10 px tiles fill the box under a clip so that partial tiles at the right and bottom
		// edges are cut off.
		drawTiled(g, x, y, width, height, 0x850b4c19);

		g.setColor(0x1b4c69);
		g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 2, 2);

		g.setColor(0x482038);
		g.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 2, 2);

		g.setColor(0x482038);
		g.drawRoundRect(x + 5, y + 5, width - 10, height - 10, 2, 2);

		g.drawLine(x + 5, y + 12, width - 10, y + 12);
		g.drawLine(x + 5, y + 19, (width * 2) / 3, y + 19);

		g.drawLine(x + 12, y + 5, x + 12, height - 10);

	}

	/**
	 * The tile image is cached and rebuilt only when the color changes. Example: a 220x300 panel
	 * takes 22 by 30 tiles. createRGBImage is called with alpha processing on, so the color's top
	 * byte is used as alpha.
	 */
	private static final void drawTiled(Graphics g, int x, int y,
			int width, int height, int color) {
		int tileX = 0;
		int tileY = 0;

		g.setClip(x, y, width, height);
		if (fillPixels[0] != color) {
			patternImage = null;
			int size = fillPixels.length;
			for (int pos = (size - 1); pos >= 0; pos--) {
				fillPixels[pos] = color;
			}
			patternImage = Image.createRGBImage(fillPixels, 10, 10, true);
		}

		while (tileY < height) {
			while (tileX < width) {
				g.drawImage(patternImage, (x + tileX), (y + tileY), 0);
				tileX += 10;
			}

			tileX = 0;
			tileY += 10;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Wraps by adding the width of one character at a time: a '&' or '|' breaks the line and is
	 * not drawn, and a character that would overflow bounds[2] starts the next line. Each line is
	 * drawn at offset + y, and y steps by the font height + 5. The return value is the height
	 * used, which paintConfirm compares with the box height to get scrollRange.
	 */
	private static int drawWrappedText(Graphics g, String text, int offset,
			int[] bounds, int anchor, int color) {
		int textLength = text.length();
		int y = bounds[1];
		int width = 0;
		String line = null;
		int start = 0;
		int lastY = 0;
		int charWidth = 0;

		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

		for (int i = 0; i < textLength; i++) {
			charWidth = g.getFont().stringWidth(text.charAt(i) + "");
			width += charWidth;

			if ((text.charAt(i) != '&') && (text.charAt(i) != '|')) {
				if (width > bounds[2]) {
					// 当前字符放到下一行重新计算
					i--;
					line = text.substring(start, i + 1);
					width = 0;
					start = i + 1;
				} else if (i == textLength - 1) {
					line = text.substring(start, i + 1);
					width = 0;
				}

				if (line != null) {
					// Only the x of the anchor point is used; the line's y always comes from
					// offset + y.
					int[] coordinate = anchorPoint(bounds, anchor);
					g.setColor(color);
					g.drawString(line, coordinate[0], offset + y, anchor);
					y += (g.getFont().getHeight() + 5);
					lastY = y;
					line = null;
				}
			} else {
				// 换行符：该行在处理下一个字符时绘制
				line = text.substring(start, i);
				start = i + 1;
				width = 0;
			}
		}
		return lastY - bounds[1];
	}

	/**
	 * 32, 1 and 8 are the MIDP values of Graphics.BOTTOM, HCENTER and RIGHT; the point moves to
	 * the bottom edge, the horizontal center or the right edge to match the anchor.
	 */
	private static int[] anchorPoint(int[] bounds, int anchor) {
		int[] point = new int[2];
		point[0] = bounds[0];
		point[1] = bounds[1];

		if ((anchor & 32) != 0)
			point[1] += bounds[3];
		if ((anchor & 1) != 0) {
			point[0] += bounds[2] >> 1;
		} else if ((anchor & 8) != 0)
			point[0] += bounds[2];

		return point;
	}

	/**
	 * The states are checked in priority order. The second confirmation comes before busy because
	 * buyConfirmPending is cleared only just before the request starts. When no state matches,
	 * both labels stay null and paintConfirm draws none.
	 */
	private static String[] buttonLabels() {
		String[] labels = new String[2];
		if (buyConfirmPending) {
			if (swapKeys == 0) {
				labels[0] = "确认";
				labels[1] = "返回";
			} else {
				labels[0] = "返回";
				labels[1] = "确认";
			}
		} else if (busy) {
			labels[0] = "";
			labels[1] = "";
		} else if (confirmMode) {
			if (swapKeys == 0) {
				labels[0] = "确认";
				labels[1] = "返回";
			} else {
				labels[0] = "返回";
				labels[1] = "确认";
			}
		} else if (alreadyBought || activating) {
			if (swapKeys == 0) {
				labels[0] = "";
				labels[1] = "返回";
			} else {
				labels[0] = "返回";
				labels[1] = "";
			}
		} else if (retryMode) {
			if (swapKeys == 0) {
				labels[0] = "重试";
				labels[1] = "返回";
			} else {
				labels[0] = "返回";
				labels[1] = "重试";
			}
		}
		return labels;
	}

	// 激活游戏
	private static boolean fetchActivation() {

		// Sends a GET to the configured activeUrl; any status other than 200 returns false, with
		// the connection still closed in finally. The body is split into statusCode, alreadyBought
		// (status 1301) and the result (hRet equal to "0"). Any exception gives false, and
		// alreadyBought keeps its earlier value, which showBuyPrompt clears before each attempt.
		InputStream is = null;
		boolean temp = false;
		HttpConnection conn = null;

		try {

			conn = (HttpConnection) Connector.open(ActivationScreen.activeUrl);
			Thread.yield();
			conn.setRequestMethod(HttpConnection.GET);
			// The platform's microedition.platform system property is sent as the User-Agent.
			conn.setRequestProperty("User-Agent", System
					.getProperty("microedition.platform"));

			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("X-Online-Host", "gmp.i139.cn:80");
			conn.setRequestProperty("Accept", "*/*");

			int rc = conn.getResponseCode();
			if (rc != 200) {
				return false;
			}

			is = ((InputConnection) conn).openInputStream();

			// 读取网页源代码
			responseBody = readAll(is);

			is.close();
			conn.close();

			// 处理返回结果
			statusCode = extractValue(responseBody, "status=", "\r");
			alreadyBought = extractValue(responseBody, "status=", "\r").equals(
					"1301"); // 1301：已购买过
			temp = extractValue(responseBody, "hRet=", "\r").equals("0"); // 激活是否成功，0:是

		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Returns the text after prefix up to the next suffix, or "" when the prefix is missing.
	 * Example: "status=1301\r\nhRet=0\r\n" with "status=" gives pos 7, end 11 and "1301". The
	 * search for the suffix starts one character after the value begins.
	 */
	private static String extractValue(String result, String prefix,
			String suffix) {
		int pos = -1;

		if ((pos = result.indexOf(prefix)) > -1) {
			pos = pos + prefix.length();
		}

		int end = result.indexOf(suffix, pos + 1);

		if (pos > -1 && end > -1) {
			return result.substring(pos, end);
		}

		return "";
	}

	/**
	 * Each byte becomes one char with no charset decoding, so only single-byte responses read
	 * correctly.
	 */
	private static String readAll(InputStream is) throws IOException {
		int c = 0;
		StringBuffer sb = new StringBuffer();
		while ((c = is.read()) != -1) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Draws the exit confirmation over black unless overlayEnabled is false. With businessFlag 0
	 * the yes and no labels swap sides with swapKeys. Otherwise the promo image is loaded on first
	 * use; when showMoreGame is set it is drawn with three lines of text, and if not, "否" is
	 * always on the left.
	 */
	public static void paintExit(Graphics g) {
		if (!overlayEnabled)
			return;

		fillScreen(g, 0x000000);

		if (businessFlag == 0) {
			TextRenderer.paintText(g, "确认退出?", screenWidth / 2,
					screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER,
					0x0fffff);
			TextRenderer.paintText(g, swapKeys == 1 ? "是" : "否", screenWidth - 5,
					screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT,
					0x0fffff);
			TextRenderer.paintText(g, swapKeys == 1 ? "否" : "是", 5,
					screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT,
					0x0fffff);

		} else {

			if (moreGameImage == null) {
				moreGameImage = ActivationScreen.loadImage("/bin/sp/moreGame.png");
			}
			String[] paintText = null;

			paintText = new String[3];
			g.setColor(0xffffff);
			if (showMoreGame) {
				g.drawImage(moreGameImage, screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);

				paintText[0] = "更多精彩游戏";
				paintText[1] = "尽在游戏频道";
				paintText[2] = "wap.games.example";
				for (int i = 0; i < paintText.length; i++) {

				// Lines stack downward from the screen center, each bottom-anchored and one font
				// height plus 1 px below the previous one.
				g.drawString(paintText[i], screenWidth / 2, screenHeight / 2
						+ i * ((g.getFont().getHeight()) + 1), Graphics.BOTTOM
						| Graphics.HCENTER);
				}

				drawOutlinedText(g, "确认", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT, 0x000000, 0xff0000);
				drawOutlinedText(g, "退出", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT, 0x000000, 0x00ff00);
			} else {

				TextRenderer.paintText(g, "确认退出?", screenWidth / 2,
						screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER,
						0x0fffff);
				TextRenderer.paintText(g, "是", screenWidth - 5,
						screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT,
						0x0fffff);
				TextRenderer.paintText(g, "否", 5, screenHeight - 5,
						Graphics.BOTTOM | Graphics.LEFT, 0x0fffff);
			}
		}
	}

	// 购买
	public static void showBuyPrompt() {
		// Resets the dialog to the first purchase notice and clears every result flag, so that
		// handleKey and buttonLabels take the confirmMode branch.
		dialogText = null;
		dialogText = confirmText;
		confirmMode = true;
		scrollOffset = 0;
		buyConfirmPending = false;
		activating = false;
		alreadyBought = false;
		retryMode = false;
	}

	/**
	 * Although the values are assigned through this, they are static, so the latest call on any
	 * instance wins.
	 */
	public void configure(boolean offline, boolean sound, boolean threaded,
			MIDlet midlet) {
		offlineMode = offline;
		threadedActivation = threaded;
		this.soundEnabled = sound;
		this.midlet = midlet;
	}

	/**
	 * Map the scroll and soft keys.
	 */
	public static void setKeys(int up, int down, int confirm, int cancel) {

		// Only an absolute confirm code of 21 turns the swap on, and no call here turns it off.
		keyUp = up;
		keyDown = down;
		confirmKey = confirm;
		cancelKey = cancel;

		if (Math.abs(confirmKey) == 21) // swap the soft key labels
		{
			swapKeys = 1;
		}
	}

	/**
	 * Handle touch on the panel.
	 */
	public static void handleTouchPanel(int x, int y) {
		// Two 30x30 touch zones at the panel's bottom corners post the confirm or cancel key; the
		// bounds are strict. Example: a panel at (10,10,220,300) has its confirm zone at x 11 to
		// 39 and y 281 to 309.
		if ((x > panelX) && (x < (panelX + 30)) && (y > ((panelY + panelHeight) - 30))
				&& (y < (panelY + panelHeight))) // touch confirm area
		{
			setPendingKey(confirmKey);
		}
		if ((x > ((panelX + panelWidth) - 30)) && (x < (panelX + panelWidth))
				&& (y > ((panelY + panelHeight) - 30))
				&& (y < (panelY + panelHeight))) // touch cancel area
		{
			setPendingKey(cancelKey);
		}
	}

	/**
	 * Handle touch on the bottom.
	 */
	public static void handleTouchBottom(int x, int y) {
		// Same as handleTouchPanel but with 40x40 zones at the bottom corners of the screen, for
		// the exit and sound prompt screens.
		if ((x < 40) && (y > (screenHeight - 40)) && (y < screenHeight)) {
			setPendingKey(confirmKey);
		}
		if ((x > (screenWidth - 40)) && (x < screenWidth) && (y > (screenHeight - 40))
				&& (y < screenHeight)) {
			setPendingKey(cancelKey);
		}
	}

	/**
	 * Large screens load the logo, star, prompt, background and animation images, adjust the
	 * column layout for known heights, and center the star row. Small screens load only the four
	 * logo_ images that paintSplash uses. Any exception stops loading and leaves later images
	 * null.
	 */
	private static void loadImages(boolean fixedLoad) 
	{
		try {
			soundReady = createSoundPlayer();
			if (fixedLoad == false) 
			{
				logoImages = new Image[6];
				gameLogo = loadImage("/bin/sp/gamelogo.png");
				starImage = loadImage("/bin/sp/star.png");
				soundAsk = loadImage("/bin/sp/soundAsk.png");
				// == binds tighter than |, so a missing prompt image also sets soundReady.
				soundReady = soundReady | soundAsk == null;
				for (int i = 0; i < logoImages.length; i++) {
					StringBuffer sb = new StringBuffer();
					sb.append("/bin/sp/logo").append(i).append(".png");
					logoImages[i] = loadImage(sb.toString());
				}
				backgroundImage = loadImage("/bin/sp/bg.png");
				logo51 = loadImage("/bin/sp/logo51.png");
				logo52 = loadImage("/bin/sp/logo52.png");
				
				// Heights not listed keep the default columns, and height 208 changes them only
				// when the width is also 208.
				switch(screenHeight)
				{
				case 240:			
					columnX[0] = 75;
					columnX[1] = 160;
					columnX[2] = 245;
					logoOffsetY = 20;
					break;
				case 208:
					if(screenWidth == 208)
					{			
						columnX[0] = 40;
						columnX[1] = 102;
						columnX[2] = 165;
					}
					break;
				case 360:
					columnX[0] = 110;
					columnX[1] = 180;
					columnX[2] = 250;
					logoOffsetY = 88;			
					logoOffsetY2 = 88;
					break;
				case 310:
				case 309:
				case 308:
				case 307:
				case 320:
					columnX[0] = 49;
					columnX[1] = 120;
					columnX[2] = 190;				
					logoOffsetY = 58;			
					logoOffsetY2 = 38;
					break;
				}
				
				starSpacing = 2;		
				// Centers logo 2 plus five half-width stars and their spacing. Example: width 240,
				// star image 40, logo 80 gives (240 - 110 - 80 - 2) >> 1 = 24.
				logoX = ((screenWidth - 5*(starSpacing + (starImage.getWidth()/2)) - logoImages[2].getWidth() - starSpacing ) >> 1 
						   );
				logoY = (screenHeight >> 1 );
			} 
			else // 小图居中显示
			{
				logoImages = new Image[4];
				for (int i = 0; i < logoImages.length; i++) {
					StringBuffer sb = new StringBuffer();
					sb.append("/bin/sp/logo_").append(i).append(".png");
					logoImages[i] = loadImage(sb.toString());
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * Returns null on any failure, so callers must handle missing images; paintSplash does this by
	 * skipping the logo.
	 */
	private static Image loadImage(String resource) {
		Image img = null;

		try {
			img =  Image.createImage(resource);
		} catch (Exception e) {
		}

		return img;
	}

	/**
	 * Returns true only when a player was created from the WAV resource; the player is not
	 * realized or prefetched here.
	 */
	private static boolean createSoundPlayer() {
		try {
			InputStream resource = "".getClass().getResourceAsStream(
					"/bin/sp/logo_soud.wav");
			soundPlayer = Manager.createPlayer(resource, "audio/wav");
		} catch (Exception e) {
		}
		return soundPlayer != null;
	}

	/**
	 * Starts the sound once and does nothing while it is already playing.
	 */
	private static void playSound() {

		if (!soundReady) {
			return;
		}

		try {
			if (soundPlayer != null) {
				Player p = soundPlayer;
				if (p.getState() != Player.STARTED) {
					p.setLoopCount(1);
					p.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every image reference and closes the player. logoImages must not be null when this is
	 * called, because it is indexed before being cleared.
	 */
	private static void releaseImages() {
		gameLogo = null;
		soundAsk = null;
		starImage = null;
		backgroundImage = null;
		for (int index = 0; index < logoImages.length; index++) {
			logoImages[index] = null;
		}
		logoImages = null;
		logo51 = null;
		logo52 = null;
		spareImage = null;
		if (soundPlayer != null) {
			soundPlayer.close();
		}
		soundPlayer = null;
	}

	/**
	 * readConfig must run before the businessFlag check, because it is what sets the flag.
	 */
	private void init() {
		panelWidth = screenWidth - 20;
		panelHeight = screenHeight - 20;
		
		// 读取配置文件
		readConfig();
		
		if (businessFlag == 2) {
			loadRecord();
		}
	}
	
	/**
	 * The first three bytes are read to pick the charset: an FF FE or FE FF byte-order mark
	 * selects the same name either way, EF BB BF selects UTF-8, and anything else selects
	 * US-ASCII. Lines end at CR LF, and the config alternates a tag line with the value line that
	 * follows it.
	 */
	private void readConfig() {
		Vector configs = new Vector();
		String line = null;
		try {
			DataInputStream is = new DataInputStream("/bin/active.bin"
					.getClass().getResourceAsStream("/bin/active.bin"));

			int c = 0;
			int index = 0;
			byte[] data = new byte[128];
			String encode = null;
			byte[] firstData = new byte[3];

			// 获取编码方式
			is.read(firstData);
			if (firstData[0] == -1 && firstData[1] == -2) {
				encode = "UICODE";
			} else if (firstData[0] == -2 && firstData[1] == -1) {
				encode = "UICODE";
			} else if (firstData[0] == -17 && firstData[1] == -69
					&& firstData[2] == -65) {
				encode = "UTF-8";
			} else {
				encode = "US-ASCII";
			}

			while ((c = is.read()) != -1) {
				if ('\r' == c && is.read() == '\n') {
					if (line == null) {
						line = new String();
					}
					line = line + new String(data, 0, index, encode);
					configs.addElement(line);
					index = 0;
					line = null;
					continue;
				} else {
					data[index++] = (byte) c;
				}
				// Long lines are decoded in 128-byte chunks and joined, because the buffer holds
				// only 128 bytes.
				if (index == 128) {
					if (line == null) {
						line = new String();
					}
					line += new String(data, 0, 128, encode);
					index = 0;
				}
			}

		} catch (IOException e) {
		}

		// indexOf finds a tag anywhere in a line, and the value is taken from the next line, which
		// the loop then skips. A tag that appears twice keeps the later value.
		for (int idx = 0; idx < configs.size(); idx++) {
			line = (String) configs.elementAt(idx);
			if (line.indexOf("[GAMENAME]") >= 0) {
				idx++;
				gameName = (String) configs.elementAt(idx);
			} else if (line.indexOf("[VENDOR]") >= 0) {
				idx++;
				vendor = (String) configs.elementAt(idx);
			} else if (line.indexOf("[PRICE]") >= 0) {
				idx++;
				price = (String) configs.elementAt(idx);
			} else if (line.indexOf("[BUYOK]") >= 0) {
				idx++;
				buyOkText = (String) configs.elementAt(idx);
			} else if (line.indexOf("[HADBUY]") >= 0) {
				idx++;
				hadBuyText = (String) configs.elementAt(idx);
			} else if (line.indexOf("[BUYFAIL]") >= 0) {
				idx++;
				buyFailText = (String) configs.elementAt(idx);
			} else if (line.indexOf("[MOREURL]") >= 0) {
				idx++;
				moreUrl = (String) configs.elementAt(idx);
			} else if (line.indexOf("[ACTIVEURL]") >= 0) {
				idx++;
				activeUrl = (String) configs.elementAt(idx);
			} else if (line.indexOf("[USEAGENT]") >= 0) {
				idx++;
				useUserAgent = ((String) configs.elementAt(idx)).equals("true");
			} else if (line.indexOf("[BUSINESSFLAG]") >= 0) {
				idx++;
				businessFlag = Integer.parseInt((String) configs.elementAt(idx));
			} else if (line.indexOf("[STAR]") >= 0) {
				idx++;
				starCount = Integer.parseInt((String) configs.elementAt(idx));
			}

		}

		// The '|' separators become line breaks when drawWrappedText lays the text out.
		confirmText = "游戏名称："+gameName+"|服务提供商："+vendor+"|资费说明："+price+"元|点击确认按钮确认购买。" +
					  "一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费";

		buyText = "尊敬的客户，您即将购买：|游戏名称："+gameName+
				  "|服务提供商："+vendor+"|资费说明："+price+"元|点击确认按钮确认购买。|中国移动";
	}

	/**
	 * 保存激活记录
	 */
	private static void saveRecord() {

		// When the store does not exist yet, it is created with a one-byte placeholder so that
		// record ID 1, the first ID RMS assigns, exists for setRecord. Only the activated flag is
		// written, as one boolean byte.
		RecordStore list = null;
		try {

			list = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception exception) {
		}
		if (list == null) {
			try {
				list = RecordStore.openRecordStore(recordStoreName, true);
				list.addRecord(new byte[] { 0 }, 0, 1);
			} catch (Exception exception) {
			}
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try 
			{
				dos.writeBoolean(activated);
			} 
			catch (Exception e) 
			{
			}
			dos.close();
			dos = null;
			byte data[] = bos.toByteArray();
			list.setRecord(1, data, 0, data.length);
			list.closeRecordStore();
			list = null;
			bos.close();
			bos = null;
			data = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取激活记录
	 */
	public void loadRecord() {

		// With no store, activated is false; a read failure leaves it unchanged.
		RecordStore list = null;
		try {
			list = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception exception) {
		}
		if (list == null) {
			activated = false;
		} else {

			try {
				byte data[] = list.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				activated = dis.readBoolean();
				dis.close();
				dis = null;
				list.closeRecordStore();
				list = null;
				data = null;				
				bais = null;
			} catch (Exception e) {
			}
		}
	}

	public static void setPendingKey(int key) {
		pendingKey = key;
	}

	/**
	 * With any positive businessFlag the label at index is replaced by a fixed label; with 0 the
	 * array is left as it is.
	 */
	public static void patchStoreLabel(String[] labels, int index) {
		if (businessFlag > 0) {
			labels[index] = "QQ游戏中心";
		}
	}
	
	/**
	 * These setters return the value they assign. The activation thread in startActivation reaches
	 * the dialog state through them and the getters below.
	 */
	public static boolean setBusy(boolean enabled) {
		return busy = enabled;
	}

	public static String setDialogText(String text) {
		return dialogText = text;
	}

	public static boolean setActivating(boolean enabled) {
		return activating = enabled;
	}

	public static boolean fetchStatus() {
		return fetchActivation();
	}

	public static boolean isActivating() {
		return activating;
	}

	public static boolean isAlreadyBought() {
		return alreadyBought;
	}

	public static boolean setRetryMode(boolean active) {
		return retryMode = active;
	}

	public static String getHadBuyText() {
		return hadBuyText;
	}

	public static void saveActivation() {
		saveRecord();
	}

	public static String getBuyOkText() {
		return buyOkText;
	}

	public static String getBuyFailText() {
		return buyFailText;
	}

	public static boolean setConfirmMode(boolean enabled) {
		return confirmMode = enabled;
	}
}
