/*
 * Opens byte streams from a location string and wraps streams for buffered and typed I/O.
 * openStream cuts the query string at the first '?' and parses it with extractQueryParameters. It
 * reads connect and read timeouts through parseIntQVal and getPrefValue. It then picks a raw TCP
 * socket, an ssh: location, standard input for "-", a java.net.URL or, last, a local file. URL and
 * file results get a GZIPInputStream when the path ends in .gz or a URL's content encoding names
 * gzip.
 */
package com.landetia.lightning.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.slf4j.LoggerFactory;

public final class IOUtil {
	public static final String URL_ENC = "UTF-8";
	/**
	 * Timeouts are in milliseconds and apply when the query sets neither the specific key nor
	 * "timeout".
	 */
	public static final int SOCK_CONNECT_TIMEOUT_MS = 20_000; 
	public static final int SOCK_READ_TIMEOUT_MS = 90_000;
	/**
	 * Group 1 is the scheme, group 2 the host (dotted digits, a name, or a bracketed IPv6 literal)
	 * and group 3 the port. The dotted and name forms need at least three characters, so a shorter
	 * host falls through to the URL branch.
	 */
	public static final Pattern TCP_HOST_PORT_PAT = 
			Pattern.compile("^(tcp):(?://)?([0-9][0-9.]+[0-9]|[a-z0-9][a-z0-9_.-]+[a-z0-9]|\\[[0-9a-f][0-9a-f:]+\\]):([0-9]+)([?].*)?$", Pattern.CASE_INSENSITIVE);
	
	private IOUtil() {
	}

	/**
     * close ioc if not null
     * <p>
     * ignore {@link IOException}s
     * 
     * @param toClose
     */

    public static void safeClose(Closeable toClose) {
    	// Any exception from close, checked or not, is logged at debug level and swallowed, so a
    	// finally block using this does not mask an earlier failure.
    	if (toClose != null) { try {
    		toClose.close();
    	} catch (IOException e) {
    		LoggerFactory.getLogger(IOUtil.class).debug("IO Exception on close", e);
    	} catch (Exception e) {
    		LoggerFactory.getLogger(IOUtil.class).debug("Unexpected err on close", e);
    	} }
    }

    public static DataInputStream toDataInputStream(InputStream in) {
		final DataInputStream din;
    	if (in instanceof DataInputStream) {
			din = (DataInputStream) in;
		} else {
			// The wrapper shares the underlying stream, so closing it closes in as well.
			din = new DataInputStream(toBufferedInputStream(in));
		}
    	return din;
    }
    
    public static BufferedInputStream toBufferedInputStream(InputStream in) {
    	final BufferedInputStream bin;
    	if (in instanceof BufferedInputStream) {
    		bin = (BufferedInputStream) in;
    	} else {
    		bin = new BufferedInputStream(in);
    	}
    	return bin;
	}

    public static DataOutputStream toDataOutputStream(OutputStream out) {
    	final DataOutputStream dout;
		if (out instanceof DataOutputStream) {
			dout = (DataOutputStream) out;
		} else {
			dout = new DataOutputStream(toBufferedOutputStream(out));
		}
		return dout;
	}

