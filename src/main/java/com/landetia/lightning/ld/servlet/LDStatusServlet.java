/*
 * Writes the LD source status as plain text or JSON, depending on whether the servlet path
 * contains ".json". It sets HTTP 500 when the service is missing, disconnected or in error, or
 * when its stroke delay exceeds the critical limit. doGet drives a fixed sequence of print helpers
 * sharing one PrintWriter: printStart opens the JSON object with requestTime, each later helper
 * writes fields beginning with ",\n", and printDone closes the object. The helpers must therefore
 * run in that order. qn is the JSON string quoting used here and by LDSourceServlet.
 */
package com.landetia.lightning.ld.servlet;

import com.landetia.circularcache.TimedCounter;
import com.landetia.lightning.service.AbstractHttpServlet;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.lightning.source.SourceStatus;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="ld-status", urlPatterns={"/ld-status","/ld-status.json"})
public class LDStatusServlet extends AbstractHttpServlet {

  // Default thresholds of 120000 and 240000 ms, used when the request has no valid warnMillis or
  // critMillis parameter.
  public static final int DEFAULT_WARN_MILLIS = 2 * 60 * 1000;
  public static final int DEFAULT_CRIT_MILLIS = 4 * 60 * 1000;
  // Text output stops after 61 minute lines; see printTimedCounts.
  private static final int MAX_TEXT_PRINT=60;

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) {
    boolean json = req.getServletPath().contains(".json");
    long now = System.currentTimeMillis();

    PrintWriter out;
    try {
      out = printStart(resp, json, now);
    } catch (IOException e) {
      sendError(resp, 500, "Failed to print start", e);
      return;
    }
    
    LDSourceService svc = LDSourceService.getInstance();
    // A missing service still yields a complete document: the error fields, then printDone.
    if (svc == null) {
       resp.setStatus(500);
       printError(out,json,"No LD Source Service was ever started");
       printDone(out,json);
       return;
    }

    SourceStatus stat = svc.getStatus();
    // The status stays 200 unless one of these checks or the critical delay sets 500; a warning
    // delay alone leaves it at 200.
    if (!stat.isConnected() || stat.isErrorCondition()) {
      resp.setStatus(500);
    }
    printStatus(out,json,stat,svc.getCurrentUrl());

    // With the defaults, a last stroke 300000 ms ago exceeds 240000 and gives CRITICAL with 500,
    // 180000 gives WARNING, and 60000 gives ok with no threshold.
    long delay = now - stat.getLastTimeMillis();
    int warnMillis = getWarnMillis(req);
    int critMillis = getCritMillis(req);
    if (delay > critMillis) {
      resp.setStatus(500);
      printDelay(out,json,stat,now,"CRITICAL",critMillis);
    } else if (delay > warnMillis) {
      printDelay(out,json,stat,now,"WARNING",warnMillis);
    } else {
      printDelay(out,json,stat,now,"ok",null);
    }

    TimedCounter counter = svc.getCounter();
    printTimedCounts(out, json, now, counter);
    printDone(out,json);
    out.flush();
  }

  private PrintWriter printStart(HttpServletResponse resp, 
                      boolean json,
                      long now) throws IOException {
    resp.setContentType(json ? "application/json" : "text/plain");
    resp.setCharacterEncoding("UTF-8");
    PrintWriter out = resp.getWriter();

    // The JSON object is left open, and every later field starts with a comma; this is valid
    // because requestTime is always written first.
    if (json) {
      out.print("{\"requestTime\":");
      out.print(now); 
    }

    return out;
  }

  private void printDone(PrintWriter out,boolean json) {
    if (json) {
      // Closes the object opened by printStart.
      out.print("\n}");
    } else {
      out.println();
    }
    out.flush();
  }

  private void printError(PrintWriter out,boolean json,String msg) {
    if (json) {
      out.print(",\n \"error\":"); out.print(qn(msg));
      // JSON consumers still see a delayStatus of CRITICAL here, because printDelay never runs on
      // this path.
      out.print(",\n \"delayStatus\":"); out.print(qn("CRITICAL"));
    } else {
      out.println("! CRITICAL: " + msg);
    }         
  }

  private void printDelay(PrintWriter out,
                          boolean json,
                          SourceStatus stat,
                          long now,
                          String warnCritLabel,
                          Integer threshold) {
    long delay = now - stat.getLastTimeMillis();
    if (json) {
      out.print(",\n \"delayStatus\":"); out.print(qn(warnCritLabel));
      out.print(",\n \"delay\":"); out.print(delay);
      if (threshold != null) {
        out.print(",\n \"threshold\":"); out.print(threshold);
      }
      out.print(",\n \"asOfTime\":"); out.print(stat.getAsOfTimeMillis());
      out.print(",\n \"lastLd\":"); out.print(stat.getLastTimeMillis());
    } else {
      // Only labels beginning with CRIT get the "! " marker; WARNING and ok get "* ".
      if (warnCritLabel.startsWith("CRIT"))
        out.print("! ");
      else
        out.print("* ");
      out.print(warnCritLabel); out.println(" delay");
      out.print("  delay: "); out.print(delay); out.println(" ms");
      if (threshold != null) {
        out.print("  exceeds: "); out.print(threshold); out.println(" ms");
      }
      out.print("  asof t: "); out.println(stat.getAsOfTime());
      out.print("  lastld: "); out.println(stat.getLastTime());
    }
  }

  private void printStatus(PrintWriter out, boolean json, SourceStatus stat,String urlStr) {
    // err suppresses the "condition: OK" line after the text output has already reported NOT
    // CONNECTED.
    boolean err=false;

    if(json) {
      out.print(",\n \"connected\":"); out.print(stat.isConnected());
      out.print(",\n \"url\":"); out.print(qn(urlStr));
    } else if(stat.isConnected()) {
      out.println("* connected: OK" + " url=" + urlStr);
    } else {
      out.println("! NOT CONNECTED" + " url=" + urlStr);
      err=true;
    }

    if (json) {
      out.print(",\n \"errorCondition\":"); out.print(stat.isErrorCondition());
      out.print(",\n \"errorMessage\":"); out.print(qn(stat.getErrorMessage()));
      out.print(",\n \"errorException\":"); out.print(qn(stat.getErrorException()));
    } else if(stat.isErrorCondition()) {
      out.println("! ERROR CONDITION Detected");
      if (stat.getErrorMessage() != null) {
        out.print("  ");
        out.println(stat.getErrorMessage());
      }
      if (stat.getErrorException() != null) {
        out.print("  ");
        // In text mode the full stack trace is written into the response body.
        stat.getErrorException().printStackTrace(out);
        out.println();
      }
    } else if (! err) {
      out.println("* condition: OK");
    }
  }

  private void printTimedCounts(PrintWriter out,
                                boolean json,
                                long now,
                                TimedCounter counter) {

    List<TimedCounter.Minute> counts =
      counter == null ? null : counter.getCountsAsOfTime(now);
    int printed=0;
    if (json) {
      out.print(",\n \"counts\":[");
    }

    if (counts != null) {
      // Walks the list from its last element to its first. JSON writes every entry, while text
      // writes at most 61, because the break fires only once printed exceeds MAX_TEXT_PRINT (60).
      for(int i=counts.size()-1; i >= 0 ;i--) {
        TimedCounter.Minute mc = counts.get(i);
        if (json) {
          // A comma goes only before entries after the first, keeping the array valid; a null or
          // empty list gives an empty array.
          out.print(printed > 0 ? ",\n  {" : "\n  {");
          out.print("\"minute\":"); out.print(mc.getMinute());
          out.print(", \"startTimeMillis\":"); out.print(mc.getStartTimeMillis());
          out.print(", \"oldestTimeMillis\":"); out.print(mc.getOldestTimeMillis());
          out.print(", \"newestTimeMillis\":"); out.print(mc.getNewestTimeMillis());
          out.print(", \"count\":");out.print(mc.getCount());
          out.print("}");
        } else {
          if (printed > MAX_TEXT_PRINT)
            break;
          out.print("  minute: "); out.print(ts(mc.getStartTimeMillis()));
          out.print(", count: "); out.println(mc.getCount());
        }
        printed++;
      }
    }
    if (json) {
      out.print("\n ]");
    }
  }

  static String ts(long ts) {
    String text = new Timestamp(ts).toString();
    // Cuts at the last '.', dropping the fractional seconds that Timestamp.toString always writes.
    int idx = text.lastIndexOf('.');
    if (idx > -1)
      text = text.substring(0,idx);
    return text;
  }

  private int getWarnMillis(HttpServletRequest req) {
     return getMillis(req,"warn",DEFAULT_WARN_MILLIS);
  }

  private int getCritMillis(HttpServletRequest req) {
       return getMillis(req,"crit",DEFAULT_CRIT_MILLIS);
  }

  private int getMillis(HttpServletRequest req,
                          String label,
                          int defVal) {
    int thresh = defVal;
    String value = req.getParameter(label+"Millis");
    // Only plain digit strings count, so "-1", "1e3" or an empty value fall back to defVal. A
    // digit string above Integer.MAX_VALUE passes the regex, and parseInt throws
    // NumberFormatException.
    if (value != null && value.matches("^[0-9]+$"))
      thresh = Integer.parseInt(value);
    return thresh;
  }

  // Produces a JSON literal: null for a null value, otherwise the toString text in double quotes
  // with escapes.
  static String qn(Object val) {
    if (val == null)
      return "null";

    String valStr=String.valueOf(val);
    StringBuilder sb=new StringBuilder(valStr.length()+10);
    sb.append('"');
    for(int i=0; i < valStr.length(); i++) {
      char c = valStr.charAt(i);
      switch(c) {
      case '\\':
      case '"':
      case '/':
        // Backslash, double quote and slash get a backslash prefix, so a/b becomes a\/b.
        sb.append("\\").append(c);
        break;
      case '\b':
        sb.append("\\b");
        break;
      case '\f':
        sb.append("\\f");
        break;
      case '\n':
        sb.append("\\n");
        break;
      case '\r':
        sb.append("\\r");
        break;
      case '\t':
        sb.append("\\t");
        break;
      default:
        if (c > 31 && c < 127) {
          sb.append(c);
        } else {
          sb.append("\\u");
          String hex = Integer.toHexString(c);
          switch (hex.length()) {
          case 1:
            sb.append("000");
            break;
          case 2:
            sb.append("00");
            break;
          case 3:
            sb.append("0");
            break;
          }
          sb.append(hex);
        }
      }
    }
    sb.append('"');
    return sb.toString();
  }
}
