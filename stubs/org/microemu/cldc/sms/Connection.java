/*
 * Stand-in for the phone's SMS radio, which MicroEmulator does not have. MicroEmulator's
 * Connector.open("sms://number") loads this class; send prints each message to standard output
 * instead of transmitting it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        System.out.println("SMS to " + address + ": " + ((TextMessage) msg).getPayloadText());
    }

    public void close() throws IOException {
    }
}
