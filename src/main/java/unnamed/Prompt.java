/*
 * Runs an in-game payment prompt that charges for a stage by sending text messages, and keeps
 * payment progress for two stages in paidFlags and sentCounts. The constructor reads a binary
 * resource into the static config arrays, prefixes the message contents, restores saved progress
 * from a record store and fills the price placeholders in the prompt texts. It must run before any
 * static method that reads those arrays. enterStage picks a stage and shows its prompt. handleKey
 * then drives a state machine in menuState (0 prompt, 1 sending, 2 paid, 3 failed, 4 partly sent),
 * renderPrompt draws the current state, and saveData writes progress back.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Prompt {
	/**
	 * Supplies the user, channel, game and message routing values. It is set only by the
	 * constructor, so static calls that come before it find null.
	 */
	private static DeviceInfo device;

	public static String[] smsParams;
	public static String[] xorKeys;
	public static String[] xorData;
	/**
	 * Holds one entry per xorData entry, made by xorBytes with the xorKeys entry of the same
	 * index. decoded[0] is the address prefix passed to sendSms.
	 */
	public static String[] decoded;
	public static String[] labels;
	public static String[] prefixes;
	public static String[] contents;
	public static int[] unitPrices;
	public static int[] amounts;
	public static int[] codeIndexes;
	/**
	 * Holds one pair per charge: [0] is the number of messages required and [1] is the price per
	 * message. formatTexts fills it.
	 */
	public static int[][] quotas;
	public static boolean[] flags;
	public static int[][][] extraData;
	public static String[] suffixes;
	public static String[] texts;
	public static String[] recommendations;
	public static String[] hints;

	public static int mode;

	/**
	 * loadConfig reads this resource in a fixed order. Each array is stored as a length int
	 * followed by its items, so the file layout must match those reads exactly.
	 */
	private static String dataPath = "/bin/l1.bin";
	/**
	 * Set when the device fee mode is 1. It switches formatTexts and sendSms to their one-message
	 * variants and skips content decoration in mode 0.
	 */
	private static boolean trialMode = false;

	public static String productName;
	public static String channel;
	public static String region;

	public static final String[] menuLabels = { "游戏关卡", "死亡复活" };
	public static final boolean[] enabledFlags = { true, false, false, false,
			true, true };

	/**
	 * Index of the charge being offered. It selects the entry in texts, quotas, hints and contents
	 * and the save slot.
	 */
	public static byte stage = 0;
	/**
	 * saveData writes paidFlags, then sentCounts, then savedValue, and loadData reads them back in
	 * the same order.
	 */
	public static boolean[] paidFlags = new boolean[2];
	public static byte[] sentCounts = new byte[2];
	private static String recordStoreName = "SMJ_FEE_Plane";
	private static int savedValue = 0;
	private static int payKeyCode = 6;
	private static int cancelKeyCode = 7;

	public static short progress = 0;

	public static String hotline = null;
	public static String contactInfo = null;
	public static String moreUrl = null;

	private static MessageConnection connection = null;
	public static String sentTo = null;
	public static String errorMessage = null;
	public static int payStep = 0;
	public static int menuState = 0;
	public static String message;
	public static boolean showOk;
	public static boolean showBack;
	public static boolean ready = true;
	public static int keyCode = 0;
	public static boolean busy = false;
	private static String[] buttonLabels = { "确认", "返回", "重试", "返回" };
	/**
	 * Zero turns scrolling off, because handleKey passes keys to scroll only while this is
	 * positive.
	 */
	public static int scrollLimit = 0;
	public static int scrollOffset = 0;
	private static int highlightColor = 16776960;
	private static int textColor = 16776960;

	public static MessageConnection smsConnection = null;
	public static int cooldown = 0;

	public static void saveData() {
		RecordStore recordStore = null;
		try {
			// The store is first opened without create. If it is missing, it is created with a
			// one-byte placeholder so that record 1 exists for setRecord below.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception localException) {
		}
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore(recordStoreName, true);
				recordStore.addRecord(new byte[1], 0, 1);
			} catch (Exception localException1) {
			}
		}
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localByteArrayOutputStream);
			try {
				int i = 0;
				while (i < paidFlags.length) {
					localDataOutputStream.writeBoolean(paidFlags[i]);
					i++;
				}
				i = 0;
				while (i < sentCounts.length) {
					localDataOutputStream.writeByte(sentCounts[i]);
					i++;
				}
				localDataOutputStream.writeInt(savedValue);
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
			localDataOutputStream.close();
			localDataOutputStream = null;
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			// Overwrites record 1 with the whole state. Any failure here, including a store that
			// could not be opened, is only printed.
			recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);

			recordStore.closeRecordStore();
			recordStore = null;
			localByteArrayOutputStream.close();
			localByteArrayOutputStream = null;
			localDataOutputStream = null;
			arrayOfByte = null;
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}
	}

	private static void loadData() {
		RecordStore recordStore = null;
		try {
			// Opens without create, so on a first run the defaults (false and 0) stay in place.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception localException) {
		}
		if (recordStore != null) {
			try {
				// A short record, such as the one-byte placeholder, makes a later read throw. The
				// exception is swallowed, and the fields read before it keep their new values.
				byte[] arrayOfByte = recordStore.getRecord(1);
				DataInputStream localDataInputStream = new DataInputStream(
						new ByteArrayInputStream(arrayOfByte));
				int i = 0;
				while (i < paidFlags.length) {
					paidFlags[i] = localDataInputStream.readBoolean();
					i++;
				}
				i = 0;
				while (i < sentCounts.length) {
					sentCounts[i] = localDataInputStream.readByte();
					i++;
				}
				savedValue = localDataInputStream.readInt();

				localDataInputStream.close();
				localDataInputStream = null;
				recordStore.closeRecordStore();
				recordStore = null;

				arrayOfByte = null;
			} catch (Exception localException1) {
			}
		}
	}

	/**
	 * loadConfig must come first, because decorateContents reads prefixes and contents, and
	 * formatTexts reads amounts, unitPrices, suffixes and quotas.
	 */
	public Prompt() {
		device = new DeviceInfo(CMIDlet.midlet);
		trialMode = device.getFeeMode() == 1;
		loadConfig();
		decorateContents();
		loadData();
		formatTexts();
	}

	/**
	 * In mode 0 outside trial mode, each content gets prefixes[0] and five device values,
	 * separated by spaces, placed ahead of its text. Any other mode adds only prefixes[0]. It runs
	 * once from the constructor, and a second call would prepend again.
	 */
	private void decorateContents() {
		int i;
		switch (mode) {
		case 0:
			if (trialMode) {
				return;
			}
			i = 0;
			while (i < contents.length) {
				contents[i] = prefixes[0] + device.getUserId() + " "
						+ device.getChannelId() + " " + device.getGameId() + " "
						+ device.getVersion() + " " + device.getPlatform()
						+ " " + contents[i];

				System.out.println("strContents[" + i + "] " + contents[i]);

				i++;
			}

			break;
		default:
			i = 0;
			while (i < contents.length) {
				contents[i] = prefixes[0] + contents[i];

				System.out.println("strContents[" + i + "] " + contents[i]);

				i++;
			}
		}
	}

	// Fills the S, N and P placeholders of each text with the first digit of
	// amount, message count and price per message.
	public static void formatTexts() {
		// When the first price is zero or less, texts stay untouched and quotas stay all zero.
		// That also hides the progress lines in renderPrompt, which needs quotas[stage][0] > 0.
		if (unitPrices[0] <= 0) {
			return;
		}
		int i = 0;
		while (i < texts.length) {
			char c;
			// Trial mode always uses one message costing the whole amount, so amount 4 gives N=1,
			// P=4 and quotas {1,4}.
			if (trialMode) {
				c = ("" + amounts[i]).charAt(0);

				texts[i] = texts[i].replace('S', c);

				int j = 1;

				c = ("" + j).charAt(0);
				texts[i] = texts[i].replace('N', (char) 49);

				quotas[i][0] = j;
				int k = amounts[i];
				c = ("" + k).charAt(0);
				texts[i] = texts[i].replace('P', c);

				quotas[i][1] = k;
				// suffixes[0] is appended after substitution, so any S, N or P letters in it are
				// kept.
				texts[i] = texts[i] + suffixes[0];

				System.out.println("texts[" + i + "]=" + texts[i]);
			} else {
				c = ("" + amounts[i]).charAt(0);
				texts[i] = texts[i].replace('S', c);

				// For example, amount 6 with unit price 2 gives 3 messages at 2 each, so quotas is
				// {3,2}. Amount 1 with unit price 2 gives 1 message at 1.
				int j = amounts[i] < unitPrices[0] ? 1
						: amounts[i] / unitPrices[0];
				c = ("" + j).charAt(0);
				texts[i] = texts[i].replace('N', c);

				quotas[i][0] = j;

				int k = amounts[i] < unitPrices[0] ? amounts[i] : unitPrices[0];

				c = ("" + k).charAt(0);
				texts[i] = texts[i].replace('P', c);

				quotas[i][1] = k;

				texts[i] = texts[i] + suffixes[0];

				System.out.println("texts[" + i + "]=" + texts[i]);
			}
			i++;
		}
	}

	private static void loadConfig() {
		DataInputStream localDataInputStream = null;
		// The resource is looked up through the String class, and the leading slash makes the path
		// resolve from the jar root.
		Class localClass = dataPath.getClass();
		InputStream localInputStream = localClass
				.getResourceAsStream(dataPath);
		localDataInputStream = new DataInputStream(localInputStream);
		// Any read error stops the load silently and leaves the arrays not yet read as null.
		try {
			productName = localDataInputStream.readUTF();
			channel = localDataInputStream.readUTF();
			region = localDataInputStream.readUTF();
			// xorKeys needs at least as many entries as xorData, because each data entry is paired
			// with the key of the same index.
			int i = localDataInputStream.readInt();
			xorKeys = new String[i];
			i = 0;
			while (i < xorKeys.length) {
				xorKeys[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			xorData = new String[i];
			decoded = new String[i];
			i = 0;
			while (i < xorData.length) {
				xorData[i] = localDataInputStream.readUTF();
				decoded[i] = xorBytes(xorKeys[i], xorData[i]);
				i++;
			}
			i = localDataInputStream.readInt();
			prefixes = new String[i];
			i = 0;
			while (i < prefixes.length) {
				prefixes[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			contents = new String[i];
			i = 0;
			while (i < contents.length) {
				contents[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			unitPrices = new int[i];
			i = 0;
			while (i < unitPrices.length) {
				unitPrices[i] = localDataInputStream.readInt();
				i++;
			}
			i = localDataInputStream.readInt();
			amounts = new int[i];
			// quotas is sized together with amounts so that formatTexts can fill one pair per
			// amount.
			quotas = new int[i][2];
			i = 0;
			while (i < amounts.length) {
				amounts[i] = localDataInputStream.readInt();
				i++;
			}
			i = localDataInputStream.readInt();
			codeIndexes = new int[i];
			i = 0;
			while (i < codeIndexes.length) {
				codeIndexes[i] = localDataInputStream.readInt();
				i++;
			}
			i = localDataInputStream.readInt();
			flags = new boolean[i];
			i = 0;
			while (i < flags.length) {
				flags[i] = localDataInputStream.readBoolean();
				i++;
			}
			i = localDataInputStream.readInt();
			extraData = new int[i][][];
			i = 0;
			// The data has three levels: a group count, then a row count for each group, then for
			// each row a length and its ints.
			while (i < extraData.length) {
				int j = localDataInputStream.readInt();
				extraData[i] = new int[j][];
				j = 0;
				while (j < extraData[i].length) {
					extraData[i][j] = new int[localDataInputStream.readInt()];
					int k = 0;
					while (k < extraData[i][j].length) {
						extraData[i][j][k] = localDataInputStream.readInt();
						k++;
					}
					j++;
				}
				System.out.println();
				i++;
			}
			i = localDataInputStream.readInt();
			suffixes = new String[i];
			i = 0;
			while (i < suffixes.length) {
				suffixes[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			labels = new String[i];
			i = 0;
			while (i < labels.length) {
				labels[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			texts = new String[i];
			i = 0;
			while (i < texts.length) {
				texts[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			hints = new String[i];
			i = 0;
			while (i < hints.length) {
				hints[i] = localDataInputStream.readUTF();
				i++;
			}
			i = localDataInputStream.readInt();
			recommendations = new String[i];
			i = 0;
			while (i < recommendations.length) {
				recommendations[i] = localDataInputStream.readUTF();

				System.out.println("strRecommand[" + i + "]=" + recommendations[i]);

				// A value starting with '#' becomes null. Entries 4, 6 and 8 are then copied into
				// hotline, contactInfo and moreUrl, so the list needs at least nine entries.
				if (recommendations[i].charAt(0) == '#') {
					recommendations[i] = null;
				}
				i++;
			}
			hotline = recommendations[4];
			contactInfo = recommendations[6];
			moreUrl = recommendations[8];
			mode = localDataInputStream.readInt();

			// A trailing int is read and discarded.
			localDataInputStream.readInt();
			localDataInputStream.close();
			localDataInputStream = null;
		} catch (Exception localException) {
		}
	}

	// XORs every byte of the first string with all bytes of the second.
	private static final String xorBytes(String s, String s1) {

		// The default charset is used both to take the bytes and to build the result.
		byte[] abyte0 = s.getBytes();
		byte[] abyte1 = s1.getBytes();

		// Each byte is XORed with every byte of the second string in turn, so the result equals
		// one XOR with the combined XOR of those bytes, whatever their order.
		for (int i = 0; i < abyte0.length; i++) {
			for (int j = 0; j < abyte1.length; j++) {
				abyte0[i] = (byte) (abyte1[j] ^ abyte0[i]);
			}
		}
		return new String(abyte0);
	}

	/**
	 * Both branches make the same test. sendSms returns its first argument, decoded[0], on
	 * success, and that equals xorBytes(xorKeys[0], xorData[0]) as computed in loadConfig. On
	 * failure it returns "false".
	 */
	public static boolean isPaid(int index) {
		try {
			boolean flag = false;
			switch (mode) {
			case 0:
				if (sendSms(decoded[0], contents[index]).equals(
						xorBytes(xorKeys[0], xorData[0]))) {
					flag = true;
				}
				break;
			default:
				if (!sendSms(decoded[0], contents[index]).equals(
						xorBytes(xorKeys[0], xorData[0]))) {
					break;
				}
				flag = true;
			}
			return flag;
		} catch (Exception localException) {
		}
		return false;
	}

	// Sends the payment message; returns the given address, or "false" on error.
	private static String sendSms(String s, String s1) {
		try {
			// Waits briefly before sending. The thread in handleKey counts a send only if the
			// whole call took over 150 ms.
			Thread.sleep(100L);
			TextMessage textmessage = null;
			String s2;
			switch (mode) {
			case 0:
				if (trialMode) {
					// Trial mode asks the device for parameters by the stage's code index and the
					// product number. productName must parse as an int, otherwise the catch below
					// records the error.
					smsParams = device.getCodeSmsParams(codeIndexes[stage],
							Integer.parseInt(productName));

					// smsParams[1] is appended to the address prefix s. smsParams[0] is the
					// payload, and outside trial mode the payload also carries the decorated
					// contents entry.
					s2 = s + smsParams[1];
					sentTo = s2;
					connection = (MessageConnection) Connector
							.open(s + smsParams[1]);
					textmessage = (TextMessage) connection.newMessage("text");
					textmessage.setPayloadText(smsParams[0]);
				} else {
					// Uses the per-message price that formatTexts stored in quotas.
					smsParams = device.getPriceSmsParams(quotas[stage][1]);


					s2 = s + smsParams[1];
					sentTo = s2;
					connection = (MessageConnection) Connector
							.open(s + smsParams[1]);
					textmessage = (TextMessage) connection.newMessage("text");

					textmessage.setPayloadText(smsParams[0] + " " + s1);
				}
				break;
			default:
				// Other modes use s itself as the address and send the content unchanged.
				s2 = s;
				connection = (MessageConnection) Connector.open(s2);
				sentTo = s2;
				textmessage = (TextMessage) connection.newMessage("text");
				textmessage.setPayloadText(s1);
			}
			try {
				connection.send(textmessage);
			} finally {
				// The connection is closed even when send throws. The exception still reaches the
				// outer catch, which stores its message in errorMessage.
				connection.close();
			}
			MessageConnection messageconnection = null;
			TextMessage textmessage1 = null;
			return s;
		} catch (Exception exception) {
			errorMessage = exception.getMessage();
			exception.printStackTrace();
		}
		return "false";
	}

	/**
	 * Resets keys, scrolling and the sending flags, shows the stage text with both buttons and
	 * reloads saved progress. Without resume, the stage's sent count is set to zero in memory
	 * only, until the next saveData. Both paths switch the canvas to state 15.
	 */
	public static void enterStage(byte newStage, boolean resume) {
		stage = newStage;
		KeyState.reset();
		KeyState.active = 0;
		scrollOffset = 0;
		ready = true;
		busy = false;
		setPrompt(0, texts[stage], true, true);
		loadData();
		if (resume) {
			GameCanvas.changeState((byte) 15);
			if (newStage == 0) {
				return;
			}
		} else {
			sentCounts[newStage] = 0;
			GameCanvas.changeState((byte) 15);
		}
	}

	/**
	 * A null text keeps the previous message, so a call can change the state and buttons alone.
	 */
	public static void setPrompt(int state, String text, boolean showOk, boolean showBack) {
		menuState = state;
		if (text != null) {
			message = null;
			message = text;
		}
		Prompt.showOk = showOk;
		Prompt.showBack = showBack;
	}

	public static void setKeyCode(int code) {
		// The absolute value is stored so that key codes of either sign compare equal to
		// payKeyCode and cancelKeyCode.
		keyCode = Math.abs(code);
		KeyState.reset();
	}

	public static void handleKey() {
		// While scrolling is on, key 1 and the cancel key are taken by scroll and never reach the
		// state machine.
		if (scrollLimit > 0 && scroll(keyCode)) {
			return;
		}
		switch (menuState) {
		case 0:
			if (keyCode == payKeyCode) {
				// The pay key moves to state 1 and clears the key, so the next handleKey call
				// starts the send.
				setPrompt(1, "付费中请稍等...", false, false);
				setKeyCode(0);
			} else if (keyCode == cancelKeyCode) {
				setKeyCode(0);
				cancelStage();
			}
			break;
		case 1:
			// ready stops a second send thread from starting. It is set again by enterStage or by
			// the key handlers in states 3 and 4.
			if (ready) {
				ready = false;
				new Thread() {
					public void run() {
						long l = System.currentTimeMillis();
						// This runs on its own thread and writes shared statics that handleKey and
						// renderPrompt read.
						busy = isPaid(stage)
								&& System.currentTimeMillis() - l > 150L;
						if (busy) {
							sentCounts[stage] =(byte) (sentCounts[stage]+1);
							// With a quota of 3, the count goes to 1 and then 2, each time showing
							// state 4. At 3 the stage is marked paid and its hint shows in state
							// 2. With a quota of 1 the count is reset to 0 at once.
							if (sentCounts[stage] >= quotas[stage][0]) {
								if (quotas[stage][0] == 1) {
									sentCounts[stage] = 0;
								}
								paidFlags[stage] = true;
								saveData();
								Prompt.setPrompt(2, hints[stage], false, true);
							} else {
								Prompt.setPrompt(4, "发送成功！", false, true);
							}
							saveData();
						} else {
							Prompt.setPrompt(3, "很遗憾，付费失败", true, true);
						}
					}
				}.start();
			}
			break;
		case 2:
			if (keyCode == cancelKeyCode) {
				// In the paid state only the cancel key continues, and it carries out the stage's
				// action.
				triggerStageAction();
				setKeyCode(0);
			}
			break;
		case 3:
			if (keyCode == payKeyCode) {
				ready = true;
				setPrompt(0, texts[stage], true, true);
				setKeyCode(0);
			} else if (keyCode == cancelKeyCode) {
				ready = true;
				cancelStage();
				setKeyCode(0);
			}
			break;
		case 4:
			if (keyCode == cancelKeyCode) {
				ready = true;
				setPrompt(0, texts[stage], true, true);
				setKeyCode(0);
			}
			break;
		}
	}

	public static void renderPrompt(Graphics g, int frame, int ticks) {
		// Uses a fixed 240x320 layout: a dark overlay, a yellow border, and text wrapped to 190
		// pixels and centered at x 120.
		GraphicsUtil.drawShadowRegion(g, 0, 0, 240, 320, 0xAC000000);
		g.setColor(0xFFFF00);
		g.drawRect(0, 0, 240, 318);
		String[] lines = GraphicsUtil.wrapText(message, Font.getFont(0, 0, 8),
				190);

		int y = 40;
		if (message != null) {
			GraphicsUtil.drawLines(lines, 120, y, highlightColor, 0, 17);
		}

		if (3 == menuState) {
			if (showOk) {
				TextRenderer.paintText(g, buttonLabels[0], 5, 310, 36,
						highlightColor);
			}
			if (showBack) {
				TextRenderer.paintText(g, buttonLabels[1], 235, 310, 40,
						highlightColor);
			}
		} else {
			if (0 == menuState) {
				// For example, sent count 1 with quotas {3,2} shows amount 2/6 and messages 1/3.
				if (quotas[stage][0] > 0) {
					TextRenderer.paintText(g, "已交付金额:"
							+ (sentCounts[stage] * quotas[stage][1]) + "/"
							+ (quotas[stage][0] * quotas[stage][1]) + "元", 120,
							260, 17, highlightColor);

					TextRenderer.paintText(g, "已发送短信:" + sentCounts[stage]
							+ "/" + quotas[stage][0] + "条", 120, 280, 17,
							highlightColor);
				}
			}
			if (showOk) {
				TextRenderer.paintText(g, buttonLabels[0], 5, 310, 36,
						highlightColor);
			}
			if (showBack) {
				TextRenderer.paintText(g, buttonLabels[1], 235, 310, 40,
						highlightColor);
			}
		}
	}

	// Scrolls the prompt text by 10 pixels, clamped to [-scrollLimit, 0].
	private static boolean scroll(int n) {
		// Key 1 scrolls back toward 0: -25 becomes -15, and -5 becomes 0.
		if (n == 1) {
			scrollOffset = (scrollOffset += 10) >= 0 ? 0 : scrollOffset;
			return true;
		}
		if (n == cancelKeyCode) {
			// The cancel key moves 10 further and snaps to -scrollLimit once within 10 of it. With
			// limit 35, offset -30 becomes -35.
			scrollOffset = -scrollOffset >= scrollLimit - 10 ? -scrollLimit
					: scrollOffset - 10;
			return true;
		}
		return false;
	}

	public static void triggerStageAction() {
		// Stage 0 switches the canvas to state 3. Stage 1 revives the player and returns to the
		// previous game state. Other stages only reset keys.
		switch (stage) {
		case 0: {
			GameCanvas.changeState((byte) 3);
			break;
		}
		case 1: {
			GameCanvas.player.clearFlag(64);
			GameCanvas.player.setState((byte) 3);

			// Refills current hit points from hitPoints[1], then refreshes the bars before the
			// state change, and starts a cooldown of 200.
			GameCanvas.player.hitPoints[0] = GameCanvas.player
					.hitPoints[1];
			GameScene.updateBars(GameCanvas.player, (byte) 0);
			GameCanvas.changeState(GameCanvas.previousGameState);
			cooldown = 200;
			break;
		}
		default: {
			break;
		}
		}
		KeyState.reset();
	}

	/**
	 * Declining stage 0 goes to canvas state 1 and declining stage 1 goes to state 99. Any other
	 * stage only resets keys.
	 */
	public static void cancelStage() {
		switch (stage) {
		case 0: {
			GameCanvas.changeState((byte) 1);
			break;
		}
		case 1: {
			GameCanvas.changeState((byte) 99);
			break;
		}
		}
		KeyState.reset();
	}

}
