/*
 * One client event parameter of a request: the raw parameter key and value, and, when resolved,
 * the class of the component it targets and that component's visible identifier.
 */
package oracle.apps.appstrace.core.data.event;

/**
 * A client event.
 */
public final class EventItem
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String rawKey;
  private final String rawMetadata;
  private final String componentType;
  private final String visibleId;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public EventItem(String rawKey, String rawMetadata, String componentType, String visibleId)
  {
    this.rawKey = rawKey;
    this.rawMetadata = rawMetadata;
    this.componentType = componentType;
    this.visibleId = visibleId;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public String getRawKey()
  {
    return rawKey;
  }

  public String getRawMetadata()
  {
    return rawMetadata;
  }

  public String getComponentType()
  {
    return componentType;
  }

  public String getVisibleId()
  {
    return visibleId;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Key: [").append(rawKey).append("]");
    sb.append(" Metadata: [").append(rawMetadata).append("]");
    sb.append(" Component type: [").append(componentType).append("]");
    sb.append(" Visible id: [").append(visibleId).append("]");
    return sb.toString();
  }
}
