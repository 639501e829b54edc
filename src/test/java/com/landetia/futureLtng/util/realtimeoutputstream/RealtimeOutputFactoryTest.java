/*
 * Checks the two realtime output factories: SocketOutputFactory serves queued messages to a TCP
 * client, while ByteArrayOutputFactory only holds the latest one. In the socket test the factory
 * listens on a port found free by briefly opening a ServerSocket. The client retries until the
 * server is up, then reads with MessageAdapter until the server closes.
 */
package com.landetia.futureLtng.util.realtimeoutputstream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RealtimeOutputFactoryTest {

    /** A client of the socket factory gets a keep alive, then the queued forecast. */
    @Test
    void socketFactoryServesQueuedMessages() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; this socket is closed at once so the factory can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SocketOutputFactory out = new SocketOutputFactory("127.0.0.1", port);
        out.setTimeoutMsec(500);
        out.start();
        Socket sock = null;
        // Up to 50 tries 100 ms apart, about 5 s, because start returns before the server may be
        // listening.
        for (int i = 0; i < 50 && sock == null; i++) {
            try {
                sock = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        try (Socket c = sock) {
            // A 10 s read timeout makes a missing message fail the test instead of hanging it.
            c.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(c.getInputStream());
            assertEquals(Message.KEEP_ALIVE, MessageAdapter.read(in).getType());
            byte[] csv = "44.2500,-101.5000,42.0\n".getBytes(StandardCharsets.US_ASCII);
            out.queueMessage(MessageAdapter.createLightningForecastCsv(csv));
            Message m = MessageAdapter.read(in);
            // Keep alives may come at any time, so they are skipped before the forecast.
            while (m.getType() == Message.KEEP_ALIVE) {
                m = MessageAdapter.read(in);
            }
            assertEquals(Message.LIGHTNING_FORECAST_CSV, m.getType());
            assertArrayEquals(csv, m.getContent());
            out.interrupt();
            // After interrupt, reading on until read returns null shows that the server closes the
            // connection.
            while (m != null) { // the server closes the connection
                m = MessageAdapter.read(in);
            }
        }
    }

    @Test
    void byteArrayFactoryKeepsTheLatest() {
        ByteArrayOutputFactory out = new ByteArrayOutputFactory();
        Message a = MessageAdapter.createLightningForecastCsv(new byte[] {1});
        Message b = MessageAdapter.createLightningForecastNetcdf(new byte[] {2});
        out.queueMessage(a);
        out.queueMessage(b);
        // The very instance b is returned: the factory keeps the reference, and a is replaced
        // rather than queued.
        assertSame(b, out.getLastMessage());
    }
}
