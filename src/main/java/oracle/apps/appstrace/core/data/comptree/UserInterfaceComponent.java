/*
 * One traced UI component: its id, client id, class name and visible identifier, its sorted
 * attributes, and readable detail lines. Its toString is the one-line form used in the component
 * tree output.
 */
package oracle.apps.appstrace.core.data.comptree;

import java.util.List;

/**
 * A traced UI component.
 */
public final class UserInterfaceComponent
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String id;
  private final String clientId;
  private final String className;
  private final String visibleId;
  private final List<ComponentAttribute> attributes;
  private final List<String> details;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public UserInterfaceComponent(String id, String clientId, String className, String visibleId,
                                List<ComponentAttribute> attributes, List<String> details)
  {
    this.id = id;
    this.clientId = clientId;
    this.className = className;
    this.visibleId = visibleId;
    this.attributes = attributes;
    this.details = details;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public String getId()
  {
    return id;
  }

  public String getClientId()
  {
    return clientId;
  }

  public String getClassName()
  {
    return className;
  }

  public String getVisibleId()
  {
    return visibleId;
  }

  public List<ComponentAttribute> getAttributes()
  {
    return attributes;
  }

  public List<String> getDetails()
  {
    return details;
  }

  /**
   * Prints e.g. "Component: [pt1:cb1] Class: [javax.faces.component.html.HtmlCommandButton]
   * Visible id: ["Save"]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Component: [").append(clientId).append("]");
    sb.append(" Class: [").append(className).append("]");
    sb.append(" Visible id: [").append(visibleId).append("]");
    return sb.toString();
  }
}
