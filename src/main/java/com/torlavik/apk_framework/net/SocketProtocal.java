/*
 * Frames text messages over one TCP socket as a four-byte big-endian length, the four-byte
 * "\r\n\r\n" separator, then the payload bytes, and reads them back in the same layout. The
 * instance methods all work on one shared socket field. connect replaces that socket, sends a
 * token frame and stamps the heartbeat time. pconnect also starts a timer that sends HEART-TEST
 * every HEART_MILLSEC and reconnects when that write fails or when no connect or read has
 * refreshed the stamp within 20000 time units. The static helpers take any socket, and the
 * three-argument write opens a connection, sends one frame and closes it.
 */
package com.torlavik.apk_framework.net;

import com.torlavik.apk_framework.lib.CloseableHandle;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.local.SP;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Socket通讯操作类
 */
public abstract class SocketProtocal {
    /**
     * Null until the first autoPing creates it; close cancels it and sets it back to null, so a
     * later pconnect can start a new timer.
     */
    private Timer heartTimer;                           // 用于期线程心跳
    public static final long HEART_MILLSEC = 10000;     // 心跳间隔
    public static final String HEART_TEST = "HEART-TEST";   // 心跳测试
    public static final String NOTIFY = "notify";       // 通知
    public static final String CHAT = "chat";           // 聊天
    /**
     * Written after every length prefix and checked on every read; for example, a two-byte payload
     * goes out as 4 length bytes, 4 separator bytes and 2 payload bytes, ten bytes in all.
     */
    protected static final String Separater_STR = "\r\n\r\n";  // 用于Buffer分段

    /**
     * Volatile because the timer thread reads it while connect and read write it on other threads;
     * it starts at 0, so a tick that runs before any successful connect or read asks for a reset.
     */
    private volatile long checkHeartTime;               // 用于检测服务器返回心跳探测时间
    /**
     * Volatile because connect can swap it from the timer thread while another thread reads or
     * writes through it.
     */
    private volatile Socket socket;

    protected SocketProtocal(Socket socket) {
        setSocket(socket);
    }

    protected void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Compares the incoming bytes one at a time and returns false at the first byte that differs,
     * leaving the rest of the separator unread; readByte throws EOFException if the stream ends
     * first.
     */
    private static boolean matchSeparator(DataInputStream dis) throws IOException {
        byte[] cache = Separater_STR.getBytes();
        for (int i = 0; i < cache.length; i += 1) {
            byte b = dis.readByte();
            if (cache[i] != b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loops because a single read may return fewer bytes than asked; for example, a length of
     * 20000 is read in chunks of at most 8192, 8192 and 3616, and a stream that ends early throws
     * EOFException.
     */
    private static byte[] readLength(DataInputStream dis, int length) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(buffer, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Returns the previous stamp and sets a new one; the calls in this class ignore the returned
     * value.
     */
    protected long syncHeartTime() {
        long time = checkHeartTime;
        checkHeartTime = Tools.getTimeStamp();
        return time;
    }

    /**
     * Only the first call creates a timer, so later calls keep the first host and port until
     * close; the first tick comes HEART_MILLSEC after scheduling.
     */
    protected void autoPing(final String host, final int port) {
        if (null == heartTimer) {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Connects and reads move the check time; the timer only looks at it.
                        long preCheckTime = checkHeartTime;
                        long nowTime = Tools.getTimeStamp();
                        // Example: stamp 100000, now 121000, and 120000 < 121000, so the
                        // connection is reset once two heartbeat intervals pass without a connect
                        // or read.
                        if ((preCheckTime + 20000) < nowTime) {
                            throw new IOException("NEED RESET!");
                        }
                        // A failed write also falls into the catch below, so a broken socket leads
                        // to a reconnect on the timer thread.
                        write(HEART_TEST);
                    } catch (IOException e) {
                        e.printStackTrace();
                        connect(host, port);
                    }
                }
            }, HEART_MILLSEC, HEART_MILLSEC);
        }
    }

