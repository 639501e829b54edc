/*
 * Shows and controls the LD source service. GET fills an HTML or JSON template resource with the
 * service's current URL and SourceStatus fields; the format depends on whether the servlet path
 * contains ".json". POST first pauses or restarts the service from the parsed inputs, then renders
 * the same page through doGet, so the response shows the state after the action. Quoting of status
 * text reuses LDStatusServlet.qn.
 */
package com.landetia.lightning.ld.servlet;

import com.landetia.lightning.service.AbstractHttpServlet;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.lightning.source.SourceStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.text.StringEscapeUtils;

@WebServlet(name="ld-source", urlPatterns={"/ld-source","/ld-source.json"})
public class LDSourceServlet extends AbstractHttpServlet {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) {
    // "/ld-source.json" selects JSON and "/ld-source" selects HTML.
    boolean json = req.getServletPath().contains(".json");
    LDSourceService svc = LDSourceService.getInstance();
    if (svc == null) {
      sendError(resp,500,"LD Source never configured",null);
      return;
    }

    String outStr;
    try {
      // The template is read before any content type is set, so a read failure goes straight to
      // sendError.
      outStr = readTemplate(svc, json);
    } catch (IOException e) {
      sendError(resp, 500, "Failed sending output", e);
      return;
    }

    resp.setCharacterEncoding("UTF-8");
    if (json) {
      resp.setContentType("application/json; charset=UTF-8");
    } else {
      resp.setContentType("text/html; charset=UTF-8");
    }
    try {
      PrintWriter out = resp.getWriter();
      out.write(outStr);
      out.flush();
    }
    catch (IOException e) {
      sendError(resp, 500, "Failed sending output", e);
    }
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse resp) {
    boolean json = req.getServletPath().contains(".json");
    Map<String,String>inputs;
    try {
      inputs = parseInputs(req, json);
    } catch (IOException e) {
      sendError(resp, 500, "Failed parsing inputs", e);
      return;
    }

    try {
      // doPause wins when both flags are present, and doClear matters only together with doPause.
      // A flag counts when its value is non-null and non-empty, so "false" still counts.
      if(hasNonEmptyParam(inputs, "doPause")) {
        boolean clearCounts = hasNonEmptyParam(inputs, "doClear");
        LDSourceService.pauseInstance(clearCounts);
      } else if(hasNonEmptyParam(inputs, "doRestart")) {
        // Passes null when url is absent or only whitespace.
        String newUrl = getUrl(inputs);
        LDSourceService.restartInstance(newUrl);
      }
    } catch (IllegalStateException e) {
      sendError(resp, 500, e.getMessage(), e);
      return;
    }
    // Runs after a pause or restart so the page reflects the new state; when neither flag is set,
    // the POST just renders the page.
    doGet(req, resp);
  }

  /** Convenience method to turn a key value pair into a bool
   */
  private boolean hasNonEmptyParam(Map<String,String> inputs, String param) {
    String value = inputs.get(param);
    return value != null && !value.isEmpty();
  }

  private String getUrl(Map<String,String> inputs) {
    String url = inputs.get("url");
    if (url != null) {
      url=url.trim();
      if (url.length() == 0) url=null;
    }
    return url;
  }

  /** Reads the html or json template resource and fills in its
      placeholders from the service status
    */
  private String readTemplate(LDSourceService svc, boolean json) throws IOException {
    StringBuilder sb = new StringBuilder();
    String input = json ? "/ld-source.json.in" : "/ld-source.html.in";
    try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(input), UTF8));) {
      String ln;
      while ((ln=in.readLine()) != null) {
        // only lines with a placeholder need substitution
        int idx = ln.indexOf('@');
        if (idx > -1) {
          // In HTML mode the URL is HTML-escaped here first, so substTemplate finds no @url@ left
          // on that line; JSON lines get the raw URL from substTemplate.
          if (!json) ln = ln.replace("@url@", StringEscapeUtils.escapeHtml4(String.valueOf(svc.getCurrentUrl())));
          ln = substTemplate(ln,svc);
        }
        // Lines are joined with '\n', with no trailing newline.
        if (sb.length() > 0) 
          sb.append('\n');  
        sb.append(ln);
      }
    }
    return sb.toString();
  }

  private String substTemplate(String template,LDSourceService svc) {
    if (svc == null)
      return template;

    String ln = template.replace("@url@", String.valueOf(svc.getCurrentUrl()));
    SourceStatus stat = svc.getStatus();
    // Without a status, every placeholder becomes the literal text null.
    if (stat == null) {
      ln = ln.replaceAll("@asOfTime@","null");
      ln = ln.replaceAll("@asOfTimeMillis@","null");
      ln = ln.replaceAll("@lastTime@","null");
      ln = ln.replaceAll("@lastTimeMillis@","null");
      ln = ln.replaceAll("@connected@","null");
      ln = ln.replaceAll("@errorCondition@","null");
      ln = ln.replaceAll("@errorException@","null");
      ln = ln.replaceAll("@errorMessage@","null");
    } else {
      // The closing '@' in each pattern means "@asOfTime@" cannot match inside "@asOfTimeMillis@",
      // so the order of these replacements does not matter.
      ln = ln.replaceAll("@asOfTime@", String.valueOf(stat.getAsOfTime()));
      ln = ln.replaceAll("@asOfTimeMillis@", String.valueOf(stat.getAsOfTimeMillis()));
      ln = ln.replaceAll("@lastTime@", String.valueOf(stat.getLastTime()));
      ln = ln.replaceAll("@lastTimeMillis@", String.valueOf(stat.getLastTimeMillis()));
      ln = ln.replaceAll("@connected@", String.valueOf(stat.isConnected()));
      ln = ln.replaceAll("@errorCondition@", String.valueOf(stat.isErrorCondition()));
      // literal replace keeps the backslash escapes produced by qn
      ln = ln.replace("@errorException@", LDStatusServlet.qn(stat.getErrorException()));
      ln = ln.replace("@errorMessage@", LDStatusServlet.qn(stat.getErrorMessage()));
    }
    return ln;
  }
}
