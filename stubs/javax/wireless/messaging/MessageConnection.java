/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves:
 * the connection that Connector.open("sms://number") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
