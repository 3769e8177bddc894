package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Creates and saves a ship's items.
 */
public class EquipmentStore {

    /**
     * @return the first level of the ship's three item chains, in the order of
     *         the crystal tips: gun, attack, shield
     */
    public static Equipment[] createDefault(byte ship) {
        Equipment[] items = new Equipment[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Equipment(GameData.skillChains[ship * 3 + i][0]);
        }
        return items;
    }

    public static void write(Equipment item, DataOutputStream out) throws Exception {
        out.writeShort(item.id);
    }

    public static Equipment read(DataInputStream in) throws Exception {
        return new Equipment(in.readShort());
    }
}
