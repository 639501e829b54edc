package com.landetia.lightning.source.kafka;

import com.google.protobuf.InvalidProtocolBufferException;
import com.landetia.protobuf.ltg.ld.LdOuterClass;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LdKafkaUtils is a collection of Kafka methods to support accessing
 * timestamp sorted lightning data in Kafka logs.
 */
public class LdKafkaUtils {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(LdKafkaUtils.class);
    
    /**
     * Private constructor so only static methods can be accessed.
     */
    private LdKafkaUtils() {
        super();
    }
        
    /**
     * Uses searchLdIndex to binary search the topic, then seeks to the index
     * of the event with the given time, or to the insertion point when no
     * event has exactly that time.
     *
     * @param consumer a valid consumer, left positioned at the returned index.
     *
     * @param topicPart identifies the topic to retrieve data from. The topic
     * should contain Ld messages sorted by time.
     *
     * @param timeStamp the lightning event time to look for.
     *
     * @return the index of the event with the given time, else the insertion
     * point.
     *
     * @throws InvalidProtocolBufferException should the data fail to parse
     * as an Ld object.
     */
    public static long seekLdIndex(
            final Consumer<String, ByteBuffer> consumer,
            final TopicPartition topicPart, final long timeStamp)
            throws InvalidProtocolBufferException {
        // A negative result is turned back into the insertion point, so -4 becomes 3.
        long consumePos = searchLdIndex(consumer, topicPart, timeStamp);
        if (consumePos < 0) {
            consumePos = -consumePos - 1;
        }
        final OffsetAndMetadata offsetAndMetadata =
                new OffsetAndMetadata(consumePos);
        consumer.seek(topicPart, offsetAndMetadata);
        return consumePos;
    }

    /**
     * Binary searches the topic for the event with the given time.
     *
     * @param consumer used to read the records of the topic.
     *
     * @param topicPart identifies the topic to retrieve data from. The topic
     * should contain Ld messages sorted by time.
     *
     * @param timeStamp the lightning event time to look for.
     *
     * @return the index of the event with the given time, or
     * -(insertion point) - 1 if the value could not be found.
     *
     * @throws InvalidProtocolBufferException should the data fail to parse
     * as an Ld object.
     */
    public static long searchLdIndex(
            final Consumer<String, ByteBuffer> consumer,
            final TopicPartition topicPart, final long timeStamp)
            throws InvalidProtocolBufferException {
        List<TopicPartition> topic = new ArrayList<>();
        topic.add(topicPart);
        consumer.seekToBeginning(topic);
        long i = consumer.position(topicPart);
        consumer.seekToEnd(topic);
        long j = consumer.position(topicPart);
        // The end offset is exclusive, so the last readable record is j - 1.
        long high = j - 1;
        long low = i;
        LOGGER.debug(
            "Looking for index of lightning data at (or just after) {} searching records {} to {}",
            timeStamp, low, high);
        // This requires event times sorted ascending. Each probe is a seek plus a poll, so about
        // log2(n) reads are made; a million records take about 20.
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows a signed
            // long.
            final long mid = (low + high) >>> 1; // unsigned shift
            final LdOuterClass.Ld valAtMid = readLdRecord(consumer, topicPart, mid);
            final long midVal = valAtMid.getTime().getTime();
            final long cmp = midVal - timeStamp;
            if (LOGGER.isDebugEnabled()) {
                final Date valDate = new Date(midVal);
                final Date seekDate = new Date(timeStamp);
                final double diff = (double) cmp / 1000000000.0;
                LOGGER.debug("Lightning[{}] time: {} seeking: {} ({})  diff(secs): {}", mid, valDate, seekDate, timeStamp, diff);
            }
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // This encodes insertion point low and is always negative, even when low is 0. An empty
        // topic returns -(i + 1), which seekLdIndex turns back into i.
        return -(low + 1);
    }

    /**
     * Reads a single record from the topic at the given record index, polling
     * until a record arrives.
     *
     * @return the lightning data parsed from the record.
     */
    public static LdOuterClass.Ld readLdRecord(
            final Consumer<String, ByteBuffer> consumer,
            final TopicPartition topicPart, final long idx)
            throws InvalidProtocolBufferException {
        final Duration pollDur = Duration.ofMillis(100);
        final OffsetAndMetadata offsetAndMetadata =
                new OffsetAndMetadata(idx);
        consumer.seek(topicPart, offsetAndMetadata);
        LdOuterClass.Ld valAtInd = null;
        while (valAtInd == null) {
            final ConsumerRecords<String, ByteBuffer> records =
            consumer.poll(pollDur);
            // Only the first record of a poll is parsed; the rest are discarded, and a parse
            // failure propagates to the caller.
            for (final ConsumerRecord<String, ByteBuffer> loppExample : records) {
                valAtInd = LdOuterClass.Ld.parseFrom(loppExample.value());
                break;
            }
        }
        return valAtInd;
    }

} // end class LdKafkaUtils
