/*
 * A row set of a view object recorded in a request's Business Components tree, with its estimated
 * row count and whether it was traced as just refreshed.
 */
package oracle.apps.appstrace.core.data.adfbc;

/**
 * Row set data.
 */
public final class RowSetData extends ADFBusinessComponent
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final long estimatedRowCount;
  private final boolean justRefreshed;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public RowSetData(String name, long estimatedRowCount, boolean justRefreshed)
  {
    super(name, null);
    this.estimatedRowCount = estimatedRowCount;
    this.justRefreshed = justRefreshed;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public long getEstimatedRowCount()
  {
    return estimatedRowCount;
  }

  public boolean isJustRefreshed()
  {
    return justRefreshed;
  }

  /**
   * Prints e.g. "Row Set: [EmpVO1] Estimated row count: [14] Just refreshed: [true]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Row Set: [").append(getName()).append("]");
    sb.append(" Estimated row count: [").append(estimatedRowCount).append("]");
    sb.append(" Just refreshed: [").append(justRefreshed).append("]");
    return sb.toString();
  }
}
