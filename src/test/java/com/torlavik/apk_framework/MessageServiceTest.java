/*
 * Runs MessageService end to end against a loopback server socket opened here. The service
 * connects, sends the login token as its first frame, then reads frames: it broadcasts them and
 * turns notify commands into notifications. Each test binds the service as an app does, creates it
 * by hand as Android would, and accepts its connection into client. The @After hook then lowers
 * the run flag and drains the socket, so no reader thread outlives the test. The last two tests
 * use SocketProtocal alone, between sockets the test owns.
 */
package com.torlavik.apk_framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.local.SP;
import com.torlavik.apk_framework.net.SocketProtocal;
import com.torlavik.apk_framework.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The test plays the message server, speaking the frame format: int length, "\r\n\r\n", UTF-8 bytes. */
public class MessageServiceTest extends PageTestBase {
    private ServerSocket server;
    private Socket client;

    @Before
    public void startMessageServer() throws IOException {
        // Port 0 lets the system pick a free port on loopback. The 10 s accept timeout turns a
        // service that never connects into a failure instead of a hang.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        config.setServerIP("127.0.0.1").setServerPort(server.getLocalPort()).setSmallIcon(R.drawable.img_camera);
    }

    @After
    public void stopMessageServer() throws IOException {
        // This only runs when a test left a live connection. assertClosedWithin sets client to
        // null once it has waited for the close itself.
        if (client != null) {
            // The reader leaves its loop after the next message once the flag is down.
            MessageService.setRunStatus(false);
            // The heartbeat wakes a reader blocked on the socket so it sees the lowered flag.
            // Draining until -1 then waits for the service to close its end.
            send("HEART-TEST");
            client.setSoTimeout(10000);
            while (client.getInputStream().read() != -1) {
            }
            client.close();
        }
        server.close();
    }

    /**
     * Builds one frame: the body length as a big-endian int, the four-byte separator, then the
     * UTF-8 body. For "abc" that is 0,0,0,3,'\r','\n','\r','\n','a','b','c', eleven bytes in all,
     * the body length plus 8. The length counts bytes, not characters.
     */
    private static byte[] frame(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[body.length + 8];
        bytes[0] = (byte) (body.length >>> 24);
        bytes[1] = (byte) (body.length >>> 16);
        bytes[2] = (byte) (body.length >>> 8);
        bytes[3] = (byte) body.length;
        System.arraycopy("\r\n\r\n".getBytes(), 0, bytes, 4, 4);
        System.arraycopy(body, 0, bytes, 8, body.length);
        return bytes;
    }

    private void send(String text) throws IOException {
        client.getOutputStream().write(frame(text));
    }

