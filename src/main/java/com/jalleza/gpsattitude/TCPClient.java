/*
 * Sends text lines or raw bytes to a TCP peer, connecting lazily on one background thread.
 * getInstance keeps a single shared client built from the first address and port it receives. Each
 * send queues a task that opens a socket if its stream is absent, then writes and flushes. On
 * failure the task shows an alert and drops the stream, so the next send reconnects.
 * setAddressAndPort and close can drop the connection, and isActive reports whether the socket
 * field is set.
 */
package com.jalleza.gpsattitude;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPClient implements TCPClientDelegate
{
	/**
	 * Created once; after that, the address and port given to getInstance are ignored.
	 */
	private static TCPClient instance = null;
	private Socket socket = null;
	private PrintWriter textBufOut = null;
	private DataOutputStream binBufOut = null;
	private String peerAddress = null;
	private int peerPort = 0;
	/**
	 * Alert text set by setText and shared by all instances; when it is null, sends use a fixed
	 * message.
	 */
	private static String problemWriting;
	/**
	 * Runs queued send tasks one at a time, in the order they were submitted.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	TCPClient()
	{
	}

	TCPClient(String peerAddress, int peerPort)
	{
		if ( peerAddress != null )
			this.peerAddress = peerAddress;
		this.peerPort = peerPort;
	}

	/**
	 * Synchronized so two first calls cannot each create an instance. For example,
	 * getInstance("a", 1) followed by getInstance("b", 2) returns the client for "a" on port 1
	 * both times.
	 */
	protected synchronized static TCPClient getInstance( final String peerAddress, final int peerPort ) {
		if ( instance == null )
		{
			instance = new TCPClient( peerAddress, peerPort );
		}
		return instance;
	}

	public synchronized boolean isActive()
	{
		return socket != null;
	}

	/**
	 * Closes only when the address or port differs and close is true, so passing the current
	 * values keeps the link open.
	 */
	public synchronized void setAddressAndPort( final String newAddress, final int newPort, final boolean close )
	{
		boolean changed = false;
		if ( peerAddress.compareTo( newAddress ) != 0 )
		{
			peerAddress = newAddress;
			changed = true;
		}
		if ( peerPort != newPort )
		{
			peerPort = newPort;
			changed = true;
		}
		if ( changed && close )
		{
			close();
		}
    }

   	public void send( final byte[] msg )
   	{
        // Runs on the client's one sending thread, in the order sent, so DNS lookup, connect and
        // write never block the caller, and two sends never connect or write at once.
        final Runnable r = new Runnable()
        {
            public void run() 
            {
            	boolean isWriteOK = true;
            	// A null stream means no connection has been made yet or the last write failed;
            	// isWriteOK starts false so a failed lookup or connect is reported below.
            	if ( binBufOut == null )
            	{
            		isWriteOK = false;
					try 
					{
						InetAddress serverAddress = InetAddress.getByName( peerAddress );
						socket = new Socket( serverAddress, peerPort );
						binBufOut = new DataOutputStream( socket.getOutputStream());
						isWriteOK = true;
					} 
	            	catch (Exception e) 
					{
					}					
            	}
				if ( binBufOut != null )
				{
					try 
					{
						binBufOut.write(msg);
						binBufOut.flush();
					} 
	            	catch (Exception e) 
					{
						isWriteOK = false;
					}					
				}
                if ( !isWriteOK )
           		{
                  	final AndroidUtils utils = AndroidUtils.getInstance();
                	utils.displayAlertMsg( problemWriting != null ? problemWriting : "Problem writing data via TCP", true );
                	// The stream is reset only when a socket exists, which forces the next binary
                	// send to connect again.
                	if ( socket != null )
        			{
	        			try
						{
							socket.close();
						} 
        				catch (Exception e) 
						{
						}
						binBufOut = null;
        			}
           		}
            }
        };
        sender.execute( r );
    }

	public void send( final String msg )
	{
        final Runnable r = new Runnable()
        {
            public void run() 
            {
            	if ( textBufOut == null )
            	{
					try 
					{
						InetAddress serverAddress = InetAddress.getByName( peerAddress );
						socket = new Socket( serverAddress, peerPort );
						textBufOut = new PrintWriter( new BufferedWriter( new OutputStreamWriter( socket.getOutputStream() ) ), true);
					} 
	            	catch (Exception e) 
					{
					}					
            	}
				// PrintWriter records write errors instead of throwing, so checkError tells of a
				// failed write, such as to a peer that has dropped the connection.
				if ( textBufOut != null )
				{
					textBufOut.println( msg );
					textBufOut.flush();
				}
                // A null stream here means the lookup or connect failed.
                if ( textBufOut == null || textBufOut.checkError() )
           		{
                  	final AndroidUtils utils = AndroidUtils.getInstance();
                	utils.displayAlertMsg( problemWriting != null ? problemWriting : "Problem writing data via TCP", true );
                	if ( socket != null )
        			{
	        			try
						{
							socket.close();
						} 
        				catch (Exception e) 
						{
						}
						textBufOut = null;
        			}
           		}
            }
        };
        sender.execute( r );
    }
	
	/**
	 * Synchronized with setAddressAndPort and isActive; it nulls all three fields so isActive
	 * becomes false and the next send of either kind reconnects.
	 */
	public synchronized void close()
	{
		if ( textBufOut != null )
		{
			textBufOut.flush();
			textBufOut.close();
		}
		if ( socket != null )
		{
			try
			{
				socket.close();
			} 
			catch (Exception e) 
			{
			}
		}
		textBufOut = null;
		binBufOut = null;
		socket = null;
	}

	/**
	 * Sets the alert message for every client; null restores the default.
	 */
	static void setText(String problemWriting) 
	{
	    TCPClient.problemWriting = problemWriting;
    }
}
