/*
 * Runs the example message apps through their main methods and checks what they produce. stdout
 * captures a main's output by swapping System.out. One test writes the writer's bytes to a file,
 * reads them back with MessageReader, and checks that MessageAdapter.write refuses a keep alive
 * that has content. The other runs the server in a thread and MessageClient as a separate JVM
 * whose working directory is the temp directory, then checks the files the client saves there.
 */
package com.landetia.net.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageAppsTest {

    @TempDir
    Path dir;

    /**
     * System.out is global, so while main runs, anything any thread prints lands in the buffer;
     * the old stream is restored in finally even if main throws.
     */
    static byte[] stdout(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return buf.toByteArray();
    }

    /** MessageWriterExample | MessageReader, and a stream with a wrong length. */
    @Test
    void writerOutputIsReadBack() throws Exception {
        byte[] bin = stdout(() -> MessageWriterExample.main(new String[0]));
        assertEquals(151, bin.length);
        Path f = dir.resolve("msgs.bin");
        Files.write(f, bin);
        // The reader's report is decoded as US-ASCII and checked for a type 3 message with 45
        // content bytes, whose hex dump starts with the bytes shown.
        String text = new String(stdout(() -> MessageReader.main(new String[] {f.toString()})), StandardCharsets.US_ASCII);
        assertTrue(text.contains("Message Type:   3\nContent Length: 45\n   34 34 2e 32"), text);
        assertTrue(text.endsWith("Read 4 total messages\n"), text);

        // A keep alive, then a CSV header claiming 0 bytes: read stops at the bad length.
        Files.write(f, new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0});
        text = new String(stdout(() -> MessageReader.main(new String[] {f.toString()})), StandardCharsets.US_ASCII);
        assertTrue(text.endsWith("Read 1 total messages\n"), text);

        // A keep alive with content, from another Message class, is refused before any byte is written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An anonymous Message whose type is KEEP_ALIVE but whose content is three zero bytes.
        Message bad = new Message() {
            public int getType() {
                return Message.KEEP_ALIVE;
            }

            public byte[] getContent() {
                return new byte[3];
            }
        };
        assertThrows(IOException.class, () -> MessageAdapter.write(new DataOutputStream(out), bad));
        // An empty stream shows the content check runs before the header is written.
        assertEquals(0, out.size());
    }

    /** MessageServerExample on a free port; a MessageClient saves what it sends. */
    @Test
    void clientSavesServerMessages() throws Exception {
        // The port is found by binding port 0 and then closing the socket, so the server binds it
        // later.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread server = new Thread(() -> MessageServerExample.main(new String[] {String.valueOf(port)}));
        server.start();
        Process client = null;
        try {
            File[] saved = new File[0];
            // Waits up to 300 × 100 ms = 30 s for a saved file, starting a new client whenever the
            // previous one has exited, for example after a refused connect.
            for (int i = 0; i < 300 && saved.length == 0; i++) {
                if (client == null || !client.isAlive()) { // retried until the server accepts
                    client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                            System.getProperty("java.class.path"), MessageClient.class.getName(), "127.0.0.1",
                            String.valueOf(port)).directory(dir.toFile()).redirectErrorStream(true)
                            .redirectOutput(dir.resolve("client.log").toFile()).start();
                }
                Thread.sleep(100);
                // Only names ending in .2 or .3 count, so client.log and other files are ignored.
                saved = dir.toFile().listFiles((d, n) -> n.endsWith(".2") || n.endsWith(".3"));
            }
            assertTrue(saved.length > 0, "a saved message");
            for (File f : saved) { // the server may send two within one poll, as its waits start at 0 ms
                assertEquals(f.getName().endsWith(".2") ? "This is fake NETCDF content - real content would be much longer and binary"
                        : "44.2500,-101.5000,42.0\n45.1250,-90.7500,38.0\n", Files.readString(f.toPath()));
            }
        } finally {
            // The server thread is interrupted and given 5 s to finish.
            server.interrupt();
            server.join(5000);
        }
        assertTrue(client.waitFor(15, TimeUnit.SECONDS), "client ends when the server stops");
        // The client's log must contain the text len: 0.
        assertTrue(Files.readString(dir.resolve("client.log")).contains("len: 0"));
    }
}
