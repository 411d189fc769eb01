/*
 * The repository's own flags (flag 0: repository debug output, flag 2: find sessions by user id)
 * plus the JVM-wide settings. Each setting is a System property read on every call, falling back
 * to its default when the property is missing or not a number.
 */
package oracle.apps.appstrace.core.data.config;

/**
 * Repository flags and global settings.
 */
public class GlobalConfig extends Config
{
  //----------------------------------------------------------------
  // [PUBLIC] Settings
  //----------------------------------------------------------------

  /**
   * Memory cap per trace session in MB ("appstrace.maxMemoryPerSessionInMB", default 50).
   */
  public static long getMaxMemoryperSessionInMB()
  {
    return Long.getLong("appstrace.maxMemoryPerSessionInMB", 50L);
  }

  /**
   * Lifetime of a trace session in seconds ("appstrace.sessionLifetimeInSeconds", default 86400).
   */
  public static long getSessionLifetimeInSeconds()
  {
    return Long.getLong("appstrace.sessionLifetimeInSeconds", 86400L);
  }

  /**
   * Minimum seconds between two expired-session cleanups
   * ("appstrace.expiredSessionCheckIntervalInSeconds", default 60).
   */
  public static long getExpiredSessionCheckIntervalInSeconds()
  {
    return Long.getLong("appstrace.expiredSessionCheckIntervalInSeconds", 60L);
  }

  /**
   * Prints the flags that are on and the current settings.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append(" Max memory per session (MB): [").append(getMaxMemoryperSessionInMB()).append("]");
    sb.append(" Session lifetime (s): [").append(getSessionLifetimeInSeconds()).append("]");
    sb.append(" Expired session check interval (s): [")
      .append(getExpiredSessionCheckIntervalInSeconds()).append("]");
    return sb.toString();
  }
}
