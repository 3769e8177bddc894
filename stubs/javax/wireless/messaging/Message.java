/*
 * Stand-in for the JSR-120 Wireless Messaging API, which MicroEmulator does
 * not provide: only the members the game calls.
 */
package javax.wireless.messaging;

public interface Message {
}
