/*
 * The client events of one request, in the order TraceClientEvents found them.
 */
package oracle.apps.appstrace.core.data.event;

import java.util.LinkedList;

/**
 * Client events of one request.
 */
public final class EventData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final LinkedList<EventItem> eventItems = new LinkedList<EventItem>();

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public synchronized void clearEventData()
  {
    eventItems.clear();
  }

  public synchronized void addEventItem(EventItem item)
  {
    eventItems.add(item);
  }

  /**
   * A copy of the events, in order.
   */
  public synchronized LinkedList<EventItem> getEventItems()
  {
    return new LinkedList<EventItem>(eventItems);
  }

  /**
   * One line per event.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    for ( EventItem item : eventItems )
    {
      if ( sb.length() > 0 )
      {
        sb.append("\n");
      }
      sb.append(item);
    }
    return sb.toString();
  }
}
