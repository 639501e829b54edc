package com.landetia.lightning.source.kafka;

import com.google.protobuf.InvalidProtocolBufferException;
import com.landetia.lightning.ld.LdUtil;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.UrlProperties;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;

/*
 * Lightning data source reading protobuf Ld events from a Kafka topic.
 * The source is configured by a URL of the form:
 * kafka:/path/to/kafka.properties[#filter=...]
 * The path names the Kafka client properties file, which is loaded when it
 * is readable. A host and port given in the URL (URL_HOST and URL_PORT)
 * override the bootstrap.servers setting. URL parameters with a "kafka."
 * prefix are copied into the Kafka client properties with the prefix
 * stripped off.
 *
 * <p>Other URL parameters control how lightning data is read:</p>
 * <li>"batched": when true each Kafka message is an LdBatch holding several
 * lightning events, otherwise each message holds a single Ld. Defaults to
 * false.
 * <li>"topic": the topic to read, defaulting to stream.lightning.ldbatch in
 * batched mode and to stream.lightning.locations otherwise.
 * <li>"hours.back": how far back in time to seek when starting. In batched
 * mode this is approximated as one message per second. Defaults to 0.
 * <li>"allow.vhf": when true VHF events are passed on, otherwise they are
 * dropped. Defaults to false.
 *
 * <p>Events that are not later than the last event passed on are ignored, so
 * that no out of order lightning events are delivered.</p>
 */
public final class LDKafkaSource extends Source {

	/**
	 * SourceCtorKafka matches URLs with this prefix and adds it when it is missing.
	 */
	public static final String PREFIX = "kafka:";
	
    /** Default Kafka properties file. */
    private static final String KAFKA_PROPERTIES_DEFAULT =
        "/etc/landetia/lightning/kafka.properties";

    /**
     * The key that will retrieve the broker host:port server bootstrap
     * list value from the Kafka properties description.
     */
    private static final String BOOTSTRAP_SERVERS_KEY =
        "bootstrap.servers";
    
    /** The key that will retrieve the topic name to connect to. */
    private static final String TOPIC_KEY = "topic";
    
    /**
     * Default in non batched mode is to read protobuf Ld messages, one protobuf
     * Lightning strike event off each Kafka message.
     */
    private static final String TOPIC_SINGLE_DEFAULT =
            "stream.lightning.locations";

    /**
     * Default in batch mode is to process protobuf LdBatch messages, there are
     * multiple lightning strike events packed in each Kafka message.
     */
    private static final String TOPIC_BATCH_DEFAULT =
            "stream.lightning.ldbatch";

    /** 
     * The key that will retrieve the hours.back seek time from the options in
     * the driver application. This defaults to zero.
     */
    private static final String SEEK_HOURS_BACK_KEY = "hours.back";
    
    /**
     * The key that indicates if Kafka messages are LdBatch messages or single
     * Ld events. Defaults to false for single lightning events per message.
     */
    private static final String BATCH_MODE_KEY = "batched";
    
    /**
     * The key that indicates VHF lightning should be allowed. Defaults to
     * false, which drops VHF events.
     */
    private static final String ALLOW_VHF_KEY = "allow.vhf";

    /** The single partition of the topic that is read. */
    private static final int TOPIC_PARTITION = 0;

    /**
     * Event times are in nanoseconds, and dividing by this gives Date milliseconds: 1500000000 ns
     * is 1500 ms.
     */
    private static final int NANOS_IN_MILLISECOND = 1000000;

    /** How long each poll of the Kafka consumer waits for records. */
    private static final Duration POLL_DURATION = Duration.ofMillis(1000L);
    
    private final UrlProperties config;
    private final Properties kafkaProperties;
    private final String topic;
    
    /** True when Kafka messages are LdBatch messages. */
    private final boolean batched;
    
    /** True when VHF lightning events are dropped. */
    private final boolean filterOutVhf;
    
    /** The time in nanoseconds of the last event the service emitted. */
    private long ldTimeLast = Long.MIN_VALUE;
    
    /** Number of Kafka messages read. */
    private long msgCnt;
    
    /** Count of lightning events passed on. */
    private long goodCnt;
    
    /**
     * Count of ignored data: unparsable messages, filtered VHF events and out
     * of order events.
     */
    private long badCnt;
    
    /** Kafka consumer, created when the connection is opened. */
    private KafkaConsumer<String, ByteBuffer> consumer;
    
    /**
     * Creates a source using the default Kafka properties file.
     */
    public LDKafkaSource() {
        this("kafka://" + KAFKA_PROPERTIES_DEFAULT);
    }