    /**
     * Mirrors frame. readInt reads the same big-endian length, and readFully blocks until the
     * separator and the whole body have arrived.
     */
    private static String receive(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] body = new byte[in.readInt()];
        byte[] separator = new byte[4];
        in.readFully(separator);
        assertEquals("\r\n\r\n", new String(separator));
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Binds as an app does, then, as Android would, creates the service and hands it the bind. */
    private ServiceController<MessageService> connectService() throws IOException {
        // create only binds. Robolectric records the connection without starting the service, so
        // the service is built here and handed the bind, after which it opens its socket and
        // accept returns it.
        MessageService.create(app);
        Intent bind = new Intent(app, MessageService.class);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, bind).create();
        service.get().onBind(bind);
        client = server.accept();
        return service;
    }

    /** Reads the connection until the service closes it. */
    private void assertClosedWithin(int millis) throws IOException {
        // A read that times out throws, so a service that keeps the connection open longer than
        // millis fails the test.
        client.setSoTimeout(millis);
        while (client.getInputStream().read() != -1) {
        }
        client.close();
        client = null;
    }

    private List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Only broadcasts with the MESSAGE action and aimed at this app's package count; any other
        // broadcasts the app sends are left out.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (G.getPacketName("MESSAGE").equals(intent.getAction()) && app.getPackageName().equals(intent.getPackage())) {
                messages.add(intent.getStringExtra("message"));
            }
        }
        return messages;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void serviceSendsTheTokenAndTurnsANotifyIntoANotificationAndABroadcast() throws Exception {
        SP.set("__token__", "tok1");
        connectService();
        // The token stored under "__token__" is the first frame the service sends after
        // connecting.
        assertEquals("{type:\"token\", body:\"tok1\"}", receive(client));

        // The message is split at its comma into the notification's title and text, while the raw
        // JSON is also broadcast unchanged.
        send("{\"command\":\"notify\",\"message\":\"标题,正文\"}");
        waitFor(() -> !messages().isEmpty());
        assertEquals("{\"command\":\"notify\",\"message\":\"标题,正文\"}", messages().get(0));
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("标题", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正文", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.contentIntent != null && (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Writing the token through the bridge's local data and then calling sysnLoginUser makes
        // the service send the new token on the same connection.
        bridge(page()).setLocalData("__token__", "tok2");
        MessageService.sysnLoginUser();
        assertEquals("{type:\"token\", body:\"tok2\"}", receive(client));
    }

    @Test
    public void destroyingTheServiceEndsItsReader() throws Exception {
        ServiceController<MessageService> service = connectService();
        receive(client);
        service.destroy();
        // After destroy the reader is still blocked on the socket. The heartbeat lets it see that
        // it must stop, and it must close the connection within 5 s.
        send("HEART-TEST");
        assertClosedWithin(5000);
    }

    /** The server stops answering: after 20 s without a frame the service connects again. */
    @Test
    public void aSilentServerIsConnectedAgain() throws Exception {
        SP.set("__token__", "tok1");
        ServiceController<MessageService> service = connectService();
        receive(client);
        Socket silent = client;
        // The test sends nothing, so after 20 s of silence the service opens a second connection
        // and resends the token. The 40 s accept timeout leaves room for that wait. The service
        // must then close the first socket.
        server.setSoTimeout(40000);
        client = server.accept();
        assertEquals("{type:\"token\", body:\"tok1\"}", receive(client));
        silent.setSoTimeout(5000);
        while (silent.getInputStream().read() != -1) {
        }
        silent.close();
        service.destroy();
        // No frame follows destroy here, so up to 20 s is allowed for the reader to stop and close
        // the new connection.
        assertClosedWithin(20000);
    }

    @Test
    public void otherCommandsAreOnlyBroadcastAndHeartbeatsAndEmptyFramesNeither() throws Exception {
        connectService();
        receive(client);
        // Six frames follow: a chat command, a notify whose message has no comma, a heartbeat, an
        // empty frame, one without a command, and an end command. Only three broadcasts are
        // expected, the first being the chat and the last the end. No notification is expected at
        // all.
        send("{\"command\":\"chat\",\"message\":\"a,b\"}");
        send("{\"command\":\"notify\",\"message\":\"no comma\"}");
        send("HEART-TEST");
        client.getOutputStream().write(new byte[]{0, 0, 0, 0, '\r', '\n', '\r', '\n'});
        send("{\"message\":\"no command\"}");
        send("{\"command\":\"end\"}");
        waitFor(() -> messages().size() == 3);
        assertEquals("{\"command\":\"chat\",\"message\":\"a,b\"}", messages().get(0));
        assertEquals("{\"command\":\"end\"}", messages().get(2));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void framesRoundTripWholeAndRejectABadSeparator() throws Exception {
        try (Socket writer = new Socket("127.0.0.1", server.getLocalPort()); Socket reader = server.accept()) {
            // A frame written by SocketProtocal reads back whole, including its non-ASCII text.
            SocketProtocal.write(writer, "你好, frames");
            assertEquals("你好, frames", SocketProtocal.read(reader));

            // The frame goes out in 5-byte pieces 20 ms apart, so read must keep reading until the
            // length, the separator and the body have all arrived.
            final byte[] split = frame("split over reads");
            final DataOutputStream out = new DataOutputStream(writer.getOutputStream());
            Thread slow = new Thread(() -> {
                try {
                    for (int i = 0; i < split.length; i += 5) {
                        out.write(split, i, Math.min(5, split.length - i));
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            slow.start();
            assertEquals("split over reads", SocketProtocal.read(reader));
            slow.join();

            // An empty frame reads as null, and the next frame is still read intact after it.
            out.write(new byte[]{0, 0, 0, 0, '\r', '\n', '\r', '\n'});
            SocketProtocal.write(writer, "after empty");
            assertNull(SocketProtocal.read(reader));
            assertEquals("after empty", SocketProtocal.read(reader));

            // A separator ending in a tab instead of a newline makes read return null.
            out.write(new byte[]{0, 0, 0, 2, '\r', '\n', '\r', '\t', 'o', 'k'});
            assertNull(SocketProtocal.read(reader));

            // Writing on a socket this side has already closed must throw SocketException.
            writer.close();
            try {
                SocketProtocal.write(writer, "closed");
                fail();
            } catch (SocketException expected) {
            }
        }
    }

    @Test
    public void singleWriteDeliversOneFrame() throws Exception {
        // This overload opens its own connection, sends one frame and closes. After the frame, the
        // server side therefore reads end of stream.
        SocketProtocal.write("127.0.0.1", server.getLocalPort(), "once");
        try (Socket socket = server.accept()) {
            assertEquals("once", receive(socket));
            assertEquals(-1, socket.getInputStream().read());
        }
    }
}