    /**
     * 同步登录用户
     */
    public void sysnLoginUser() {
        String token = SP.getString("__token__");
        // The token is placed into the frame text exactly as stored, with no escaping.
        String data = String.format("{type:\"token\", body:\"%s\"}", token);
        try {
            write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接并定期发送心跳
     */
    public void pconnect(String host, int port) {
        // Connecting first means the stamp is fresh before the timer's first check.
        connect(host, port);
        autoPing(host, port);
    }

    /**
     * 连接Socket服务器
     */
    public void connect(String host, int port) {
        // A new socket is made for each attempt, and the old one is kept until the new connection
        // succeeds, so a failed attempt leaves the previous socket in place.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 5000);
            // The connection it replaces is closed, so that a read waiting on it ends.
            CloseableHandle.close(this.socket);
            setSocket(socket);
            // The field must be set before this call, because write sends through the field.
            sysnLoginUser();
            syncHeartTime();
        } catch (IOException e) {
            e.printStackTrace();
            // Only the new, unconnected socket is closed on failure.
            CloseableHandle.close(socket);
        }
    }

    // 关闭Timer.
    public void close() {
        // The timer is stopped before the socket is dropped, so no later tick can open a new
        // connection after close.
        if (null != heartTimer) {
            heartTimer.cancel();
            heartTimer.purge();
            heartTimer = null;
        }

        if (null != socket) {
            CloseableHandle.close(socket);
            socket = null;
        }
    }

    /**
     * Socket是否已链接
     * @return
     */
    public static boolean isConnected(Socket socket) {
        // A socket that was connected and not closed locally still passes this check after the
        // peer has gone away.
        return null != socket && socket.isConnected() && !socket.isClosed();
    }

    public boolean isConnected() {
        return isConnected(socket);
    }

    /**
     * Socket读取内容
     * @return 读取到的文本
     * @throws IOException 读取IO错误
     */
    public String read() throws IOException {
        // A null result from a timeout, a separator mismatch or an empty frame still refreshes the
        // stamp; thrown exceptions do not.
        String text = read(socket);
        // Any frame, a heartbeat answer too, shows that the server is still there.
        syncHeartTime();
        return text;
    }

    /**
     * Socket读取内容
     * @return 读取到的bytes
     * @throws IOException 读取IO错误
     */
    public byte[] readBytes() throws IOException {
        return readBytes(socket);
    }

    /**
     * Socket读取内容
     * @param socket socket对象
     * @return 读取到的bytes
     * @throws IOException 读取IO错误
     */
    public static byte[] readBytes(Socket socket) throws IOException {
        if (null == socket || !isConnected(socket)) {
            throw new SocketException();
        }

        byte[] bs = null;
        try {
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            // Blocks until four bytes arrive and throws EOFException when the stream ends.
            int length = dis.readInt();
            // The separator is read first, so an empty frame leaves the stream at the next frame.
            if (!matchSeparator(dis)) {
                // On a mismatch the payload is left unread.
                return null;
            }
            // A length of 0 or less returns null after the separator has been consumed.
            if (length < 1) {
                return null;
            }
            bs = readLength(dis, length);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * Socket读取内容
     * @param socket socket对象
     * @return 读取到的文本
     * @throws IOException 读取IO错误
     */
    public static String read(Socket socket) throws IOException {
        if (null == socket || !isConnected(socket)) {
            throw new SocketException();
        }

        byte[] caches = readBytes(socket);
        // A null from readBytes is passed on unchanged; the bytes are decoded as UTF-8.
        return null == caches ? null : new String(caches, "UTF-8");
    }

    /**
     * Socket发送内容
     * @param socket socket对象
     * @param data 发送内容
     * @throws IOException 发送失败
     */
    public static void write(Socket socket, byte[] data) throws IOException {
        if (null == socket || !isConnected(socket)) {
            throw new SocketException();
        }
        OutputStream outputStream = socket.getOutputStream();
        // Null or empty data sends nothing, so this method never writes a zero-length frame.
        if (null == outputStream || null == data || data.length < 1) {
            return;
        }
        DataOutputStream dos = new DataOutputStream(outputStream);
        // The prefix counts bytes, not characters.
        dos.writeInt(data.length);
        dos.write(Separater_STR.getBytes());
        dos.write(data);
        dos.flush();
    }

    /**
     * Socket发送内容
     * @param socket socket对象
     * @param data 发送内容
     * @throws IOException 发送失败
     */
    public static void write(Socket socket, String data) throws IOException {
        if (null == socket || !isConnected(socket)) {
            throw new SocketException();
        }

        if (ValidateType.NULL.check(data)) {
            return;
        }

        // Encoded with the platform default charset.
        write(socket, data.getBytes());
    }

    /**
     * Socket发送内容
     * @param data 发送内容
     * @throws IOException 发送失败
     */
    public void write(String data) throws IOException {
        // Throws SocketException when the shared socket is null, closed or not connected.
        write(socket, data);
    }

    // 单次写入: 新建连接写入一帧后关闭.
    public static void write(String host, int port, String data) {
        // Works apart from the shared socket field; errors are only printed, and the finally block
        // closes the socket in every case.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 5000);
            write(socket, data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseableHandle.close(socket);
        }
    }
}
