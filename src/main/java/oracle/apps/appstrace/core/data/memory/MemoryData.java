/*
 * The memory snapshots of one request: one taken before processing starts, and two taken once
 * processing is over (labelled before and after garbage collection).
 */
package oracle.apps.appstrace.core.data.memory;

/**
 * Memory snapshots of one request.
 */
public final class MemoryData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private MemorySnapshot beforeProcAfterGC = null;
  private MemorySnapshot afterProcBeforeGC = null;
  private MemorySnapshot afterProcAfterGC = null;

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public void setBeforeProcAfterGC(MemorySnapshot beforeProcAfterGC)
  {
    this.beforeProcAfterGC = beforeProcAfterGC;
  }

  public MemorySnapshot getBeforeProcAfterGC()
  {
    return beforeProcAfterGC;
  }

  public void setAfterProcBeforeGC(MemorySnapshot afterProcBeforeGC)
  {
    this.afterProcBeforeGC = afterProcBeforeGC;
  }

  public MemorySnapshot getAfterProcBeforeGC()
  {
    return afterProcBeforeGC;
  }

  public void setAfterProcAfterGC(MemorySnapshot afterProcAfterGC)
  {
    this.afterProcAfterGC = afterProcAfterGC;
  }

  public MemorySnapshot getAfterProcAfterGC()
  {
    return afterProcAfterGC;
  }

  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Before processing, after GC: [").append(beforeProcAfterGC).append("]");
    sb.append("\nAfter processing, before GC: [").append(afterProcBeforeGC).append("]");
    sb.append("\nAfter processing, after GC: [").append(afterProcAfterGC).append("]");
    return sb.toString();
  }
}
