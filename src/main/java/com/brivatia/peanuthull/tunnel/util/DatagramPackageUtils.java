/*
 * Runs a UDP listener on the loopback interface in its own thread. It decodes each datagram as
 * text, passes it to RPCReceiverPackageHandler.parseReceiverResult, then replies "Receiver
 * Complete" to the sender. The port is chosen once and kept in a static field, so
 * getReceiverPackagePort can report it and a restarted listener reuses it. closeDatagramReceiver
 * closes the shared socket, which makes the blocked receive throw and ends the thread.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class DatagramPackageUtils {

    /**
     * 0 means no port chosen yet; once set, the listener never resets it.
     */
    private static int receiverPackagePort = 0;

    private static final int PACKAGE_RECEIVER_PORT = 16064;
    private static final String TAG = "phtunnel";

    public static void startDatagramReceiverListener() {
        new Thread(() -> {
            try {
                // 未分配端口时在 16064 之上随机选取
                receiverPackagePort = receiverPackagePort <= 0 ? (int) ((Math.random() * 10000) + PACKAGE_RECEIVER_PORT) : receiverPackagePort;
                LogUtil.i(TAG, "startDatagramReceiverListener>>>>" + receiverPackagePort);
                // If the port is in use, the constructor's exception is an IOException; it is
                // logged and the thread ends.
                DatagramSocket socket = serverSocket = new DatagramSocket(receiverPackagePort, InetAddress.getLoopbackAddress());
                // Datagrams longer than 32768 bytes are truncated to the buffer; getLength gives
                // the bytes actually received.
                byte[] receiverData = new byte[32768];
                DatagramPacket receiverPacket = new DatagramPacket(receiverData, receiverData.length);
                byte[] sendData = "Receiver Complete".getBytes(StandardCharsets.UTF_8);

                while (true) {
                    socket.receive(receiverPacket);
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String sentence = new String(receiverPacket.getData(), 0, receiverPacket.getLength());
                    LogUtil.i(TAG, "sentence>>>> 接收成功 " + sentence);
                    RPCReceiverPackageHandler.parseReceiverResult(sentence);
                    InetAddress iP = receiverPacket.getAddress();
                    int port = receiverPacket.getPort();
                    // The reply goes to the sender's own address and port, one acknowledgement per
                    // datagram, after the handler returns.
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, iP, port);
                    socket.send(sendPacket);
                }
            } catch (IOException e) {
                Log.i(TAG, "接收数据失败>>>" + e.getMessage());
            } finally {
                // Runs after any IOException, including the SocketException thrown when
                // closeDatagramReceiver closes the socket during receive.
                closeDatagramReceiver();
            }
        }).start();
    }

    public static int getReceiverPackagePort() {
        LogUtil.i(TAG, "getReceiverPackagePort>>>" + receiverPackagePort);
        // Before a port is chosen this reports 16064, which may differ from the port a later start
        // picks.
        return receiverPackagePort <= 0 ? PACKAGE_RECEIVER_PORT : receiverPackagePort;
    }

    public static void closeDatagramReceiver() {
        if (serverSocket != null) {
            CloseUtils.closeQuietly(serverSocket);
        }
        serverSocket = null;
    }

    /**
     * Set by the listener thread and cleared by closeDatagramReceiver; it is the only handle for
     * stopping the listener.
     */
    private static DatagramSocket serverSocket;
}
