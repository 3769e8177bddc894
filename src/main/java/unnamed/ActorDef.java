/*
 * Reads actor definitions from a binary stream into a static table indexed by a byte in each
 * record. Each record carries a level, four strings and up to four optional effects, each guarded
 * by a flag byte. The fields of an effect whose flag is not 1 keep their defaults.
 */
package unnamed;

import java.io.DataInputStream;

public class ActorDef {
    public static ActorDef[] defs = new ActorDef[127];

    public byte level = -1;
    public short typeId;
    public String name;
    public String title;
    public String iconName;
    public String tag;
    /**
     * -32768, the smallest short, marks an effect value that the stream did not supply.
     */
    public short effect1Value = -32768;
    public byte effect1Type;
    public short effect1Duration;
    public short effect2Value = -32768;
    public byte effect2Type;
    public short effect2Duration;
    public short effect3Value = -32768;
    public short effect3Range;
    public short effect4Value = -32768;
    public short effect4Range;

    /**
     * The stream holds a count, then for each record: index and level bytes, four UTF strings, and
     * four flag-guarded effect blocks. A later record with the same index replaces the earlier
     * one.
     */
    public static void loadAll(DataInputStream in) throws Exception {
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            byte index = in.readByte();
            byte lvl = in.readByte();
            ActorDef def = new ActorDef();
            defs[index] = def;
            def.level = lvl;
            def.name = in.readUTF();
            def.title = in.readUTF();
            def.iconName = in.readUTF();
            def.tag = in.readUTF();

            byte flag = in.readByte();
            if (flag == 1) {
                def.effect1Value = in.readShort();
                def.effect1Type = in.readByte();
                def.effect1Duration = in.readShort();
            }
            flag = in.readByte();
            if (flag == 1) {
                def.effect2Value = in.readShort();
                def.effect2Type = in.readByte();
                def.effect2Duration = in.readShort();
            }
            flag = in.readByte();
            if (flag == 1) {
                def.effect3Value = in.readShort();
                def.effect3Range = in.readShort();
            }
            flag = in.readByte();
            if (flag == 1) {
                def.effect4Value = in.readShort();
                def.effect4Range = in.readShort();
            }
        }
    }
}
