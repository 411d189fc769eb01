/*
 * Collects the debug output of one trace session, or of the repository: "LOG where: message" and
 * "ERR where: message" lines and the stopwatches handed to it. Each line is also written at FINE
 * to AppsTraceLogger, whose logger never forwards to the root logger, so debug output is never
 * captured back into a trace.
 */
package oracle.apps.appstrace.core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.apps.appstrace.core.logging.AppsTraceLogger;
import oracle.apps.appstrace.core.timing.Stopwatch;

/**
 * Debug lines and stopwatches, safe for use by several threads.
 */
public final class DebugManager
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final List<String> lines = new ArrayList<String>();
  private final List<Stopwatch> stopwatches = new ArrayList<Stopwatch>();

  //----------------------------------------------------------------
  // [PUBLIC] Recording
  //----------------------------------------------------------------

  /**
   * Records "LOG where: message".
   */
  public void log(String where, String message)
  {
    addLine("LOG " + where + ": " + message, "log");
  }

  /**
   * Records "ERR where: message".
   */
  public void err(String where, String message)
  {
    addLine("ERR " + where + ": " + message, "err");
  }

  public synchronized void addStopwatch(Stopwatch sw)
  {
    stopwatches.add(sw);
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  /**
   * A copy of the recorded lines, oldest first.
   */
  public synchronized List<String> getLines()
  {
    return new ArrayList<String>(lines);
  }

  /**
   * A copy of the recorded stopwatches, oldest first.
   */
  public synchronized List<Stopwatch> getStopwatches()
  {
    return new ArrayList<Stopwatch>(stopwatches);
  }

  /**
   * Prints every line, then every stopwatch, one per line.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Lines: [").append(lines.size()).append("]");
    for ( String line : lines )
    {
      sb.append("\n").append(line);
    }
    sb.append("\nStopwatches: [").append(stopwatches.size()).append("]");
    for ( Stopwatch sw : stopwatches )
    {
      sb.append("\n").append(sw);
    }
    return sb.toString();
  }

  //----------------------------------------------------------------
  // [PRIVATE] Utilities
  //----------------------------------------------------------------

  private void addLine(String line, String methodName)
  {
    synchronized(this)
    {
      lines.add(line);
    }
    // Logged outside the lock; this logger has only its own console handler.
    AppsTraceLogger.log("DebugManager", methodName, line, Level.FINE);
  }
}
