/*
 * The java.util.logging records captured for one request, in arrival order. ADFLogHandler adds
 * them while the request runs; toString prints one line per record.
 */
package oracle.apps.appstrace.core.data.log;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Log records of one request.
 */
public final class LogData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final List<LogRecord> posts = new ArrayList<LogRecord>();

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public synchronized void addPost(LogRecord record)
  {
    posts.add(record);
  }

  /**
   * A copy of the records, oldest first.
   */
  public synchronized List<LogRecord> getPosts()
  {
    return new ArrayList<LogRecord>(posts);
  }

  /**
   * One line per record: level, logger name, message, and the thrown exception's class and
   * message when there is one.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < posts.size(); i++ )
    {
      LogRecord record = posts.get(i);
      if ( i > 0 )
      {
        sb.append("\n");
      }
      sb.append("Level: [").append(record.getLevel()).append("]");
      sb.append(" Logger: [").append(record.getLoggerName()).append("]");
      sb.append(" Message: [").append(record.getMessage()).append("]");
      Throwable t = record.getThrown();
      if ( t != null )
      {
        sb.append(" Exception: [").append(t.getClass().getName()).append("]");
        sb.append(" Exception message: [").append(t.getMessage()).append("]");
      }
    }
    return sb.toString();
  }
}
