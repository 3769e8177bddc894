package unnamed;

/**
 * One of the ship's upgradable items, a skill of {@link GameData}:
 * skillStats[id][2] links to the next level (-1 at the last one) and
 * skillEffects[id] holds (stat index, bonus) pairs.
 */
public class Equipment {
    public short id;

    public Equipment(short id) {
        this.id = id;
    }

    /**
     * @return bonus per stat: [1] max shield, [2] gun, [3] bomb sprite, [4] attack
     */
    public short[] getStatBonus() {
        short[] bonus = new short[5];
        short[] effects = GameData.skillEffects[id];
        for (int i = 0; i < effects.length; i += 2) {
            bonus[effects[i]] += effects[i + 1];
        }
        return bonus;
    }

    public boolean isMaxLevel() {
        return GameData.skillStats[id][2] == -1;
    }

    public boolean upgrade() {
        if (isMaxLevel()) {
            return false;
        }
        id = GameData.skillStats[id][2];
        return true;
    }
}
