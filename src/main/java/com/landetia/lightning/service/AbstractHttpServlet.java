/*
 * Base servlet helpers that log and send error responses and merge a request's inputs into one map
 * of strings. parseInputs can read a JSON body first through parseJson. parseJson opens a reader
 * that may be gzip-decoded and flattens either a JSON object or a key/value array into strings.
 * Request parameters are then put on top of that map, so a parameter replaces a JSON field with
 * the same name.
 */
package com.landetia.lightning.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class AbstractHttpServlet extends HttpServlet {
	/**
	 * The message is logged to the servlet context, with the throwable when one is given, before
	 * the error is sent. If sendError itself fails, only the status code is set.
	 */
	protected void sendError(HttpServletResponse resp, int statusCode, String message, Throwable t) {
		if (t != null) {
			getServletContext().log(message, t);
		} else {
			getServletContext().log(message);
		}
		try {
			resp.sendError(statusCode, message);
		} catch (IOException e) {
			getServletContext().log("Failed to send the error: " + message, e);
			resp.setStatus(statusCode);
		}
	}

	protected Map<String, String> parseInputs(HttpServletRequest req, boolean json) throws IOException {
		Map<String, String> map;
		// JSON is read only when the caller asks for it and the Content-Type names
		// application/json. Otherwise the map starts empty.
		if (isPostJson(req, json)) {
			map = parseJson(req);
		} else {
			map = new LinkedHashMap<>();
		}
		// Parameters go in after the JSON fields, so a key present in both ends up with the
		// parameter's value. For a multi-valued parameter, getParameter gives only the first
		// value.
		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String key = paramNames.nextElement();
			map.put(key, req.getParameter(key));
		}
		return map;
	}

	private boolean isPostJson(HttpServletRequest req, boolean json) {
		boolean result = false;
		if (json) {
			String header = req.getHeader("Content-Type");
			// The match ignores case and checks for a substring, so a value such as
			// "application/json; charset=UTF-8" also counts.
			result = header != null && header.toLowerCase(Locale.ROOT).contains("application/json");
		}
		return result;
	}

	protected Map<String, String> parseJson(HttpServletRequest req) throws IOException {
		Map<String, String> dest = new LinkedHashMap<>();
		try (Reader reader = openPostReader(req)) {
			// A body that is neither an object nor an array, such as a bare number, leaves the map
			// empty. So does unparsable JSON, which is only logged.
			Object obj = new JSONParser().parse(reader);
			if (obj instanceof JSONObject) {
				parseJsonObject(dest, (JSONObject) obj);
			} else if (obj instanceof JSONArray) {
				parseJsonArray(dest, (JSONArray) obj);
			}
		} catch (ParseException e) {
			getServletContext().log("Failed to parse JSON input", e);
		}
		return dest;
	}

	private Reader openPostReader(HttpServletRequest req) throws IOException {
		String header = req.getHeader("Content-Encoding");
		boolean gzip = header != null && header.toLowerCase(Locale.ROOT).contains("gzip");
		InputStream stream = req.getInputStream();
		if (gzip) {
			stream = new GZIPInputStream(stream);
		}
		String encoding;
		if (req.getCharacterEncoding() != null) {
			encoding = req.getCharacterEncoding();
		} else {
			// A request that declares no charset is decoded as ISO-8859-1.
			encoding = "ISO8859-1";
		}
		return new InputStreamReader(stream, encoding);
	}

	private void parseJsonObject(Map<String, String> dest, Map jsonObj) {
		Iterator iter = jsonObj.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry ent = (Map.Entry) iter.next();
			String key = String.valueOf(ent.getKey());
			// A JSON null stays a null map value rather than the text "null". Nested objects and
			// arrays are stored as their String.valueOf text.
			if (ent.getValue() == null) {
				dest.put(key, null);
			} else {
				dest.put(key, String.valueOf(ent.getValue()));
			}
		}
	}

	/**
	 * The array is read as alternating key and value, so ["a",1,"b",null] gives a=1 and b=null.
	 * With an odd length the last key has no value and is dropped, and a repeated key keeps its
	 * later value.
	 */
	private void parseJsonArray(Map<String, String> dest, List jsonArray) {
		String key = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			if ((i % 2) == 0) {
				key = String.valueOf(jsonArray.get(i));
			} else {
				Object val = jsonArray.get(i);
				if (val == null) {
					dest.put(key, null);
				} else {
					dest.put(key, String.valueOf(val));
				}
				key = null;
			}
		}
	}
}
