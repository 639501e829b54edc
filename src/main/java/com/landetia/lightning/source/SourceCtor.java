package com.landetia.lightning.source;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Allows app-specific source extensions. Create for {@link SourceFactory}.
 * 
 */
public interface SourceCtor {
	/** The Constant QUERY_PAT to match url query parameters as key=value pairs. */
	Pattern QUERY_PAT = Pattern.compile("[?&]([^=]+)=([^?&]+)");

	/**
	 * Gets the prefix of url to handle.
	 *
	 * @return the prefix including colon, example: "dff:".
	 */
	public String getPrefix();

	/**
	 * To source.
	 *
	 * @param url the url to convert to a source.
	 * @throws IOException if there is a problem reading data
	 * @return the source object to use
	 */
	public Source toSource(String url) throws IOException;
}
