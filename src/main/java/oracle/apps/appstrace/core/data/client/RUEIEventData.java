/*
 * The client event reported by ADF user-activity monitoring (RUEI) for one request: the component
 * that raised it, the region it sits in, and the event type.
 */
package oracle.apps.appstrace.core.data.client;

/**
 * RUEI event details.
 */
public final class RUEIEventData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private String componentClientId = null;
  /**
   * Every event field starts as null, and a field that is never set stays null.
   */
  private String componentDisplayName = null;
  private String componentType = null;
  private String componentFamily = null;
  private String regionViewId = null;
  private String regionViewName = null;
  private String eventType = null;

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public void setComponentClientId(String componentClientId)
  {
    // The setters store what they are given without any check, so null or an empty string is kept
    // as it is.
    this.componentClientId = componentClientId;
  }

  public String getComponentClientId()
  {
    return componentClientId;
  }

  /**
   * The display name is held separately from the client id, and toString prints both.
   */
  public void setComponentDisplayName(String componentDisplayName)
  {
    this.componentDisplayName = componentDisplayName;
  }

  public String getComponentDisplayName()
  {
    return componentDisplayName;
  }

  public void setComponentType(String componentType)
  {
    this.componentType = componentType;
  }

  public String getComponentType()
  {
    return componentType;
  }

  public void setComponentFamily(String componentFamily)
  {
    this.componentFamily = componentFamily;
  }

  public String getComponentFamily()
  {
    return componentFamily;
  }

  /**
   * The region view id and region view name are two separate fields, and either one may be set
   * without the other.
   */
  public void setRegionViewId(String regionViewId)
  {
    this.regionViewId = regionViewId;
  }

  public String getRegionViewId()
  {
    return regionViewId;
  }

  public void setRegionViewName(String regionViewName)
  {
    this.regionViewName = regionViewName;
  }

  public String getRegionViewName()
  {
    return regionViewName;
  }

  /**
   * The event type is set like every other field; nothing here requires it to be set first.
   */
  public void setEventType(String eventType)
  {
    this.eventType = eventType;
  }

  public String getEventType()
  {
    return eventType;
  }

  /**
   * Called by RUEIData.toString, which prints this line after "Event: ".
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    // The event type comes first, then the component fields, then the region fields; any unset
    // field prints as "[null]".
    sb.append("Event type: [").append(eventType).append("]");
    sb.append(" Component client id: [").append(componentClientId).append("]");
    sb.append(" Component display name: [").append(componentDisplayName).append("]");
    sb.append(" Component type: [").append(componentType).append("]");
    sb.append(" Component family: [").append(componentFamily).append("]");
    sb.append(" Region view id: [").append(regionViewId).append("]");
    sb.append(" Region view name: [").append(regionViewName).append("]");
    // Everything is on one line, so the event takes up a single line in the request's output.
    return sb.toString();
  }
}
