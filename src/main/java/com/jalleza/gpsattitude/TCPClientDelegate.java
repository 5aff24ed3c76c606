package com.jalleza.gpsattitude;

/**
 * Operations for sending data to a TCP peer and managing its connection.
 */
public interface TCPClientDelegate 
{
	boolean isActive();

	void setAddressAndPort(String string, int tcpPort, boolean close);

	void send(byte[] bytes);

	void send(String s);

	void close();
}
