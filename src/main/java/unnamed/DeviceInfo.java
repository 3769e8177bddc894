package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The device and channel values the SMS billing sends, from the MIDlet's
 * application properties, with plain defaults.
 */
public class DeviceInfo {
    private MIDlet midlet;

    public DeviceInfo(MIDlet midlet) {
        this.midlet = midlet;
    }

    private String property(String key, String value) {
        String s = midlet.getAppProperty(key);
        return s == null ? value : s;
    }

    /** 1 sends a product code message (trial mode), 0 a priced message. */
    public int getFeeMode() {
        return Integer.parseInt(property("Fee-Mode", "0"));
    }

    public String getUserId() {
        return property("User-Id", "0");
    }

    public String getChannelId() {
        return property("Channel-Id", "0");
    }

    public String getGameId() {
        return property("MIDlet-Name", "game");
    }

    public String getVersion() {
        return property("MIDlet-Version", "1.0");
    }

    public String getPlatform() {
        String s = System.getProperty("microedition.platform");
        return s == null ? "j2me" : s;
    }

    /** @return {message body, number} for a product code message. */
    public String[] getCodeSmsParams(int codeIndex, int productId) {
        return new String[] { productId + "-" + codeIndex, property("Sms-Number", "10660000") };
    }

    /** @return {message body, number} for a message of the given price. */
    public String[] getPriceSmsParams(int price) {
        return new String[] { "P" + price, property("Sms-Number", "10660000") + price };
    }
}
