/*
 * Measures the time between start and stop with System.nanoTime, under a free-text description.
 * While running, the elapsed time is the time since start; once stopped it is fixed.
 */
package oracle.apps.appstrace.core.timing;

import java.util.Locale;

/**
 * A described stopwatch with nanosecond resolution.
 */
public final class Stopwatch
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private String description = null;
  private long startTime = 0;
  private long endTime = 0;
  private boolean running = false;

  //----------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------

  public Stopwatch()
  {
    this(null);
  }

  public Stopwatch(String description)
  {
    this.description = description;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Starts (or restarts) the stopwatch.
   */
  public void start()
  {
    startTime = System.nanoTime();
    endTime = startTime;
    running = true;
  }

  /**
   * Stops the stopwatch, fixing the elapsed time.
   */
  public void stop()
  {
    endTime = System.nanoTime();
    running = false;
  }

  /**
   * Elapsed time in nanoseconds: up to now while running, up to stop once stopped, 0 if never
   * started.
   */
  public long getElapsedTimeInNanos()
  {
    if ( running )
    {
      return System.nanoTime() - startTime;
    }
    return endTime - startTime;
  }

  /**
   * Prints e.g. "Description: [Trace.traceScopes()] Elapsed (ms): [1.234]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Description: [").append(description).append("]");
    sb.append(" Elapsed (ms): [")
      .append(String.format(Locale.ROOT, "%.3f", getElapsedTimeInNanos() / 1000000.0))
      .append("]");
    return sb.toString();
  }
}
