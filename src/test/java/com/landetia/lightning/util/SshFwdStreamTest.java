/*
 * Starts a Debian sshd on loopback with freshly generated ecdsa keys and a config written to the
 * temp directory, then reads dff-encoded LD records back through an ssh-forwarded port. The first
 * half goes through SourceFactory to a feed that keeps its connection open until a latch is
 * released, and compares records with LdRecords.check. The second half calls
 * SshUtil.openSshFwdPort directly on a feed that writes and closes, and compares raw bytes. The
 * sshd process is destroyed in finally, and its log becomes the failure message if the source
 * reports an error.
 */
package com.landetia.lightning.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LdRecords;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ssh: through Debian's sshd, started here on 127.0.0.1 with host and user keys made for the run;
 * the shell step waits for the line the forced command prints, then the tunnel reaches a local tcp
 * port that serves dff records.
 */
class SshFwdStreamTest {
    /**
     * Under CI the test runs even when this path is not executable, so a missing sshd fails the
     * test rather than skipping it.
     */
    static final File SSHD = new File("/usr/sbin/sshd");

    @TempDir
    Path dir;

    @Test
    void dffRecordsThroughSshTunnel() throws Exception {
        // Skipped only outside CI when openssh-server is not installed.
        assumeTrue(SSHD.canExecute() || System.getenv("CI") != null, "no " + SSHD);
        // Keys are made in PEM form with an empty passphrase, and only the id_user public key
        // becomes authorized_keys, so that key is the one login the server accepts.
        keygen("host_key");
        keygen("id_user");
        Files.copy(dir.resolve("id_user.pub"), dir.resolve("authorized_keys"));
        // freePort has already closed its socket when it returns, so the port is only likely to be
        // free when sshd binds it.
        int sshPort = freePort();
        // StrictModes no lets sshd use key files in the temp directory whatever their permissions,
        // and ForceCommand keeps each session alive for 30 s after its ready line so the
        // forwarding stays usable; the trailing empty string ends the file with a newline.
        Files.write(dir.resolve("sshd_config"), String.join("\n",
                "Port " + sshPort, "ListenAddress 127.0.0.1", "HostKey " + dir.resolve("host_key"),
                "PidFile " + dir.resolve("sshd.pid"), "AuthorizedKeysFile " + dir.resolve("authorized_keys"),
                "StrictModes no", "UsePAM no", "PasswordAuthentication no", "KbdInteractiveAuthentication no",
                "PermitRootLogin prohibit-password", "AllowTcpForwarding yes",
                "ForceCommand echo feed-ready; sleep 30", "").getBytes(StandardCharsets.US_ASCII));
        if ("root".equals(System.getProperty("user.name"))) {
            // Only done when running as root; otherwise the directory is not created.
            Files.createDirectories(Path.of("/run/sshd")); // privilege separation directory
        }
        List<LD> lds = LdRecords.make(1_717_243_200_000L);
        byte[] dff = LdRecords.write("dff", lds);
        // With -D, sshd stays in the foreground, so this Process is sshd itself and destroy stops
        // it; -e sends its log to stderr, which is merged into sshd.log.
        Process sshd = new ProcessBuilder(SSHD.getPath(), "-D", "-e", "-f", dir.resolve("sshd_config").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        try (ServerSocket records = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            waitForPort(sshPort);
            CountDownLatch done = new CountDownLatch(1);
            Thread serve = new Thread(() -> {
                // A live feed: the connection stays open while the records are read.
                try (Socket s = records.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(dff);
                    out.flush();
                    // Holding the socket open until done is counted down, or for up to 20 s, means
                    // the source sees a live feed instead of an end of stream.
                    done.await(20, TimeUnit.SECONDS);
                } catch (IOException | InterruptedException e) {
                    // the check below fails
                }
            });
            serve.start();
            // The %d is left in the template and filled with each feed's port by String.format, so
            // both halves share the same user, key and options.
            String ssh = "ssh://" + System.getProperty("user.name") + "@127.0.0.1:" + sshPort + "/127.0.0.1:%d"
                    + "?sshKeyFile=" + dir.resolve("id_user")
                    + "&StrictHostKeyChecking=no&timeout=10000&shellRead=true&shellMatch=feed-r.ady";
            String url = "dff:" + String.format(ssh, records.getLocalPort());
            Source src = SourceFactory.getSource(url);
            // The sshd log is read only if the assertion fails.
            assertNull(src.getStatus().getErrorMessage(), () -> log());
            List<LD> got = new CopyOnWriteArrayList<>();
            src.addDataListener(got::add);
            Thread t = new Thread(src);
            t.start();
            // Polls for up to 200 × 50 ms = 10 s until as many records as were sent have arrived;
            // a shortfall is caught by LdRecords.check, not here.
            for (int i = 0; i < 200 && got.size() < lds.size(); i++) {
                Thread.sleep(50);
            }
            // The feed thread is released before the source is closed, so it can finish and close
            // its socket.
            done.countDown();
            ((java.io.Closeable) src).close();
            t.join(10_000);
            // The source thread must stop within the 10 s join after close.
            assertFalse(t.isAlive());
            LdRecords.check(lds, got, true, 0.02);

            // A feed that sends its records and closes: what the pipe holds when the tunnel ends is
            // still read, then the end of the stream.
            try (ServerSocket once = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                Thread send = new Thread(() -> {
                    try (Socket s = once.accept()) {
                        s.getOutputStream().write(dff);
                    } catch (IOException e) {
                        // the check below fails
                    }
                });
                send.start();
                // The send thread is joined first, so by the time reading starts the feed has
                // written everything and closed its end; readAllBytes then needs both the buffered
                // bytes and an end of stream.
                try (InputStream in = SshUtil.openSshFwdPort(String.format(ssh, once.getLocalPort()) + "&bufferSize=65536")) {
                    send.join(10_000);
                    Thread.sleep(1000);
                    assertArrayEquals(dff, in.readAllBytes());
                }
            }
        } finally {
            sshd.destroy();
            // The test fails if sshd has not exited within 10 s of destroy.
            assertTrue(sshd.waitFor(10, TimeUnit.SECONDS));
        }
    }

    /**
     * If the log cannot be read, the exception text is returned instead, so building the failure
     * message never throws.
     */
    private String log() {
        try {
            return Files.readString(dir.resolve("sshd.log"));
        } catch (IOException e) {
            return e.toString();
        }
    }

    private void keygen(String name) throws Exception {
        Process p = new ProcessBuilder("ssh-keygen", "-q", "-t", "ecdsa", "-b", "256", "-m", "PEM", "-N", "",
                "-f", dir.resolve(name).toString()).inheritIO().start();
        // Fails if ssh-keygen takes more than 20 s or exits with a nonzero code.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0, "ssh-keygen " + name);
    }

    /**
     * Tries a connection every 100 ms, up to 100 times (about 10 s), and closes each successful
     * probe at once.
     */
    private static void waitForPort(int port) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("sshd not listening on " + port);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
