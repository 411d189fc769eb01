/*
 * Common base of the ADF Business Components data recorded for a request: an instance name and,
 * where the component has one, the full name of its definition.
 */
package oracle.apps.appstrace.core.data.adfbc;

/**
 * A recorded Business Component.
 */
public abstract class ADFBusinessComponent
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String name;
  private final String defFullName;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  protected ADFBusinessComponent(String name, String defFullName)
  {
    this.name = name;
    this.defFullName = defFullName;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public String getName()
  {
    return name;
  }

  public String getDefFullName()
  {
    return defFullName;
  }
}
