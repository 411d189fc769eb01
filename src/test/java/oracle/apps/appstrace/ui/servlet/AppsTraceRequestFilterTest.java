/*
 * Drives the example web application with a Browser that carries a trace ID, then checks what the
 * request filter recorded in the session opened for that ID. Each test opens a session through
 * ExampleLauncher and issues requests. It then looks up the recorded RequestData by the ECID the
 * response carries, and a null lookup means the request passed through untraced. The tests cover
 * the metadata and stopwatches of a traced request, pass-through for a missing, unknown or
 * disabled trace ID, and the skipping of static resources until config flag 9 is set.
 */
package oracle.apps.appstrace.ui.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.ui.ExampleServer;
import oracle.apps.appstrace.ui.ExampleServer.Browser;
import oracle.apps.appstrace.ui.ExampleServer.Response;

/** The request filter. */
class AppsTraceRequestFilterTest
{
  @Test
  void tracedRequestIsRecordedUnderItsEcid()
  {
    AppsTraceSession session = ExampleLauncher.openSession("traced", null);
    Browser browser = new Browser("traced");

    Response first = browser.get("/index.xhtml?greeting=1");
    assertEquals(200, first.status);
    // GeneralUtilitiesTest passes true to create an entry, whereas false only looks one up; the
    // other tests rely on it returning null for an ECID that was never recorded.
    RequestData request = session.getRequestWithECID(first.ecid, false);
    assertNotNull(request.getServerTime());
    List<String> metadata = request.getRequestMetadata();
    // The URL line holds the address without its query string, which is recorded on a line of its
    // own.
    assertTrue(metadata.contains("URL: [http://127.0.0.1:" + ExampleServer.port() + "/index.xhtml]"), metadata.toString());
    assertTrue(metadata.contains("Query string: [greeting=1]"));
    int filterStopwatches = 0;
    for (Stopwatch sw : request.getStopwatches())
    {
      // Counts the stopwatches whose description starts with the filter's method name; one request
      // is expected to produce exactly two.
      filterStopwatches += sw.getDescription().startsWith("AppsTraceRequestFilter.doFilter") ? 1 : 0;
    }
    assertEquals(2, filterStopwatches);
    // The first request has no session cookie yet, so no JSESSIONID is recorded; the Browser sends
    // back the cookie set on the first response with the second request.
    assertNull(request.getJsessionId());

    Response second = browser.get("/index.xhtml");
    RequestData secondRequest = session.getRequestWithECID(second.ecid, false);
    assertEquals(browser.cookie("JSESSIONID"), secondRequest.getJsessionId());
    // A request without a query string is recorded with the literal text null.
    assertTrue(secondRequest.getRequestMetadata().contains("Query string: [null]"));
    assertTrue(secondRequest.getRequestMetadata().contains("JSessionId: [" + browser.cookie("JSESSIONID") + "]"));
  }

  @Test
  void untracedAndDisabledRequestsPassThrough()
  {
    AppsTraceSession session = ExampleLauncher.openSession("disabled", null);

    // A Browser built with null sends no trace ID, so no session claims the ECID.
    Response untraced = new Browser(null).get("/index.xhtml");
    assertEquals(200, untraced.status);
    assertNull(AppsTraceRepository.getSessionWithECID(untraced.ecid));

    // A trace ID with no matching session is served normally and is not recorded anywhere.
    Response unknownId = new Browser("no-such-session").get("/index.xhtml");
    assertEquals(200, unknownId.status);
    assertNull(AppsTraceRepository.getSessionWithECID(unknownId.ecid));

    // Clearing flag 0 on the session stops recording, while the page is still served in full.
    session.getConfig().set(0, false);
    Response disabled = new Browser("disabled").get("/index.xhtml");
    assertEquals(200, disabled.status);
    assertTrue(disabled.body.contains("Hello World"));
    assertNull(session.getRequestWithECID(disabled.ecid, false));
  }

  @Test
  void resourceRequestsAreSkippedUnlessFlag9()
  {
    AppsTraceSession session = ExampleLauncher.openSession("resources", null);
    Browser browser = new Browser("resources");

    // Stylesheet requests are served but not recorded by default.
    Response skipped = browser.get("/style.css");
    assertEquals(200, skipped.status);
    assertTrue(skipped.body.contains("font-family"));
    assertNull(session.getRequestWithECID(skipped.ecid, false));

    // Once flag 9 is set on the session, the same stylesheet request is recorded with its URL.
    session.getConfig().set(9, true);
    Response traced = browser.get("/style.css");
    assertEquals(200, traced.status);
    assertTrue(session.getRequestWithECID(traced.ecid, false).getRequestMetadata()
        .contains("URL: [http://127.0.0.1:" + ExampleServer.port() + "/style.css]"));
  }
}
