/*
 * Stand-in for the JSR-120 Wireless Messaging API, which MicroEmulator does
 * not provide: only the members the game calls. The host answers
 * Connector.open("sms://...") itself.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
