package com.landetia.lightning.source.kafka;

import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceCtor;

import java.io.IOException;

/**
 * Constructor class used to create Kafka lightning data sources for URLs
 * with the kafka prefix.
 */
public final class SourceCtorKafka implements SourceCtor {

    @Override
    public String getPrefix() {
        return LDKafkaSource.PREFIX;
    }

    @Override
    public Source toSource(String url) throws IOException {
        // A bare path such as /x/kafka.properties becomes kafka:/x/kafka.properties before it is
        // parsed.
        if (!url.startsWith(getPrefix())) {
            url = getPrefix() + url; // add prefix when missing
        }
        return new LDKafkaSource(url);
    }

}