    public static BufferedOutputStream toBufferedOutputStream(OutputStream out) {
    	final BufferedOutputStream bout;
    	if (out instanceof BufferedOutputStream) {
    		bout = (BufferedOutputStream) out;
    	} else {
    		bout = new BufferedOutputStream(out);
    	}
    	return bout;
	}
    public static InputStream openStream(String urlStr) throws IOException {
    	InputStream is;
    	Map<String,String> queryMap = new LinkedHashMap<>();
    	String trimmed = urlStr;
    	int idx = trimmed.indexOf('?');
    	if (idx > -1) {
    		extractQueryParameters(queryMap, trimmed.substring(idx + 1));
    		trimmed = trimmed.substring(0, idx);
    	}
    	Matcher tcpUrlMat = TCP_HOST_PORT_PAT.matcher(trimmed);
    	boolean isGz = false;
    	int readTimeout = parseIntQVal(queryMap,  
    			"readTimeout", "timeout", SOCK_READ_TIMEOUT_MS);
    	int connectTimeout = parseIntQVal(queryMap,  
    			"connectTimeout", "timeout", SOCK_CONNECT_TIMEOUT_MS);
    	if (tcpUrlMat.matches()) {
			int groupIdx = 0;
			// Group 1 is read only to advance the index. A port too long for an int throws
			// NumberFormatException.
			tcpUrlMat.group(++groupIdx);
			String host = tcpUrlMat.group(++groupIdx);
			InetAddress addr = InetAddress.getByName(host);
			int port = Integer.parseInt(tcpUrlMat.group(++groupIdx));
			InetSocketAddress sockaddr = new InetSocketAddress(addr, port);
			Socket socket = new Socket();
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			// The read timeout is set only on this socket branch; the URL branch sets just the
			// connect timeout.
			socket.setSoTimeout(readTimeout);
			socket.connect(sockaddr, connectTimeout);
			SocketStream socketStream = new SocketStream(socket);
			is = toBufferedInputStream(socketStream);
		} else if (urlStr.startsWith("ssh:")) {
			is = SshUtil.openSshFwdPort(urlStr);
		} else if ("-".equals(trimmed)) {
			is = toBufferedInputStream(System.in);
		} else {
			try {
				// The URL is built from the untrimmed string, query included; on
				// MalformedURLException the query-free string is opened as a file path.
				URL url = new URL(urlStr);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(connectTimeout);
				is = toBufferedInputStream(con.getInputStream());
				isGz = isGzipEncoded(con, trimmed);
			} catch (MalformedURLException e) {
				is = new FileInputStream(trimmed);
				isGz = trimmed.endsWith(".gz");
			}
    	}
    	if (isGz) {
    		is = new GZIPInputStream(is);
    	} 
    	return is;
    }
	private static boolean isGzipEncoded(URLConnection con, String urlStr) {
		boolean gz = false;
		if (urlStr.endsWith(".gz")) {
			gz = true;
		} else {
			String enc = con.getContentEncoding();
			if (enc != null && enc.toLowerCase(Locale.ROOT).contains("gzip")) {
				gz = true;
			}
		}
		return gz;
	}
	/**
	 * Each side is URL-decoded, so '+' becomes a space. A parameter with no '=' or starting with
	 * '=' is stored whole as a key with an empty value, and a repeated key keeps its last value:
	 * "a=1&b&a=2" gives {a=2, b=""}. Input that trims to under two characters adds nothing.
	 */
	public static void extractQueryParameters(Map<String,String> dest, String substring) {
		if (substring == null) { return; }
		String trimmedStr = substring.trim();
		if (trimmedStr.length() < 2) { return; }
		for (String qparm : trimmedStr.split("[&]")) {
			try {
				int idx = qparm.indexOf('=');
				if (idx <= 0) {
					String key = URLDecoder.decode(qparm, URL_ENC);
					dest.put(key, "");
				} else {
					String key = URLDecoder.decode(qparm.substring(0, idx), URL_ENC);
					String val = URLDecoder.decode(qparm.substring(idx+1), URL_ENC);
					dest.put(key, val);
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * The fallback key matches case-insensitively and is checked first; the preferred key matches
	 * case-sensitively. A blank value counts as absent, and a non-numeric one yields defVal even
	 * if the other key is valid: {timeout=5000, readTimeout=abc} gives defVal, {timeout=5000}
	 * gives 5000.
	 */
	static int parseIntQVal(Map<String, String> queryMap, 
			String preferredKey, String fallbackKey, int defVal) {
		int res = defVal;
		if (queryMap == null || queryMap.isEmpty()) { return res; }
		String prefVal = null;
		String fbVal = null;
		for (Map.Entry<String, String> ent : queryMap.entrySet()) {
			if (fallbackKey.equalsIgnoreCase(ent.getKey())) {
				fbVal = ent.getValue();
			} else if (preferredKey.equals(ent.getKey())) {
				prefVal = ent.getValue();
			}
		}
		try {
			res = getPrefValue(fbVal, prefVal, res);
		} catch (NumberFormatException e) {
			res = defVal;
		}
		return res;
	}
	/**
	 * The fallback value comes first; the preferred value wins whenever it is non-blank.
	 */
	static int getPrefValue(String fbVal, String prefVal, int res) throws NumberFormatException {
		fbVal = trimOrNull(fbVal);
		prefVal = trimOrNull(prefVal);
		if (prefVal != null) {
			res = Integer.parseInt(prefVal, 10);
		} else if (fbVal != null) {
			res = Integer.parseInt(fbVal, 10);
		}
		return res;
	}
	static String trimOrNull(String val) {
		String res = null;
		if (val != null) {
			res = val.trim();
			if (res.length() == 0) {
				res = null;
			}
		}
		return res;
	}
}
