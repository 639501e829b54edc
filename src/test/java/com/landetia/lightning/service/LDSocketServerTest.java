/*
 * Tests LDSocketServer by letting it push records over TCP to a Source built from a tcp URL, once
 * per format. It also writes every format and reads it back with that format's own reader, and
 * pins the exact bytes of the dff flags word for a cloud record. All records come from LdRecords,
 * and check sets the tolerance that each format must meet.
 */
package com.landetia.lightning.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.LDUalf;
import com.landetia.lightning.ld.LDdff;
import com.landetia.lightning.ld.LdRecords;
import com.landetia.lightning.ld.type97.LDType97;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class LDSocketServerTest {
    static final long BASE = 1_717_243_200_000L; // 2024-06-01T12:00:00Z

    @Test
    void serverFeedsDffAndUalf1TcpSources() throws Exception {
        List<LD> lds = LdRecords.make(BASE);
        // Both formats keep nanoseconds; dff must hold the signal within 0.02 kA, while ualf1 is
        // allowed 1 kA.
        LdRecords.check(lds, relay("dff", "dff:tcp:127.0.0.1:", lds), true, 0.02);
        LdRecords.check(lds, relay("ualf1", "ualf1:tcp:127.0.0.1:", lds), true, 1.0);
    }

    private static List<LD> relay(String fmt, String urlPrefix, List<LD> lds) throws Exception {
        // The listener adds on the source thread while this thread polls the size, so the list
        // must tolerate concurrent use.
        List<LD> got = new CopyOnWriteArrayList<>();
        // Port 0 lets the server take any free port, which is read back through getPort once the
        // server has started.
        try (LDSocketServer server = new LDSocketServer(0, fmt, 100)) {
            server.start();
            assertTrue(server.waitForStart(5000));
            Source src = SourceFactory.getSource(urlPrefix + server.getPort() + "?timeout=5000");
            // The source is checked for an error status before its thread runs, and the message
            // shows the error text.
            assertFalse(src.getStatus().isErrorCondition(), String.valueOf(src.getStatus().getErrorMessage()));
            src.addDataListener(got::add);
            Thread t = new Thread(src);
            t.start();
            // Records are handed to the server only after it counts the source's connection.
            assertEquals(1, server.waitForClientCount(1, 5000));
            lds.forEach(server::onData);
            // Polls every 50 ms for up to 5 s, stopping early once every record has arrived.
            for (int i = 0; i < 100 && got.size() < lds.size(); i++) {
                Thread.sleep(50);
            }
            // Closing the server ends the connection, so the source's run returns. The join then
            // requires that the thread has finished.
            server.close();
            t.join(5000);
            assertFalse(t.isAlive());
        }
        return got;
    }

    @Test
    void writersReadBackByTheirReaders() throws Exception {
        List<LD> lds = LdRecords.make(BASE);
        LdRecords.check(lds, readAll(LDdff.openReader(in("dff", lds))), true, 0.02);
        // t97 keeps no nanoseconds and is held to 2 kA; the two ualf variants here are held to 0.5
        // kA and ualf1 to 1 kA.
        LdRecords.check(lds, readAll(LDType97.openReader(in("t97", lds))), false, 2.0);
        LdRecords.check(lds, readAll(LDUalf.openReader(in("ualf", lds))), true, 0.5);
        LdRecords.check(lds, readAll(LDUalf.openReader(in("ualf0", lds))), true, 0.5);
        LdRecords.check(lds, readAll(LDUalf.openReader(in("ualf1", lds))), true, 1.0);
        // The string format writes each record's toString followed by CRLF, so splitting on CRLF
        // gives exactly one line per record.
        String[] lines = new String(LdRecords.write("string", lds), StandardCharsets.US_ASCII).split("\r\n");
        assertEquals(lds.size(), lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lds.get(i).toString(), lines[i]);
        }
    }

    /** The dff flags word of a cloud record, as written and after a time change. */
    @Test
    void dffCloudFlagsKeepTheirBits() throws Exception {
        // The second record from make is the cloud one, so subList(1, 2) isolates it.
        List<LD> cloud = LdRecords.make(BASE).subList(1, 2);
        byte[] bytes = LdRecords.write("dff", cloud);
        // The flags word sits at bytes 20 to 23 of a dff record.
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xCA}, flagsWord(bytes));
        LDdff dff = LDdff.openReader(new ByteArrayInputStream(bytes)).read();
        // Shifting the time by 60 s through TIME_CHANGER yields a record whose isReal is false.
        // The word it writes then differs from the original only in the 0x02 bit (0xCA becomes
        // 0xC8).
        LDdff moved = LDdff.TIME_CHANGER.alterTimeNanos(dff, dff.getTimeNanos() + 60_000_000_000L);
        assertFalse(moved.isReal());
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xC8}, flagsWord(LdRecords.write("dff", List.of(moved))));
    }

    private static byte[] flagsWord(byte[] dff) {
        byte[] w = new byte[4];
        // The wrap starts at offset 20, so the record must be at least 24 bytes long, or the read
        // fails.
        ByteBuffer.wrap(dff, 20, 4).get(w);
        return w;
    }

    private static ByteArrayInputStream in(String fmt, List<LD> lds) throws Exception {
        return new ByteArrayInputStream(LdRecords.write(fmt, lds));
    }

    /**
     * A null from read marks the end of input. The try block closes the reader once all records
     * are read or a read throws.
     */
    private static <T extends LD> List<T> readAll(LDReader<T> reader) throws Exception {
        List<T> res = new ArrayList<>();
        try (reader) {
            for (T ld = reader.read(); ld != null; ld = reader.read()) {
                res.add(ld);
            }
        }
        return res;
    }
}
