/*
 * A set of numbered on/off flags held in a BitSet. Each trace session has one, and the repository
 * has one of its own (GlobalConfig). The flag numbers carry their meaning at the call sites, e.g.
 * flag 0 enables tracing on a session and flag 11 turns on its debug output.
 */
package oracle.apps.appstrace.core.data.config;

import java.util.BitSet;

/**
 * Numbered on/off flags; all flags start off.
 */
public class Config
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final BitSet flags = new BitSet();

  //----------------------------------------------------------------
  // [PUBLIC] Flags
  //----------------------------------------------------------------

  /**
   * Whether flag n is on.
   */
  public synchronized boolean check(int n)
  {
    return flags.get(n);
  }

  /**
   * Turns flag n on or off.
   */
  public synchronized void set(int n, boolean on)
  {
    flags.set(n, on);
  }

  /**
   * Prints the flags that are on, e.g. "Flags set: [{0, 2, 11}]".
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Flags set: [").append(flags).append("]");
    return sb.toString();
  }
}
