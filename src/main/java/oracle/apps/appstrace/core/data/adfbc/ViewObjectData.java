/*
 * A view object instance recorded in a request's Business Components tree, with whether it had
 * been executed and whether it was traced as just refreshed.
 */
package oracle.apps.appstrace.core.data.adfbc;

/**
 * View object data.
 */
public final class ViewObjectData extends ADFBusinessComponent
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final boolean executed;
  private final boolean justRefreshed;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public ViewObjectData(String name, String defFullName, boolean executed, boolean justRefreshed)
  {
    super(name, defFullName);
    this.executed = executed;
    this.justRefreshed = justRefreshed;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public boolean isExecuted()
  {
    return executed;
  }

  public boolean isJustRefreshed()
  {
    return justRefreshed;
  }

  /**
   * Prints e.g. "View Object: [EmpVO1] Definition: [model.EmpVO] Executed: [true] Just refreshed:
   * [true]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("View Object: [").append(getName()).append("]");
    sb.append(" Definition: [").append(getDefFullName()).append("]");
    sb.append(" Executed: [").append(executed).append("]");
    sb.append(" Just refreshed: [").append(justRefreshed).append("]");
    return sb.toString();
  }
}
