/*
 * The plug-in's own log stream. It writes to the java.util.logging logger "oracle.apps.appstrace",
 * which is set up once to use only its own console handler and never to forward records to the
 * root logger. The plug-in's log-capturing handler sits on the root logger, so the plug-in's own
 * lines can never be captured into a trace.
 */
package oracle.apps.appstrace.core.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static access to the plug-in's own logger.
 */
public final class AppsTraceLogger
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  // Held in a static field so the logger, and its configuration, is never garbage collected.
  private static final Logger LOGGER = Logger.getLogger("oracle.apps.appstrace");

  static
  {
    LOGGER.setUseParentHandlers(false);
    ConsoleHandler handler = new ConsoleHandler();
    handler.setLevel(Level.ALL);
    LOGGER.addHandler(handler);
  }

  private AppsTraceLogger()
  {
  }

  //----------------------------------------------------------------
  // [PUBLIC] Logging
  //----------------------------------------------------------------

  /**
   * Logs a message at the given level, naming the source class and method.
   */
  public static void log(String className, String methodName, String message, Level level)
  {
    LOGGER.logp(level, className, methodName, message);
  }

  /**
   * Logs a message with its throwable at the given level, naming the source class and method.
   */
  public static void log(String className, String methodName, String message, Throwable t, Level level)
  {
    LOGGER.logp(level, className, methodName, message, t);
  }

  /**
   * Whether a message at the given level would be logged.
   */
  public static boolean isEnabled(Level level)
  {
    return LOGGER.isLoggable(level);
  }
}
