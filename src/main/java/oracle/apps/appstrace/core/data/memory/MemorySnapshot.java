/*
 * The JVM heap figures at one moment, read from Runtime at construction: free, total and maximum
 * memory in bytes, and the used memory derived from them.
 */
package oracle.apps.appstrace.core.data.memory;

/**
 * Heap figures in bytes.
 */
public final class MemorySnapshot
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final long freeMemory;
  private final long totalMemory;
  private final long maxMemory;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public MemorySnapshot()
  {
    Runtime rt = Runtime.getRuntime();
    this.freeMemory = rt.freeMemory();
    this.totalMemory = rt.totalMemory();
    this.maxMemory = rt.maxMemory();
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  /**
   * Total minus free memory.
   */
  public long getUsedMemory()
  {
    return totalMemory - freeMemory;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Used: [").append(getUsedMemory()).append("]");
    sb.append(" Free: [").append(freeMemory).append("]");
    sb.append(" Total: [").append(totalMemory).append("]");
    sb.append(" Max: [").append(maxMemory).append("]");
    return sb.toString();
  }
}
