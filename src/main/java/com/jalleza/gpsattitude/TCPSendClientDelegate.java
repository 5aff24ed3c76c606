/*
 * Contract for a TCP sender: status queries, setting the peer, sending byte or text pairs that
 * either wait or queue, and closing.
 */
package com.jalleza.gpsattitude;

public interface TCPSendClientDelegate {
    boolean isActive();
    boolean isBusy();
    void setAddressAndPort(String peerAddress, int peerPort, boolean closeIfChanged);
    boolean send(byte[] msg1, byte[] msg2, boolean waitForCompletion);
    boolean send(String msg1, String msg2, boolean waitForCompletion);
    void close();
}
