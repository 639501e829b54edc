/*
 * Turns a "simulate:" url into an LDSimulator configured from the url's query parameters.
 */
package com.landetia.lightning.source;

import com.landetia.lightning.ld.LDSimulator;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.regex.Matcher;

/**
 * Constructs a source to convert dummy URLs into simulator reads.
 */
public class SourceCtorSimulate implements SourceCtor {
	/** The prefix for simulate URLs. */
	static final String PREFIX = "simulate:";

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public Source toSource(String url) throws IOException {
		LDSimulator sim = new LDSimulator();
		Properties props = new Properties();
		Matcher mat = QUERY_PAT.matcher(url);
		String prop;
		String val;
		// Each pair after ? or & is URL-decoded as UTF-8 into a property, so
		// "simulate:x?rate=5&a%20b=2" sets rate=5 and "a b"=2; a repeated key keeps its last
		// value.
		while (mat.find()) {
			prop = URLDecoder.decode(mat.group(1), "UTF-8");
			val = URLDecoder.decode(mat.group(2), "UTF-8");
			props.setProperty(prop, val);
		}
		sim.setProperties(props);
		return sim;
	}
}
