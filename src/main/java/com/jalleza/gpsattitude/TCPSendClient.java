/*
 * Sends byte or text messages to one TCP peer over a socket that opens on the first send and stays
 * open between sends. The public send either writes on the caller's thread or queues the write on
 * a single-thread executor. The private send connects if needed and writes both messages; on
 * failure it shows an alert, closes the socket and drops its writer so the next send reconnects.
 * The byte and text paths keep separate writers, and each one connects when its own writer is
 * null. setAddressAndPort can close the connection when the peer changes, and getInstance hands
 * out one shared object.
 */
package com.jalleza.gpsattitude;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPSendClient implements TCPSendClientDelegate {
    /**
     * The first getInstance call creates this, and later calls return it and ignore their
     * arguments.
     */
    private static TCPSendClient instance = null;

    /**
     * Non-null makes isActive report true. Only close() sets it back to null.
     */
    private Socket socket = null;
    /**
     * True while a private send runs, and read by isBusy.
     */
    private boolean writing = false;
    private PrintWriter textBufOut = null;
    private DataOutputStream binBufOut = null;
    private String peerAddress = null;
    private int peerPort = 0;
    /**
     * With 0, the socket is opened with the plain Socket constructor, which sets no connect
     * timeout of its own. Any other value is a connect timeout in milliseconds.
     */
    private int timeoutMsec = 0;
    // Sends that don't wait run here, one at a time in the order sent, so two never connect or
    // write at once.
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Leaves the peer address null and the port 0 until setAddressAndPort is called.
     */
    TCPSendClient(int timeoutMsec) {
        this.timeoutMsec = timeoutMsec;
    }

    protected TCPSendClient(String peerAddress, int peerPort, int timeoutMsec) {
        if (peerAddress != null) {
            this.peerAddress = peerAddress;
        }
        this.peerPort = peerPort;
        this.timeoutMsec = timeoutMsec;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    protected static synchronized TCPSendClient getInstance(String peerAddress, int peerPort, int timeoutMsec) {
        if (instance == null) {
            instance = new TCPSendClient(peerAddress, peerPort, timeoutMsec);
        }
        return instance;
    }

    @Override
    public synchronized boolean isActive() {
        return socket != null;
    }

    @Override
    public synchronized boolean isBusy() {
        return writing;
    }

    @Override
    public synchronized void setAddressAndPort(String peerAddress, int peerPort, boolean closeIfChanged) {
        boolean changed = false;
        if (this.peerAddress == null || this.peerAddress.compareTo(peerAddress) != 0) {
            this.peerAddress = peerAddress;
            changed = true;
        }
        if (this.peerPort != peerPort) {
            this.peerPort = peerPort;
            changed = true;
        }
        if (changed && closeIfChanged) {
            close();
        }
    }

    /**
     * success starts true for an open writer. It is set false while connecting and only set true
     * once the stream exists, so a failed connect skips the write and goes to the alert path.
     */
    private boolean send(byte[] msg1, byte[] msg2) {
        writing = true;
        boolean success = true;
        // Open socket connection if not already opened
        if (binBufOut == null) {
            success = false;
            try {
                if (timeoutMsec == 0) {
                    InetAddress hostAddr = InetAddress.getByName(peerAddress);
                    socket = new Socket(hostAddr, peerPort);
                } else {
                    InetSocketAddress socketAddr = new InetSocketAddress(peerAddress, peerPort);
                    socket = new Socket();
                    socket.connect(socketAddr, timeoutMsec);
                }
                binBufOut = new DataOutputStream(socket.getOutputStream());
                success = true;
            } catch (Exception ignore) {
            }
        }
        if (binBufOut != null) {
            try {
                // The two arrays are written back to back with no separator and flushed once.
                binBufOut.write(msg1);
                if (msg2 != null) {
                    binBufOut.write(msg2);
                }
                binBufOut.flush();
            } catch (Exception err) {
                success = false;
            }
        }
        if (!success) {
            // Uses the text set through setText, or an English fallback when none was set.
            String errorMessage = problemWriting;
            if (errorMessage == null) {
                errorMessage = "Problem writing data via TCP";
            }
            AndroidUtils.getInstance().displayAlertMsg(errorMessage, true);
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignore) {
                    // do nothing
                }
                // Clearing the writer makes the next send open a new connection.
                binBufOut = null;
            }
        }
        writing = false;
        return success;
    }

    @Override
    public boolean send(byte[] msg1, byte[] msg2, boolean waitForCompletion) {
        boolean success = false;
        if (msg1 != null) {
            if (waitForCompletion) {
                success = send(msg1, msg2);
            } else {
                Runnable threadAction = new Runnable() {
                    @Override
                    public void run() {
                        TCPSendClient.this.send(msg1, msg2);
                    }
                };
                sender.execute(threadAction);
                success = true;
            }
        }
        return success;
    }

    private boolean send(String msg1, String msg2) {
        writing = true;
        boolean success = true;
        // Open socket connection if not already opened
        if (textBufOut == null) {
            success = false;
            try {
                if (timeoutMsec == 0) {
                    InetAddress hostAddr = InetAddress.getByName(peerAddress);
                    socket = new Socket(hostAddr, peerPort);
                } else {
                    InetSocketAddress socketAddr = new InetSocketAddress(peerAddress, peerPort);
                    socket = new Socket();
                    socket.connect(socketAddr, timeoutMsec);
                }
                // The writer uses the default charset and auto-flushes on println.
                textBufOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                success = true;
            } catch (Exception ignore) {
            }
        }
        if (textBufOut != null) {
            try {
                // println adds the platform line separator after each message.
                textBufOut.println(msg1);
                if (msg2 != null) {
                    textBufOut.println(msg2);
                }
                textBufOut.flush();
                // PrintWriter records write errors, such as to a peer that has dropped the
                // connection, instead of throwing them.
                if (textBufOut.checkError()) {
                    success = false;
                }
            } catch (Exception err) {
                success = false;
            }
        }
        if (!success) {
            String errorMessage = problemWriting;
            if (errorMessage == null) {
                errorMessage = "Problem writing data via TCP";
            }
            AndroidUtils.getInstance().displayAlertMsg(errorMessage, true);
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignore) {
                    // do nothing
                }
                textBufOut = null;
            }
        }
        writing = false;
        return success;
    }

    @Override
    public boolean send(String msg1, String msg2, boolean waitForCompletion) {
        boolean success = false;
        if (msg1 != null) {
            if (waitForCompletion) {
                success = send(msg1, msg2);
            } else {
                Runnable threadAction = new Runnable() {
                    @Override
                    public void run() {
                        TCPSendClient.this.send(msg1, msg2);
                    }
                };
                sender.execute(threadAction);
                success = true;
            }
        }
        return success;
    }

    @Override
    public synchronized void close() {
        if (textBufOut != null) {
            textBufOut.flush();
            textBufOut.close();
        }
        if (binBufOut != null) {
            try {
                binBufOut.flush();
                binBufOut.close();
            } catch (Exception ignore) {
                // Ignore any errors closing stream
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignore) {
                // Ignore any errors closing socket
            }
        }
        textBufOut = null;
        binBufOut = null;
        socket = null;
    }

    /**
     * Shared by every instance. While null, both send paths fall back to their built-in English
     * message.
     */
    private static String problemWriting;

    static void setText(String problemWriting) {
        TCPSendClient.problemWriting = problemWriting;
    }
}
