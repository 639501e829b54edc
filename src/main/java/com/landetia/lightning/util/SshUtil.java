package com.landetia.lightning.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens "ssh:" URLs as {@link SshFwdStream}s:
 * <pre>
 * ssh://user[:password]@sshHost[:sshPort]/tunnelHost:tunnelPort[?key=value&amp;...]
 * </pre>
 * Query keys are the builder's setters: readTimeout, connectTimeout, shellTimeout (each falling
 * back to "timeout"), sshKeyFile, sshKeyPass, shellRead, shellLogLevel, shellMatch, bufferSize.
 * Any other key is passed on as an ssh config setting, e.g. StrictHostKeyChecking=no.
 */
public final class SshUtil {

	/** Groups are user, password, ssh host, ssh port, tunnel host, tunnel port and query. */
	public static final Pattern SSH_URL_PAT = Pattern.compile(
			"^ssh:(?://)?([^:@/]+)(?::([^@/]*))?@([^:/?]+)(?::([0-9]+))?/([^:/?]+):([0-9]+)/?(?:[?](.*))?$");

	private SshUtil() {
	}

	public static InputStream openSshFwdPort(String url) throws IOException {
		Matcher mat = SSH_URL_PAT.matcher(url);
		if (!mat.matches()) {
			throw new IOException("Invalid ssh URL, expected ssh://user@host[:port]/tunnelHost:tunnelPort[?query] got " + url);
		}
		Map<String, String> query = new LinkedHashMap<>();
		IOUtil.extractQueryParameters(query, mat.group(7));
		SshFwdStream.Builder b = SshFwdStream.builder()
				.sshUser(URLDecoder.decode(mat.group(1), IOUtil.URL_ENC))
				.sshHost(mat.group(3))
				.tunnelHost(mat.group(5))
				.tunnelPort(Integer.parseInt(mat.group(6)));
		if (mat.group(2) != null) {
			b.sshPassword(URLDecoder.decode(mat.group(2), IOUtil.URL_ENC));
		}
		if (mat.group(4) != null) {
			b.sshPort(Integer.parseInt(mat.group(4)));
		}
		b.readTimeout(IOUtil.parseIntQVal(query, "readTimeout", "timeout", b.readTimeout()));
		b.connectTimeout(IOUtil.parseIntQVal(query, "connectTimeout", "timeout", b.connectTimeout()));
		b.shellTimeout(IOUtil.parseIntQVal(query, "shellTimeout", "timeout", b.shellTimeout()));
		b.bufferSize(IOUtil.parseIntQVal(query, "bufferSize", "bufferSize", b.bufferSize()));
		for (Map.Entry<String, String> ent : query.entrySet()) {
			String key = ent.getKey();
			String val = ent.getValue();
			switch (key) {
			case "sshKeyFile": b.sshKeyFile(val); break;
			case "sshKeyPass": b.sshKeyPass(val); break;
			case "shellRead": b.shellRead(val); break;
			case "shellLogLevel": b.shellLogLevel(val); break;
			case "shellMatch": b.shellMatch(val); break;
			case "timeout": case "readTimeout": case "connectTimeout": case "shellTimeout": case "bufferSize": break;
			default: b.sshConfig(key, val);
			}
		}
		return b.build();
	}
}