    /**
     * Constructs a UrlProperties object based on the URL and then reads the
     * Kafka properties as well as the driver settings.
     *
     * @param configFile the URL naming the Kafka properties file along with
     * other UrlProperties settings that adjust the behavior of this Kafka
     * client.
     */
    public LDKafkaSource(final String configFile) {
        super();
        this.config = new UrlProperties(configFile);
        this.batched = this.config.getBoolean(
                BATCH_MODE_KEY, false);
        // batched must be read before this point because it selects the default topic.
        final String defaultTopic =
                batched ? TOPIC_BATCH_DEFAULT : TOPIC_SINGLE_DEFAULT;
        this.topic = this.config.getString(TOPIC_KEY, defaultTopic);
        // This inverts allow.vhf, so omitting the key drops VHF events.
        this.filterOutVhf = !this.config.getBoolean(ALLOW_VHF_KEY, false);
        try {
            // A load failure surfaces as an unchecked exception from the constructor. A missing
            // bootstrap.servers setting also throws IllegalArgumentException here, before run is
            // ever called.
            this.kafkaProperties = loadLdKafkaProperties(this.config);
        } catch (final IOException ioe) {
            throw new IllegalArgumentException(
                    "Failed to load Kafka properties from " + configFile, ioe);
        }
    }
  
    /**
     * Loads the Properties used to configure a Kafka consumer for lightning
     * event traffic.
     *
     * @param config the URL settings; URL_PATH names the Kafka properties file
     * (which need not exist), URL_HOST and URL_PORT may override the bootstrap
     * servers, and keys with a "kafka." prefix override or add Kafka
     * properties.
     *
     * @return a new Properties instance with the file content, the overrides
     * with the "kafka." prefix stripped off, and the deserializer settings.
     *
     * @throws IOException if an error occurs reading the Kafka properties file.
     */
    static Properties loadLdKafkaProperties(final UrlProperties config)
            throws IOException {
        final Properties ddsProperties;
        final File dsPropsFile =
                new File(config.getString("URL_PATH", ""));
        // A missing or unreadable file yields an empty Properties instead of an error, leaving the
        // URL host and port as the only source of bootstrap servers.
        if (dsPropsFile.canRead()) {
            ddsProperties = config.getProperties("URL_PATH", false);
        } else {
            ddsProperties = new Properties();
        }
        final String host = config.getString("URL_HOST", "");
        final String port = config.getString("URL_PORT", "");
        // Host and port are used only together; if either one is given alone, it is ignored.
        if (!"".equals(host) && !"".equals(port)) {
            ddsProperties.put(BOOTSTRAP_SERVERS_KEY, host + ":" + port);
        }
        final String hosts =
            ddsProperties.getProperty(BOOTSTRAP_SERVERS_KEY, "");
        // The kafka. prefixed keys are copied only after this check, so a bootstrap.servers value
        // must come from the file or from URL_HOST and URL_PORT.
        if (hosts.length() == 0) {
            throw new IllegalArgumentException(
                "Kafka properties file not found or missing " +
                BOOTSTRAP_SERVERS_KEY + " setting");
        }
        // Kafka properties can always be overridden from the URL settings
        final String kafkaPrefix = "kafka.";
        // Prefixed keys are applied after the file and the host and port, so they take precedence
        // over both. For example, kafka.group.id=x becomes group.id=x.
        for (final String key : config.getKeys()) {
            if (key.startsWith(kafkaPrefix)) {
                ddsProperties.put(
                    key.substring(kafkaPrefix.length()),
                    config.getString(key, ""));
            }
        }
        // The deserializers are set last, so no file or URL setting can replace them. The consumer
        // is typed as String keys and ByteBuffer values.
        ddsProperties.put(
            "key.deserializer",
            "org.apache.kafka.common.serialization.StringDeserializer");
        ddsProperties.put(
            "value.deserializer",
            "org.apache.kafka.common.serialization.ByteBufferDeserializer");
        return ddsProperties;
    }
    

    private static long getMinute() {
        // This is minutes since the epoch, used only to detect when the minute changes.
        return System.currentTimeMillis() / (1000L * 60L);
    }
    
