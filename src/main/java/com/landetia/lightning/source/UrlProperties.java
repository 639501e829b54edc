package com.landetia.lightning.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to make it easy to parse parameters out of a URL.
 * <p>
 * A URLProperties converts a string or a URL into Java Properties. 
 * </p>
 * <p>
 * It splits the URL into the following properties:
 * </p>
 * <ul>
 * <li> URL_PROTOCOL: the URL protocol
 * <li> URL_HOST : the URL host,
 * <li> URL_PORT : the URL port
 * <li> URL_PATH : the URL path,
 * <li> URL_QUERY : the URL query, and
 * <li> key value pairs extracted from the URL query
 * </ul>
 * <p>
 * If you supply any additional properties, they will be expanded with
 * the key-value of properties specified as environment 
 * variables. So if you would like the password associated
 * with an username you can access {@code ${APP_PASS}} or 
 * an environment property like {@code ${PATH}}. 
 * </p>
 */
public final class UrlProperties {

	public static final String HOST_KEY = "URL_HOST";
	public static final String PORT_KEY = "URL_PORT";
	public static final String PATH_KEY = "URL_PATH";
	public static final String PROTOCOL_KEY = "URL_PROTOCOL";
	public static final String QUERY_KEY = "URL_QUERY";
	private static final Logger log = LoggerFactory.getLogger(UrlProperties.class);

	private final Properties properties = new Properties();

	/**
	 * Environment properties StringSubstitutor, which expands
	 * variables like "${APP_HOME}" from the relevant
	 * environment variable.
	 */
	private final StringSubstitutor expander = new StringSubstitutor(
			StringLookupFactory.INSTANCE.environmentVariableStringLookup());

	/**
	 * Create a set of Properties holding the URL keys, filled from
	 * environment variables of the same name or left empty.
	 */
	public UrlProperties() {
		// Each URL key is seeded, so getString on these keys returns "" rather than null when no
		// environment variable is set.
		final String[] keys = { HOST_KEY, PORT_KEY, PROTOCOL_KEY, PATH_KEY, QUERY_KEY };
		for (final String key : keys) {
			// Expand to the environment value, or empty if nothing set
			final String unexpanded = "${" + key + ":-}";
			final String value = expander.replace(unexpanded);
			properties.setProperty(key, value);
		}
	}

	/**
	 * Create a new set of Properties by copying another UrlProperties.
	 *
	 * @param copyFrom the UrlProperties to copy.
	 */
	public UrlProperties(final UrlProperties copyFrom) {
		// Values already expanded are expanded again, so a literal "${...}" left in a value is
		// looked up once more.
		this(copyFrom.properties);
	}

	/**
	 * Create a new set of Properties by copying a Properties.
	 *
	 * @param copyFrom the Properties to copy.
	 */
	public UrlProperties(final Properties copyFrom) {
		// Seeding runs first, so copied entries replace the environment-derived URL keys.
		this();
		// Copy all properties, expanding as we go.
		for (final String key : copyFrom.stringPropertyNames()) {
			final String value = expander.replace(copyFrom.getProperty(key, ""));
			properties.put(key, value);
		}
	}

	/**
	 * Create UrlProperties from a URL, with variables filled
	 * from environment properties.
	 */
	public UrlProperties(final URL url) {
		this();
		try {
			initializeProperties(url);
		} catch (final UnsupportedEncodingException error) {
			// Only reachable through URLDecoder with "UTF-8", which every JVM must support.
			throw new IllegalArgumentException(error);
		}

	}

	/**
	 * Create UrlProperties from a URL string.
	 *
	 * @param urlStr the string containing the URL.
	 */
	public UrlProperties(final String urlStr) {
		this();
		try {
			// Expansion happens before parsing, so environment values can supply host, port or
			// query text.
			String urlStr2 = expander.replace(urlStr);
			// Underlying implementation requires http or https, so
			// replace whatever protocol we are asked to use with http
			// but record initial protocol for later.
			final int protocolEnd = urlStr2.indexOf((int) ':');
			String protocolSave = null;
			if (protocolEnd != -1) {
				protocolSave = urlStr2.substring(0, protocolEnd);
				urlStr2 = "http" + urlStr2.substring(protocolEnd);
			}
			initializeProperties(new URL(urlStr2));

			// Put back protocol if we had one before.
			if (protocolSave != null) {
				// Replaces the "http" that initializeProperties stored for the substituted
				// protocol.
				properties.setProperty(PROTOCOL_KEY, protocolSave);
			}
		} catch (MalformedURLException | UnsupportedEncodingException error) {
			// Malformed input surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(error);
		}
	}

	// Split查询参数query
	public static void parseQueryParams(final String query, final Properties properties, StringSubstitutor expander)
			throws UnsupportedEncodingException {
		// An empty query gives one empty field, which is skipped. Pairs with no '=' or starting
		// with '=' are dropped. The value splits at the first '=', so "a=b=c" sets a to "b=c". A
		// repeated key keeps its last value.
		final String[] keyValues = query.split("&");
		for (final String keyValue : keyValues) {
			final int idx = keyValue.indexOf("=");
			// Ignore fields with no leading key name
			if (idx >= 1) {
				// URLDecoder turns '+' into a space and throws IllegalArgumentException on a bad
				// '%' escape.
				final String key = URLDecoder.decode(keyValue.substring(0, idx), "UTF-8");
				final String value = URLDecoder.decode(keyValue.substring(idx + 1), "UTF-8");
				// Use the expander if it was passed
				properties.put(key, expander != null ? expander.replace(value) : value);
			}
		}

	}

