/*
 * An application module instance recorded in a request's Business Components tree.
 */
package oracle.apps.appstrace.core.data.adfbc;

/**
 * Application module data.
 */
public final class ApplicationModuleData extends ADFBusinessComponent
{
  public ApplicationModuleData(String name, String defFullName)
  {
    super(name, defFullName);
  }

  /**
   * Prints e.g. "Application Module: [AM1] Definition: [model.AppModule]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Application Module: [").append(getName()).append("]");
    sb.append(" Definition: [").append(getDefFullName()).append("]");
    return sb.toString();
  }
}