    /**
     * Connects to Kafka and reads lightning data for as long as the source may
     * run, waiting a minute before reconnecting after a failure.
     */
    @Override
    public void run() {
        // The thread name is built from the bootstrap servers and the topic, as given by toString.
        Thread.currentThread().setName(toString());
        while (canRun()) {
            log.info("Starting background thread for {}", this);
            try {
                openKafkaConnection(); // seeks to the starting position
                readLdFromTopic();
                log.info("Ending background thread normally for {}", this);
            } catch (final IOException|RuntimeException recoveryNoted) {
                log.error("Ending background thread due to UNEXPECTED exception in {}",
                    this, recoveryNoted);
            }
            if (canRun()) {
                final long waitTime = 60 * 1000L;
                log.info("Waiting {} seconds and will then try to connect again "
                    + "to topic {} on Kafka cluster", waitTime / 1000L, this.topic);
                try {
                    Thread.sleep(waitTime);
                } catch (final InterruptedException ie) {
                    log.warn("{} interrupted while waiting for reconnect timeout, "
                        + "assuming time to shutdown", this);
                    markErrorCondition(false,
                        "Waiting to try to connect to Kafka topic " + this.topic, ie);
                    // Thread.sleep clears the interrupt flag, so it is set again here for the
                    // isInterrupted check in the read loop to see.
                    Thread.currentThread().interrupt();
                }
            }
        }
    } // end run()
    
    /**
     * Expects that openKafkaConnection was called already, this performs the
     * message poll loop until the thread is interrupted. Once a minute a
     * summary of the message counts is logged.
     */
    private void readLdFromTopic() {
        log.info("Start reading lightning data from Kafka topic {}",
            this.topic);
        // The counters are fields that persist across reconnects, so these baselines are taken to
        // log the per-minute differences.
        long lastMsgCnt = msgCnt;
        long lastGoodCnt = goodCnt;
        long lastBadCnt = badCnt;
        long lmin = getMinute(); // last logged minute
        // The loop ends only on interrupt. Exceptions from poll propagate to run, which then
        // reconnects.
        while (!Thread.currentThread().isInterrupted()) {
            final ConsumerRecords<String, ByteBuffer> records =
                this.consumer.poll(POLL_DURATION);
            for (final ConsumerRecord<String, ByteBuffer> consumerRecord : records) {
                msgCnt++;
                final ByteBuffer value = consumerRecord.value();
                if (this.batched) {
                    processBatched(value, consumerRecord.offset());
                } else {
                    processIndividual(value, consumerRecord.offset());
                }
            }
            // The summary is checked after each poll. When no data arrives, polls are at most
            // POLL_DURATION apart, so the summary is logged on the first poll of a new minute.
            if (log.isInfoEnabled()) {
                final long cmin = getMinute();
                if (cmin != lmin) {
                    final StringBuilder msgBld = new StringBuilder(128);
                    msgBld.append("Last minute messages: ");
                    msgBld.append(msgCnt - lastMsgCnt);
                    msgBld.append(" ld: ");
                    msgBld.append(goodCnt - lastGoodCnt);
                    msgBld.append(" ignored: ");
                    msgBld.append(badCnt - lastBadCnt);
                    msgBld.append(".");
                    msgBld.append("  Total messages: ");
                    msgBld.append(msgCnt);
                    msgBld.append(" ld: ");
                    msgBld.append(goodCnt);
                    msgBld.append(" ignored: ");
                    msgBld.append(badCnt);
                    msgBld.append(".");
                    log.info(msgBld.toString());
                    lmin = cmin;
                    lastMsgCnt = msgCnt;
                    lastGoodCnt = goodCnt;
                    lastBadCnt = badCnt;
                }
            }
        }
        log.info("Leaving lightning data read loop for Kafka topic {}",
            this.topic);
    } // end readLdFromTopic()

    /**
     * Decodes a batched message read off the Kafka topic and passes each
     * contained lightning event to processData.
     * <p> Note this method increments the this.badCnt counter when the
     * message fails to parse. </p>
     *
     * @param value the contents of a Kafka message to parse as an LdBatch.
     * @param offset the offset of the message to use in logging.
     */
    private void processBatched(final ByteBuffer value, final long offset) {
        try {
            final LdOuterClass.LdBatch ldbatch =
                    LdOuterClass.LdBatch.parseFrom(value);
            // An empty batch passes nothing on and changes only msgCnt.
            for (final LdOuterClass.Ld ld : ldbatch.getListList()) {
                processData(ld);
            }
        } catch (InvalidProtocolBufferException ipbe) {
            // On IPBE ignore the message, but otherwise carry on
            log.error(
                    "Failed to decode LdBatch object from {} byte record "
                    + "- ignoring message at offset {}",
                    value.capacity(), offset, ipbe);
            // A failed batch counts once in badCnt, however many events it held.
            this.badCnt++;
        }
    }

