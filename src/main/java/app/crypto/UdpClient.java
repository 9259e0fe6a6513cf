/*
 * Sends and receives text datagrams over one UDP socket to a single server address. setIp and
 * setPort must be called before start, which parses and resolves them, opens the socket and starts
 * a daemon receiver thread plus a single-threaded sender, then reports the outcome to the state
 * handler. The receiver and each send capture the socket that is current at the time, and the
 * shared running flag gates both. stop clears running and closes the socket, which unblocks the
 * receiver without a NeedsRestart report.
 */
package app.crypto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lt.fennerel.tv.AppConstants;

/**
 * UDP link to the management server. Start reports an AppConstants.StartStatus to the state handler
 * under "UDP_STATE"; each received datagram goes to the message handler as "UDP_MSG_IV" (its first
 * 24 characters, the Base64 IV) and "UDP_MSG" (the rest).
 */
public class UdpClient {
    /**
     * A 24-character Base64 string encodes 16 bytes; that prefix of each datagram is split off as
     * the IV.
     */
    private static final int IV_BASE64_LENGTH = 24;

    private final Handler messageHandler;
    private final Handler stateHandler;
    private String ip;
    private String port;
    /**
     * Volatile because the receiver thread and callers of send read it, while start, stop and the
     * receiver's error path write it.
     */
    private volatile boolean running;
    /**
     * Replaced on each successful start; the receiver compares its captured socket with this field
     * to notice that a newer one has taken over.
     */
    private DatagramSocket socket;
    private InetAddress address;
    private int portNumber;
    /**
     * A single thread, so queued sends go out in the order send was called.
     */
    private ExecutorService sender;

    public UdpClient(Handler messageHandler, Handler stateHandler, Context context) {
        this.messageHandler = messageHandler;
        this.stateHandler = stateHandler;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Synchronized with stop so that a start and a stop cannot interleave; a second start while
     * running does nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        try {
            if (ip == null || ip.isEmpty() || port == null || port.isEmpty()) {
                throw new IllegalArgumentException("UDP server address or port is missing");
            }
            // Trimming accepts " 5000 "; a non-numeric port throws NumberFormatException, which
            // the catch below turns into NotStarted, as it does for 0 or 70000.
            portNumber = Integer.parseInt(port.trim());
            if (portNumber < 1 || portNumber > 65535) {
                throw new IllegalArgumentException("Bad UDP server port: " + port);
            }
            address = InetAddress.getByName(ip.trim());
            socket = new DatagramSocket();
        } catch (Exception ex) {
            Logger2.error("Could not start UDP client: %s", ex.getLocalizedMessage());
            // On any failure running stays false, so a later start can retry after new setIp or
            // setPort calls.
            postState(AppConstants.StartStatus.NotStarted);
            return;
        }
        // Set before the receiver thread starts, otherwise its loop condition would fail at once
        // and the thread would exit.
        running = true;
        sender = Executors.newSingleThreadExecutor();
        // Handing the socket to the thread lets an old receiver stop once a restart installs a new
        // socket.
        DatagramSocket receiveSocket = socket;
        Thread receiver = new Thread(() -> receive(receiveSocket), "UdpClient");
        // Daemon, so a thread blocked in receive does not keep the process alive.
        receiver.setDaemon(true);
        receiver.start();
        postState(AppConstants.StartStatus.Started);
    }

    private void receive(DatagramSocket receiveSocket) {
        // 65535 bytes covers the largest UDP datagram, so no packet is cut short; the one buffer
        // is reused for every packet.
        byte[] buffer = new byte[65535];
        while (running && receiveSocket == socket) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                receiveSocket.receive(packet);
                // Decoded as UTF-8 and trimmed before splitting, so leading whitespace does not
                // shift the IV boundary.
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).trim();
                Bundle data = new Bundle();
                // Example: a 30-character text gives its first 24 characters as UDP_MSG_IV and its
                // last 6 as UDP_MSG; a 10-character text gives all 10 as the IV and a null
                // UDP_MSG.
                data.putString("UDP_MSG_IV", text.substring(0, Math.min(IV_BASE64_LENGTH, text.length())));
                data.putString("UDP_MSG", text.length() > IV_BASE64_LENGTH ? text.substring(IV_BASE64_LENGTH) : null);
                Message message = messageHandler.obtainMessage();
                message.setData(data);
                messageHandler.sendMessage(message);
            } catch (IOException ex) {
                // A close by stop, or by a newer start, also makes receive throw; this check keeps
                // those cases silent, so only an unexpected failure reports NeedsRestart.
                if (running && receiveSocket == socket) {
                    Logger2.error("UDP socket failed: %s", ex.getLocalizedMessage());
                    running = false;
                    postState(AppConstants.StartStatus.NeedsRestart);
                }
            }
        }
    }

    private void postState(AppConstants.StartStatus status) {
        Bundle data = new Bundle();
        data.putSerializable(AppConstants.UDP_STATE, status);
        Message message = stateHandler.obtainMessage();
        message.setData(data);
        stateHandler.sendMessage(message);
    }

    public void send(String text) {
        // Before start or after stop, the message is dropped without a log entry.
        if (!running) {
            return;
        }
        // Captured now, so a queued packet goes out on the socket that was open when send was
        // called.
        DatagramSocket sendSocket = socket;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, portNumber);
        sender.execute(() -> {
            try {
                sendSocket.send(packet);
            } catch (IOException ex) {
                Logger2.error("Could not send UDP message: %s", ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Closing the socket is what wakes a receiver blocked in receive; shutdown still lets already
     * queued sends run, and a failure of one of them is only logged.
     */
    public synchronized void stop() {
        running = false;
        if (sender != null) {
            sender.shutdown();
        }
        if (socket != null) {
            socket.close();
        }
    }
}