	/**
	 * 返回指定key的Properties，判断是否为xml Get an property set from the URL.
	 *
	 * @param key   key under which to find the file name of the relevant property
	 *              file.
	 * @param isXml is property file an XML file?
	 * @return the property set associated with this key.
	 * @throws IOException if there was an error reading the properties.
	 */
	public Properties getProperties(final String key, final boolean isXml) throws IOException {
		// A missing key gives an empty path, which FileInputStream rejects with
		// FileNotFoundException.
		final File propertyFile = new File(getString(key, ""));

		// The stream is closed even when loading fails.
		try (final InputStream in = new FileInputStream(propertyFile)) {
			final Properties newProps = new Properties();
			if (isXml) {
				newProps.loadFromXML(in);
			} else {
				newProps.load(in);
			}
			// Expand all values with environment values
			for (final String pkey : newProps.stringPropertyNames()) {
				// Only values are expanded; keys stay literal.
				newProps.setProperty(pkey, expander.replace(newProps.getProperty(pkey, "")));
			}
			return newProps;
		}
	}

	/**
	 * Return a list of keys.
	 *
	 * @return a list of all keys in these properties.
	 */
	public Set<String> getKeys() {
		return properties.stringPropertyNames();
	}

	/**
	 * Parse a string that may contain $ requests to get values out of environment
	 * variables.
	 *
	 * @param unexpanded string to expand.
	 * @return the expanded string
	 */
	public String expand(final String unexpanded) {
		// Null is returned as null rather than passed to the substitutor.
		return unexpanded == null ? unexpanded : expander.replace(unexpanded);
	}

	/**
	 * Get the property associated with a given key.
	 *
	 * @param key the identifying key in the properties.
	 * @return the property associated with that key.
	 */
	public String getString(final String key) {
		return properties.getProperty(key);

	}

	/**
	 * 返回指定key的属性，或defaultValue，若失败
	 * Get the property associated with a given key, with default if the value is
	 * not found.
	 *
	 * @param key          the identifying key in the properties.
	 * @param defaultValue value to supply if the key is not found.
	 *
	 * @return the property associated with that key.
	 */
	public String getString(final String key, final String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * Get a long integer associated with a specific key.
	 *
	 * @param key          key to look up value of.
	 * @param defaultValue value to use if a value is not specified.
	 * @return the numerical value associated with the key, or default value if key
	 *         not found or if the text associated with the key does not parse as a
	 *         integer.
	 */
	public Long getLong(final String key, final Long defaultValue) {
		// Seeded URL keys hold "" when unset. "" fails to parse, so getLong(PORT_KEY, 80L) on a
		// URL without a port logs a warning and returns 80.
		final String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.valueOf(value);
		} catch (final NumberFormatException error) {
			log.warn("Failed to parse integer value from \"{}\" associated with key \"{}\" falling back to default {}",
					value, key, defaultValue);
			return defaultValue;
		}
	}

	/**
	 * Get a double precision numeric value associated with a key.
	 *
	 * @param key          key to look up value of.
	 * @param defaultValue value to use if a value is not specified.
	 * @return the numerical value associated with the key, or default value if key
	 *         not found or if the text associated with the key does not parse as a
	 *         double value.
	 */
	public Double getDouble(final String key, final Double defaultValue) {
		final String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.valueOf(value);
		} catch (final NumberFormatException error) {
			log.warn(
					"Failed to parse numeric double from \"{}\" associated with key \"{}\" falling back to default {}",
					value, key, defaultValue);
			return defaultValue;
		}
	}

	/**
	 * Get a boolean value associated with a key in the properties.
	 *
	 * @param key          key to look up.
	 * @param defaultValue value to use if a value is not defined or cannot be
	 *                     parsed.
	 * @return the resultant boolean value.
	 */
	public Boolean getBoolean(final String key, final Boolean defaultValue) {
		final String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		// Only "true" or "false", in any case, are accepted; "1" or "yes" fall back to the
		// default.
		if ("true".equalsIgnoreCase(value)) {
			return Boolean.TRUE;
		} else if ("false".equalsIgnoreCase(value)) {
			return Boolean.FALSE;
		} else {
			log.warn("Failed to parse boolean true or false from \"{}\" associated with key \"{}\" falling back to default {}",
					value, key, defaultValue);
			return defaultValue;
		}
	}

	private void initializeProperties(final URL url) throws UnsupportedEncodingException {
		// For the String constructor this stores "http", which the caller overwrites afterwards.
		properties.setProperty(PROTOCOL_KEY, expander.replace(url.getProtocol()));
		properties.setProperty(HOST_KEY, expander.replace(url.getHost()));
		properties.setProperty(PATH_KEY, expander.replace(url.getPath()));
		final int port = url.getPort();
		// getPort gives -1 when the URL has no port; "" is stored so the key is always present.
		if (port > -1) {
			properties.setProperty(PORT_KEY, String.valueOf(port));
		} else {
			properties.setProperty(PORT_KEY, "");
		}
		final String query = url.getQuery();
		if (query != null) {
			// URL_QUERY keeps the raw, undecoded query. Parsed parameters are written after the
			// URL keys, so a parameter named URL_HOST replaces the host.
			properties.put(QUERY_KEY, query);
			parseQueryParams(query, properties, expander);
		} else {
			properties.put(QUERY_KEY, "");
		}
	}

}