    /**
     * Decodes an individual message read off the Kafka topic and passes the
     * lightning event to processData.
     * <p> Note this method increments the this.badCnt counter when the
     * message fails to parse. </p>
     *
     * @param value the contents of a Kafka message to parse as an Ld.
     * @param offset the offset of the message to use in logging.
     */
    private void processIndividual(final ByteBuffer value, final long offset) {
        try {
            final LdOuterClass.Ld ld = LdOuterClass.Ld.parseFrom(value);
            processData(ld);
        } catch (InvalidProtocolBufferException ipbe) {
            // On IPBE ignore the message, but otherwise carry on
            log.error(
                    "Failed to decode Ld object from {} byte record "
                    + "- ignoring message at offset {}",
                    value.capacity(), offset, ipbe);
            this.badCnt++;
        }
    }

    /**
     * Translates a Protobuf based Ld object to a non-Protobuf LD object and
     * reports it down stream, dropping VHF events when filtered and events
     * that are not later than the last one reported.
     *
     * @param ld the Protobuf lightning event.
     */
    private void processData(final LdOuterClass.Ld ld) {
        // The VHF check runs before the time check, so a dropped VHF event never advances
        // ldTimeLast.
        if (this.filterOutVhf) {
            if (ld
                    .getMeasurementType()
                    .equals(MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_VHF_ITF)
                    ||
                ld 
                    .getMeasurementType()
                    .equals(MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_VHF_TOA)
                   ) {
                ++this.badCnt;
                return; // ignore anything that is VHF
            }
        }
        final long t = ld.getTime().getTime();
        // The comparison is strict, so an event with the same time as the last one passed on
        // counts as ignored. Because ldTimeLast starts at Long.MIN_VALUE, the first event always
        // passes unless backup has already moved it.
        if (t > this.ldTimeLast) {
            onData(LdUtil.toLD(ld));
            // ldTimeLast is set only after onData returns, so an exception from onData leaves the
            // last time unchanged.
            this.ldTimeLast = t;
            ++this.goodCnt;
        } else {
            log.warn(
                "Ignoring out of order lightning event with time of {}, "
                + "should be later than {}",
                new Date(t / NANOS_IN_MILLISECOND),
                new Date(this.ldTimeLast / NANOS_IN_MILLISECOND));
            this.badCnt++;
        }
    }

    /**
     * Creates the Kafka consumer, assigns it to the topic partition, logs the
     * topic size and positions the consumer either back in time by hours.back
     * or at the end of the topic.
     *
     * @throws IOException in the case the connection fails.
     */
    private void openKafkaConnection() throws IOException {
        log.info("Opening connection to Kafka cluster using properties file {}",
            this.kafkaProperties.getProperty(BOOTSTRAP_SERVERS_KEY, ""));
        // A new consumer is created on every connection attempt made by run, after the previous
        // one is closed.
        if (this.consumer != null) {
            this.consumer.close();
            this.consumer = null;
        }
        this.consumer = new KafkaConsumer<>(this.kafkaProperties);
        log.info("Connecting to the {} topic on the Kafka cluster", this.topic);
        final TopicPartition topicPartition =
            new TopicPartition(this.topic, TOPIC_PARTITION);
        final List<TopicPartition> topicTransients =
            Collections.singletonList(topicPartition);
        // Assigning instead of subscribing means there is no group rebalancing, and only partition
        // 0 of the topic is ever read.
        this.consumer.assign(topicTransients);
        // To check message count in topic.
        this.consumer.seekToBeginning(topicTransients);
        final long startingIdx = this.consumer.position(topicPartition);
        this.consumer.seekToEnd(topicTransients);
        final long endingIdx = this.consumer.position(topicPartition);
        final long messageCount = endingIdx - startingIdx;
        log.info("Found {} messages in topic {}, starting offset {} and ending "
            + "offset of {}", messageCount, this.topic, startingIdx, endingIdx);
        // For an empty topic, backup is not called: the consumer stays at the end offset and
        // ldTimeLast is unchanged.
        if (messageCount == 0) {
            // No point trying to search on no messages
            log.info("No lightning data is currently available, waiting for "
                    + "new data starting at offset {}", endingIdx);
        } else {
            final long nowTime = System.currentTimeMillis();
            double backupHours = this.config.getDouble(
                    SEEK_HOURS_BACK_KEY, 0.0);
            // A negative hours.back is treated as 0, which means reading starts at the end of the
            // topic.
            if (backupHours < 0.0) {
                backupHours = 0.0;
            }
            final long seekIdx = backup(nowTime, backupHours, startingIdx,
                    endingIdx, topicPartition);
            if (seekIdx < 0) {
                log.info("Failed to find any valid Ld data in the {} messages available "
                        + "in the {} topic, moving to end to wait for new data",
                    messageCount, topic);
                this.consumer.position(topicPartition);
            } else {
                if (backupHours > 0.0) {
                    final long backMessages = endingIdx - seekIdx;
                    log.info("Found {} messages in the {} topic within the "
                            + "last {} hours, setting offset position to {} "
                            + "before entering read loop",
                        backMessages, this.topic, backupHours, seekIdx);
                }
                this.consumer.seek(topicPartition, seekIdx);
            }
        }
    } // end openKafkaConnection

