/*
 * Static helpers shared by the data model and the tracers. convertThrowableToString renders a
 * throwable's full stack trace, causes included, as text for debug output.
 */
package oracle.apps.appstrace.core.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Model-level utilities.
 */
public final class ModelUtilities
{
  private ModelUtilities()
  {
  }

  /**
   * Returns the stack trace of t as text, or "null" when t is null.
   */
  public static String convertThrowableToString(Throwable t)
  {
    if ( t == null )
    {
      return "null";
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }
}
