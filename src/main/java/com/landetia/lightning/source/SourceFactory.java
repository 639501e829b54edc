package com.landetia.lightning.source;

import com.landetia.lightning.source.kafka.SourceCtorKafka;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SourceFactory class implements the factory to create Source.
 */
public final class SourceFactory {
	static final Logger LOG = LoggerFactory.getLogger(SourceFactory.class);

	/**
	 * The prefix group keeps its colon so it matches map keys like "dff:". The class excludes ':',
	 * so the prefix ends at the first colon: "ualf:file:/x" gives "ualf:" and "file:/x". Uppercase
	 * prefixes do not match.
	 */
	static final Pattern URL_PREFIX_PAT = Pattern.compile("^([a-z0-9_.+-]+:)(.*)$"); // Source URL in form sourcetype:url
	
	static final Map<String, SourceCtor> PREFIX_TO_PRODUCER;
	
	static {
		SourceCtor spSim = new SourceCtorSimulate();
		SourceCtor spDff = new SourceCtorDff();
		SourceCtor spUalf = new SourceCtorUalf();
		SourceCtor spT97 = new SourceCtorType97();
		SourceCtor spNull = new SourceCtorNull();
		SourceCtor kafka = new SourceCtorKafka();
		// Insertion order is kept so the "Must be one of" message lists the types in this order.
		Map<String, SourceCtor> m = new LinkedHashMap<>();
		m.put(spSim.getPrefix(), spSim);
		m.put(spDff.getPrefix(), spDff);
		m.put(spUalf.getPrefix(), spUalf);
		// Aliases share one constructor instance, so all three prefixes yield the same kind of
		// source.
		m.put("ualf0:", spUalf); // these also mean ualf
		m.put("ualf1:", spUalf);
		m.put(spT97.getPrefix(),  spT97);
		m.put(spNull.getPrefix(), spNull);
		m.put(kafka.getPrefix(), kafka);
		// Read-only after class init; lookups need no locking.
		PREFIX_TO_PRODUCER = Collections.unmodifiableMap(m);
	}
	
	private SourceFactory() {}

	/**
	 * Logs a successful open at INFO.
	 */
	public static Source getSource(String url) {
		return getSource(url, true);
	}
	
	/**
	 * Creates a Source instance from an URL that specified the source type and URL.
	 * This call always succeeds, returning a SourceNoop instance that will indicate
	 * any errors if for example the URL is not valid.
	 * @param url Something like "simulate:foo"
	 * @param logInfo If true, will log creation with INFO log level, otherwise DEBUG
	 * @return guaranteed to return a Source instance.
	 */
	public static Source getSource(String url, boolean logInfo) {
		Source source = null;
		
		// A string with no lowercase "type:" prefix becomes a SourceNoop marked with an error, not
		// an exception.
		Matcher preMat = URL_PREFIX_PAT.matcher(url);
		if (!preMat.find()) {
			source = new SourceNoop();
			source.markErrorCondition(false, "Invalid url", new IllegalArgumentException("Malformed source url '" + url + "'.  Must start with 'SOURCETYPE:' prefix like 'dff:', 'ualf:' or 'simulate:'"));
		} else {
			final String sourceType = preMat.group(1);
			final String sourceUrl = preMat.group(2);
			// The lookup is exact and case-sensitive on the prefix including its colon.
			final SourceCtor producer = PREFIX_TO_PRODUCER.get(sourceType);
			if (producer == null) {
				source = new SourceNoop();
				source.markErrorCondition(false, "Unsupported source type '" + sourceType + "'", new IllegalArgumentException("Source type '" + sourceType + "' not supported. Must be one of: " + PREFIX_TO_PRODUCER.keySet()));
			} else {
				// IOException and unchecked exceptions from the constructor are mapped to a
				// SourceNoop here.
				try {
					LOG.debug("Opening sourceType={} sourceUrl={} ...", sourceType, sourceUrl);
					source = producer.toSource(sourceUrl);
					final SourceStatus stat = source.getStatus();
					// A source that opened with an error status is still returned as is, only
					// logged.
					if (stat.isErrorCondition()) {
						LOG.error("Opened source type={} url={} with ERROR connected={}, msg={}, ex={}", 
								sourceType, sourceUrl, stat.isConnected(), stat.getErrorMessage(), stat.getErrorException());
					} else if (logInfo){
						LOG.info("Opened source type={} url={} w/no error, connected={}", sourceType, sourceUrl, stat.isConnected());
					}else {
						LOG.debug("Opened source type={} url={} w/no error, connected={}", sourceType, sourceUrl, stat.isConnected());
					}
				}
				
				catch(IOException | RuntimeException e) {
					source = new SourceNoop();
					// The full url, prefix included, goes into the message.
					source.markErrorCondition(false, "Unable to create source for url " + url, e );
					LOG.error("Failed open source url={} msg={}", url, e.getMessage());
				}
			}
		}
		return source;
	}
}