    /**
     * Seeks the consumer to the starting position. With no hours back the
     * end of the topic is used; in batched mode one message per second is
     * assumed; otherwise the topic is searched for the event time to start at,
     * which is never earlier than the last event already processed.
     *
     * @param nowTime the current time in milliseconds.
     * @param backupHours how far back to go in time in hours.
     * @param startingIdx the first offset in the topic.
     * @param endingIdx the end offset of the topic.
     * @param topicPartition the topic partition to seek in.
     * @return the offset to start reading at.
     * @throws InvalidProtocolBufferException if a record read while searching
     * fails to parse.
     */
    private long backup(final long nowTime, final double backupHours,
            final long startingIdx, final long endingIdx,
            final TopicPartition topicPartition)
            throws InvalidProtocolBufferException {
        // This stays at endingIdx when hours.back is 0, so reading starts with new data only.
        long resultIdx = endingIdx;
        // 3.6e12 nanoseconds per hour
        final long userEntrySeek = (long) (backupHours * 3.6e12);
        final long relativeLastTime = ldTimeLast + 1;
        final long minSeek = Math.max(relativeLastTime, userEntrySeek);
        this.ldTimeLast = minSeek - 1;
        if (backupHours <= 0.0) {
            log.info("Starting reading Ld at current time (hours.back set "
                + "to 0.0 or omitted)");
            if (endingIdx > 0) {
                final OffsetAndMetadata offsetAndMetadata =
                    new OffsetAndMetadata(endingIdx);
                this.consumer.seek(topicPartition, offsetAndMetadata);
            }
        } else if (this.batched) {
            // Approximates one batched message per second
            final long eventsBack = (long) (backupHours * 3600.0);
            // Clamping to startingIdx keeps the seek at or after the earliest retained offset. For
            // example, 2.5 hours gives 9000 messages, and with offsets 100 to 5000 the start is
            // 100 rather than -4000.
            resultIdx = Math.max(startingIdx, endingIdx - eventsBack);
            this.consumer.seek(topicPartition, new OffsetAndMetadata(resultIdx));
            if (log.isInfoEnabled()) {
                final StringBuilder msg = new StringBuilder(80);
                msg.append("Desired starting point is ");
                msg.append(eventsBack);
                msg.append(" messages to approximate ");
                msg.append(backupHours);
                msg.append(" hours back in the batched ");
                msg.append(this.topic);
                msg.append(" topic");
                log.info(msg.toString());
            }
        } else {
            final long seekRelative = NANOS_IN_MILLISECOND * nowTime - minSeek;
            final long seekHistory = ldTimeLast + 1;
            final long seekTime = Math.max(seekRelative, seekHistory);
            resultIdx = Math.abs(LdKafkaUtils.seekLdIndex(
                    this.consumer, topicPartition, seekTime));
            if (log.isInfoEnabled()) {
                final Date seekDate = new Date(seekTime / NANOS_IN_MILLISECOND);
                if (seekTime == seekRelative) {
                    log.info("Attempting to seek lightning {} hours back (back up to {})",
                        backupHours, seekDate);
                } else {
                    log.info("Attempt to seek to position after last lightning event "
                        + "processed at {}", seekDate);
                }
            }
        }
        return resultIdx;
    } // end backup()

    @Override
    public String toString() {
        // toString is used as the thread name and in log messages, for example
        // host:9092[stream.lightning.locations].
        final StringBuilder nameBuild = new StringBuilder();
        nameBuild.append(this.kafkaProperties
            .getProperty(BOOTSTRAP_SERVERS_KEY, ""));
        nameBuild.append('[');
        nameBuild.append(this.topic);
        nameBuild.append(']');
        return nameBuild.toString();
    }

} // end LDKafkaSource
