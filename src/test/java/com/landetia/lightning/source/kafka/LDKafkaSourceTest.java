/*
 * Starts a single-node KRaft Kafka broker on loopback once for the class. The test publishes
 * protobuf Ld messages, first one per record and then as a single LdBatch, to two topics. It then
 * checks that kafka: sources built by SourceFactory read them back, and that a VHF record is
 * dropped unless allow.vhf is set. The broker and its port are static state shared by every test,
 * created in startBroker and shut down in stopBroker.
 */
package com.landetia.lightning.source.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.protobuf.FloatValue;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType;
import com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate;
import com.landetia.protobuf.ltg.units.Time.TimeNanos;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A real Kafka broker (KRaft, one node on 127.0.0.1) started once for the class. */
class LDKafkaSourceTest {
    /**
     * The directory must be static because startBroker is static and uses it.
     */
    @TempDir
    static Path dir;
    static KafkaRaftServer broker;
    static int port;

    @BeforeAll
    static void startBroker() throws Exception {
        // The client and controller listeners each need their own port.
        port = freePort();
        int ctrl = freePort();
        Path logs = Files.createDirectories(dir.resolve("logs"));
        // Gives the log directory the cluster id and node id that a KRaft node reads at startup.
        // Its node.id must match the node.id in the config below.
        Files.write(logs.resolve("meta.properties"), ("version=1\ncluster.id=" + Uuid.randomUuid()
                + "\nnode.id=1\n").getBytes(StandardCharsets.ISO_8859_1));
        Properties p = new Properties();
        p.put("process.roles", "broker,controller");
        p.put("node.id", "1");
        // The controller quorum is this single node, id 1, on the controller port.
        p.put("controller.quorum.voters", "1@127.0.0.1:" + ctrl);
        p.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + ctrl);
        p.put("controller.listener.names", "CONTROLLER");
        p.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        p.put("log.dirs", logs.toString());
        // A single partition keeps the messages in send order, which check relies on because it
        // compares records by index.
        p.put("num.partitions", "1");
        // The default replication factor of 3 for the offsets topic cannot be met by one broker.
        p.put("offsets.topic.replication.factor", "1");
        broker = new KafkaRaftServer(new KafkaConfig(p), Time.SYSTEM);
        broker.startup();
    }

    @AfterAll
    static void stopBroker() {
        // Guards against a broker that never got assigned because startup threw.
        if (broker != null) {
            broker.shutdown();
        }
    }

    @Test
    void singleAndBatchedMessagesComeBackAsLd() throws Exception {
        // The current time is converted to nanoseconds. The records sit 600 to 597 s (about ten
        // minutes) in the past, well inside the one-hour hours.back window.
        long now = System.currentTimeMillis() * 1_000_000L;
        List<LdOuterClass.Ld> lds = new ArrayList<>();
        lds.add(ld(now - 600_000_000_000L, 35.5f, -97.25f, -120.5f, false, MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED));
        lds.add(ld(now - 599_000_000_000L, 35.75f, -97.5f, 60.0f, true, MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED));
        // Only the third record is VHF_TOA.
        lds.add(ld(now - 598_000_000_000L, 36.0f, -98.0f, 30.0f, true, MeasurementType.MEASUREMENT_TYPE_VHF_TOA));
        lds.add(ld(now - 597_000_000_000L, 36.25f, -98.5f, -250.0f, false, MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED));
        try (KafkaProducer<String, byte[]> prod = producer()) {
            for (LdOuterClass.Ld ld : lds) {
                // get blocks until the broker acknowledges, so every message is stored before the
                // sources read.
                prod.send(new ProducerRecord<>("ltg.single", ld.toByteArray())).get();
            }
            // The batch topic gets a single message holding all four records.
            prod.send(new ProducerRecord<>("ltg.batch",
                    LdOuterClass.LdBatch.newBuilder().addAllList(lds).build().toByteArray())).get();
        }
        // Properties file with ${ENV} expansion (unset variable, default value).
        Path props = dir.resolve("kafka.properties");
        Files.write(props, ("bootstrap.servers=${FL_TEST_KAFKA_HOST:-127.0.0.1}:" + port + "\n")
                .getBytes(StandardCharsets.ISO_8859_1));

        // Removing index 2 drops the VHF record, which the single-topic URL without allow.vhf must
        // filter out, leaving 3.
        List<LdOuterClass.Ld> noVhf = new ArrayList<>(lds);
        noVhf.remove(2);
        check(noVhf, read("kafka:" + props + "?topic=ltg.single&hours.back=1", 3));
        check(lds, read("kafka://127.0.0.1:" + port + "/none?batched=true&topic=ltg.batch&allow.vhf=true&hours.back=1", 4));
    }

    private static List<LD> read(String url, int expect) throws Exception {
        Source src = SourceFactory.getSource(url);
        assertFalse(src.getStatus().isErrorCondition(), String.valueOf(src.getStatus().getErrorMessage()));
        List<LD> got = new CopyOnWriteArrayList<>();
        src.addDataListener(got::add);
        Thread t = new Thread(src);
        t.start();
        // Waits up to 15 s, in 50 ms steps, for the expected count.
        for (int i = 0; i < 300 && got.size() < expect; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300); // nothing more may come
        src.stopRunning();
        // The thread is stopped, interrupted and joined for up to 10 s, and it must have ended.
        t.interrupt();
        t.join(10_000);
        assertFalse(t.isAlive());
        return got;
    }

    private static void check(List<LdOuterClass.Ld> exp, List<LD> got) {
        assertEquals(exp.size(), got.size(), "count " + got);
        for (int i = 0; i < exp.size(); i++) {
            LdOuterClass.Ld e = exp.get(i);
            LD g = got.get(i);
            // Time must match to the nanosecond, and position to 1e-4 degree.
            assertEquals(e.getTime().getTime(), g.getTimeNanos());
            assertEquals(e.getLocation().getLatitude(), g.getLatDeg(), 1e-4);
            assertEquals(e.getLocation().getLongitude(), g.getLonDeg(), 1e-4);
            // The message's signal is compared with getSignalLLP, within 0.05.
            assertEquals(e.getSignal().getValue(), g.getSignalLLP(), 0.05);
            // ld below sets event type value 4 for cloud and 0 otherwise, so 4 must come back as
            // isCloud.
            assertEquals(e.getEventTypeValue() == 4, g.isCloud());
        }
    }

    private static LdOuterClass.Ld ld(long ns, float lat, float lon, float llp, boolean cloud, MeasurementType mt) {
        return LdOuterClass.Ld.newBuilder()
                .setTime(TimeNanos.newBuilder().setTime(ns))
                .setLocation(GeoCoordinate.newBuilder().setLatitude(lat).setLongitude(lon))
                .setSignal(FloatValue.of(llp))
                .setEventTypeValue(cloud ? 4 : 0)
                .setMeasurementType(mt)
                .build();
    }

    private static KafkaProducer<String, byte[]> producer() {
        Properties p = new Properties();
        p.put("bootstrap.servers", "127.0.0.1:" + port);
        // Records are sent without a key, so the key serializer only satisfies the producer's
        // types.
        return new KafkaProducer<>(p, new StringSerializer(), new ByteArraySerializer());
    }

    private static int freePort() throws IOException {
        // Binding port 0 on loopback picks a free port. The socket closes on return, so the broker
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
