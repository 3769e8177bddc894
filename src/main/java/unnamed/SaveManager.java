/*
 * Keeps game progress and settings in MIDP record stores. save serializes a store's fields and
 * writes them to a numbered record, and load reads that record back and applies it. PRMS_ROL holds
 * the player state, scene parameter and registry variables. PRMS_CFG holds the platform flags and
 * volume. deserialize must read fields in the same order serialize writes them. loaded says
 * whether a progress save exists: init sets it, successful saves set it, and resetSaves clears it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {
	public static boolean loaded = false;

	public static void resetSaves() {
		try {
			deleteStore("PRMS_ROL");
			loaded = false;
		} catch (Exception e) {
		}
	}

	public static void deleteStore(String storeName) {
		RecordStore recordStore = null;
		try {
			// Opening without create throws when the store is absent, and the empty catch ignores
			// that.
			recordStore = RecordStore.openRecordStore(storeName, false);
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
				RecordStore.deleteRecordStore(storeName);
			}
		} catch (Exception e) {
		}
	}

	private static byte[] serialize(String recordStore, int recordId, ByteArrayOutputStream bos, DataOutputStream dos) throws Exception {
		byte[] data;
		if (recordStore.equals("PRMS_ROL")) {
			Player2.writeState(GameCanvas.player, dos);
			dos.writeByte(GameCanvas.sceneParam);
			dos.writeInt(Registry.variables.length);
			for (int i = 0; i < Registry.variables.length; i++) {
				dos.writeShort(Registry.variables[i]);
			}
			data = bos.toByteArray();
		} else if (recordStore.equals("PRMS_CFG")) {
			dos.writeByte(ResourceLoader.platformFlags);
			dos.writeByte(SoundPlayer.volume);
			data = bos.toByteArray();
		} else {
			// Other store names yield null, which makes writeRecord fail and save return false.
			data = null;
		}
		return data;
	}

	private static boolean deserialize(String recordStore, int recordId, DataInputStream is) throws Exception {
		if (recordStore.equals("PRMS_ROL")) {
			GameCanvas.player = Player2.readState(is);
			GameCanvas.sceneParam = is.readByte();
			// If the stored count exceeds the array length, the exception ends load with false
			// after the earlier fields were already applied.
			int count = is.readInt();
			for (int i = 0; i < count; i++) {
				Registry.variables[i] = is.readShort();
			}
		} else if (recordStore.equals("PRMS_CFG")) {
			// Stored flags are ORed into the current ones rather than replacing them.
			ResourceLoader.platformFlags |= is.readByte();
			SoundPlayer.volume = is.readByte();
		}
		return true;
	}

	public static boolean save(String recordStore, int recordId) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			boolean written = writeRecord(recordStore, recordId, serialize(recordStore, recordId, bos, dos));
			dos.close();
			bos.close();
			dos = null;
			bos = null;
			loaded |= written;
			return written;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean load(String recordStore, int recordId) {
		try {
			byte[] data = readRecord(recordStore, recordId);
			// One-byte records are writeRecord's placeholders, so they count as no save.
			if (data == null || data.length <= 1) {
				return false;
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			deserialize(recordStore, recordId, dis);
			dis.close();
			dis = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean writeRecord(String recordStoreName, int recordId, byte[] data) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore == null) {
				return false;
			} else {
				// Record ids start at 1, so saving to id 3 in an empty store first adds three
				// one-byte records, then overwrites id 3.
				while (recordStore.getNumRecords() < recordId) {
					recordStore.addRecord(new byte[] { 0 }, 0, 1);
				}
				recordStore.setRecord(recordId, data, 0, data.length);
				recordStore.closeRecordStore();
				recordStore = null;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			return false;
		}
	}

	private static byte[] readRecord(String recordStoreName, int recordId) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// Opening with create makes an empty store if none exists, and it then has too few
			// records.
			if (recordStore != null && recordStore.getNumRecords() >= recordId) {
				byte[] data = recordStore.getRecord(recordId);
				recordStore.closeRecordStore();
				recordStore = null;
				return data;
			} else {
				recordStore.closeRecordStore();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final void init() {
		loaded = load("PRMS_ROL", 1);
	}
}
