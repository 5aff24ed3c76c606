/*
 * Lets callers check, retarget or close a TCP sender, and send text or bytes.
 */
package com.jalleza.gpsattitude;

public interface TCPClientDelegate 
{
	boolean isActive();

	void setAddressAndPort(String peerAddress, int peerPort, boolean close);

	void send(byte[] bytes);

	void send(String s);

	void close();
}
