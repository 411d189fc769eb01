/*
 * Checks how user activity info, sent as a JSON request parameter, is decoded into RUEI data. A
 * first request is traced plainly, and then the form is posted with the parameter. The parameter's
 * top-level fields fill the second request's data. Its previous object carries the first request's
 * ECID and client start and end times, which are written back onto that first request. A malformed
 * value must leave the page working and the data empty.
 */
package oracle.apps.appstrace.ui.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.client.RUEIData;
import oracle.apps.appstrace.core.data.client.RUEIEventData;
import oracle.apps.appstrace.ui.ExampleServer.Browser;
import oracle.apps.appstrace.ui.ExampleServer.Response;

/** RUEI user-activity data and the previous round trip. */
class TraceRequestMetadataTest
{
  /**
   * Request parameter under which the client sends the activity info.
   */
  private static final String PARAM = "oracle.adf.view.rich.monitoring.UserActivityInfo";

  @Test
  void userActivityInfoFillsThisRequestAndTimesThePreviousOne()
  {
    AppsTraceSession session = ExampleLauncher.openSession("ruei", null);
    Browser browser = new Browser("ruei");
    Response first = browser.get("/index.xhtml");
    // The previous block names the first response's ECID, which is how its times reach that
    // earlier request.
    String info = "{\"_clientStartTime\":\"1700000000100\",\"_partialTargets\":[\"form:name\",\"form:messages\"],"
        + "\"_parentContextId\":\"parent-ecid\",\"_viewId\":\"/index.xhtml\",\"_windowId\":\"w0\","
        + "\"_eventInfo\":{\"componentClientId\":\"form:save\",\"componentDisplayName\":\"Save\","
        + "\"componentType\":\"javax.faces.HtmlCommandButton\",\"componentFamily\":\"javax.faces.Command\","
        + "\"regionViewId\":\"/region.xhtml\",\"regionViewName\":\"region\",\"type\":\"action\"},"
        + "\"_errors\":[{\"timeStamp\":\"1700000000150\",\"message\":\"Value required\"}],"
        + "\"previous\":{\"_contextId\":\"" + first.ecid + "\",\"_clientStartTime\":\"1700000000000\","
        + "\"_clientEndTime\":\"1700000000090\"}}";
    Response second = browser.save("Alice", Map.of(PARAM, info));

    RUEIData current = session.getRequestWithECID(second.ecid, false).getRueiData();
    assertEquals("1700000000100", current.getStarttime());
    // The current block carries no end time, so it stays null; end times come from a later
    // request's previous block, as the first request shows.
    assertNull(current.getEndtime());
    // The partial targets array is joined with commas.
    assertEquals("form:name,form:messages", current.getPprTargets());
    assertEquals("parent-ecid", current.getParentECID());
    assertEquals("/index.xhtml", current.getViewId());
    assertEquals("w0", current.getWindowId());
    RUEIEventData event = current.getRueiEventInfo();
    assertEquals(List.of("form:save", "Save", "javax.faces.HtmlCommandButton", "javax.faces.Command", "/region.xhtml",
        "region", "action"), List.of(event.getComponentClientId(), event.getComponentDisplayName(),
        event.getComponentType(), event.getComponentFamily(), event.getRegionViewId(), event.getRegionViewName(),
        event.getEventType()));
    // Each error is rendered as its time stamp, a colon and its message.
    assertEquals(List.of("1700000000150: Value required"), current.getErrors());

    RUEIData previous = session.getRequestWithECID(first.ecid, false).getRueiData();
    assertEquals("1700000000000", previous.getStarttime());
    assertEquals("1700000000090", previous.getEndtime());

    // Unparseable JSON is ignored: the request still succeeds and is recorded, with no start time.
    Response malformed = browser.save("Bob", Map.of(PARAM, "{not json"));
    assertEquals(200, malformed.status);
    assertNull(session.getRequestWithECID(malformed.ecid, false).getRueiData().getStarttime());
  }
}
