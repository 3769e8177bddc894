/*
 * Plays looping MIDI music through one static Player, loading /bin/sound/<id>.mid for a track id.
 * The playing flag gates everything: playSound does nothing while it is false, and stopMusic
 * clears it and closes the player. setVolume sets playing again when the volume rises above zero
 * and restarts the current scene's track. pauseMusic stops the player without closing it.
 * volumeControl comes from the latest playSound, so setVolume needs one to have run.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {
	public static boolean muted = false;
	public static boolean playing = false;
	public static byte fadeStep = 0;
	public static byte volume = 40;
	private static SoundPlayer instance = null;
	private static VolumeControl musicVolumeControl = null;
	private static VolumeControl volumeControl = null;
	private static final String[] SOUND_FILES = { "a1.wav", "a2.wav", "a3.wav", "a4.wav", "ac.wav", "am.wav", "hurt.wav", "skill.wav", "sprint.wav", "levup.wav", "dialog.wav" };
	private static Player[] players = null;
	private static byte activeLoops = 0;
	private static byte fadeCounter = 0;
	private static Player currentPlayer = null;
	private static int currentSoundId = -1;
	private static final String[][] MIME_TYPES = { { "mid", "audio/midi" }, { "amr", "audio/amr" }, { "wav", "audio/x-wav" } };

	public static final void createInstance() {
		instance = new SoundPlayer();
	}

	public void playerUpdate(Player player, String eventType, Object eventData) {
		// In effect this reacts only to END_OF_MEDIA, lowering the loop count and detaching the
		// shared listener.
		if (!eventType.equals(PlayerListener.STARTED) && eventType.equals(PlayerListener.END_OF_MEDIA)) {
			activeLoops--;
			player.removePlayerListener(instance);
		}
	}

	public static void playSound(int soundId) {
		if (!playing) {
			return;
		} else {
			// A new id closes the old player; stopMusic clears playing, so it is set back before
			// loading.
			if (soundId != currentSoundId) {
				stopMusic();
				playing = true;
				currentPlayer = loadPlayer("/bin/sound/" + soundId + ".mid");
			}
			currentSoundId = soundId;
			// Loop count -1 repeats without end; repeating the same id reuses the loaded player.
			startPlayer(currentPlayer, null, -1);
			volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
			volumeControl.setMute(false);
			volumeControl.setLevel(volume);
		}
	}

	public static void stopMusic() {
		playing = false;
		if (currentPlayer == null) {
			return;
		}
		stopPlayer(currentPlayer, null);
		currentPlayer.close();
		currentPlayer = null;
		currentSoundId = -1;
	}

	public static void setVolume(byte volumeLevel) {
		if (volumeLevel <= 0) {
			volume = 0;
			if (playing) {
				stopMusic();
			}
			return;
		} else {
			// Clamped to 100, the top of the VolumeControl range.
			volume = volumeLevel > 100 ? (byte) 100 : volumeLevel;
			if (!playing) {
				playing = true;
				if (GameCanvas.currentScene != null) {
					playSound(GameCanvas.currentScene.musicTrack);
				} else {
					playSound(0);
				}
			}
			volumeControl.setLevel(volume);
		}
	}

	public static void pauseMusic() {
		if (!playing) {
			return;
		}
		try {
			currentPlayer.stop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static void resumeMusic() {
		if (!playing) {
			return;
		}
		try {
			// The same id finds the stopped player, so startPlayer restarts the track from media
			// time 0.
			playSound(GameCanvas.currentScene == null ? 0 : GameCanvas.currentScene.musicTrack);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private static void startPlayer(Player player, PlayerListener listener, int loopCount) {
		try {
			switch (player.getState()) {
			case Player.REALIZED:
			case Player.PREFETCHED:
				if (listener != null) {
					player.addPlayerListener(listener);
					activeLoops++;
				}
				player.setLoopCount(loopCount);
				player.setMediaTime(0);
				player.start();
				break;
			case Player.STARTED:
				// Media time is in microseconds; a running player rewinds only once it has passed
				// 50.
				if (player.getMediaTime() > 50) {
					player.setMediaTime(0);
				}
				break;
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static void stopPlayer(Player player, PlayerListener listener) {
		try {
			player.stop();
			if (listener != null) {
				player.removePlayerListener(listener);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private static Player loadPlayer(String soundFile) {
		InputStream is = "".getClass().getResourceAsStream(soundFile);
		Player player = null;
		try {
			player = Manager.createPlayer(is, getMimeType(soundFile));
			// Realizing and prefetching leave the player in a state that startPlayer starts.
			player.realize();
			player.prefetch();
			is.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		is = null;
		return player;
	}

	private static String getMimeType(String fileName) {
		int i = MIME_TYPES.length;
		// Matches by file suffix, scanning from the last entry; no match returns null.
		while (--i >= 0) {
			if (fileName.endsWith(MIME_TYPES[i][0])) {
				return MIME_TYPES[i][1];
			}
		}
		return null;
	}
}
