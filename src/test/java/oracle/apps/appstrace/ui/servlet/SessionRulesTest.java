/*
 * Checks the rules that decide which session a request is traced into beyond an explicit trace ID:
 * lookup by the signed-in user when repository flag 2 is on, removal of the listener and
 * log-handler hooks once no session is enabled, the per-session memory cap, and the periodic
 * removal of expired sessions. These settings live in system properties and the repository config,
 * which are global. clearSettings therefore resets them after every test so that one test's
 * lifetime or cap cannot leak into the next. hooks() counts the installed hooks to show when they
 * come and go.
 */
package oracle.apps.appstrace.ui.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData.PhaseName;
import oracle.apps.appstrace.core.data.lifecycle.Phase.STATE;
import oracle.apps.appstrace.ui.ExampleServer;
import oracle.apps.appstrace.ui.ExampleServer.Browser;
import oracle.apps.appstrace.ui.ExampleServer.Response;
import oracle.apps.appstrace.ui.listener.ADFLogHandler;
import oracle.apps.appstrace.ui.listener.TracePhaseListener;

/** Session by user, unregistering hooks, memory cap, expired sessions. */
class SessionRulesTest
{
  /**
   * Key under which the trace phase listener is registered with the ADF lifecycle; hooks() looks
   * it up to see whether that listener is present.
   */
  private static final String ADF_KEY = "oracle.apps.appstrace.ui.listener.TracePhaseListener";
  /**
   * Parent handlers are turned off for this logger, so its records never reach the root logger,
   * and hooks() counts ADF handlers on it separately from those on the root logger.
   */
  private static final Logger UNFORWARDED = Logger.getLogger("example.unforwarded");

  static
  {
    UNFORWARDED.setUseParentHandlers(false);
  }

  @AfterEach
  void clearSettings()
  {
    // Flag 2 is turned on in the signed-in user test and must be reset so that later tests do not
    // pick sessions by user.
    AppsTraceRepository.getConfig().set(2, false);
    System.clearProperty("appstrace.maxMemoryPerSessionInMB");
    System.clearProperty("appstrace.sessionLifetimeInSeconds");
    System.clearProperty("appstrace.expiredSessionCheckIntervalInSeconds");
  }

  /**
   * Sums the ADFLogHandler instances on the root and unforwarded loggers, the TracePhaseListener
   * instances on the JSF lifecycle, and one more if an ADF page phase listener is registered under
   * ADF_KEY; the tests expect 4 after a traced request and 0 once the hooks are removed.
   */
  private static int hooks()
  {
    int n = 0;
    for (Logger logger : new Logger[] {Logger.getLogger(""), UNFORWARDED})
    {
      for (Object handler : logger.getHandlers())
      {
        n += handler instanceof ADFLogHandler ? 1 : 0;
      }
    }
    for (Object listener : ExampleServer.jsfLifecycle().getPhaseListeners())
    {
      n += listener instanceof TracePhaseListener ? 1 : 0;
    }
    return n + (ADFLifecycle.getInstance().getPagePhaseListener(ADF_KEY) != null ? 1 : 0);
  }

  @Test
  void signedInUsersSessionIsUsedWithoutTraceId()
  {
    AppsTraceSession session = ExampleLauncher.openSession(null, "alice");
    String alice = "Basic " + Base64.getEncoder().encodeToString("alice:alice-secret".getBytes(StandardCharsets.UTF_8));
    // Sends Basic credentials for the user whose session was opened; with flag 2 still off, the
    // request is not traced even though the user signed in.
    Response byUserOff = new Browser(null).get("/secure/index.xhtml", "Authorization", alice);
    assertEquals(200, byUserOff.status);
    assertNull(session.getRequestWithECID(byUserOff.ecid, false));

    // With flag 2 on, a request without a trace ID goes to the session opened for the signed-in
    // user and is traced through render response.
    AppsTraceRepository.getConfig().set(2, true);
    Response signedIn = new Browser(null).get("/secure/index.xhtml", "Authorization", alice);
    assertTrue(signedIn.body.contains("Signed in as alice"));
    RequestData request = session.getRequestWithECID(signedIn.ecid, false);
    assertNotNull(request.getServerTime());
    assertEquals(STATE.FULLY_EXECUTED, request.getLifecycleData().getPhase(PhaseName.RENDER_RESPONSE).getState());
    assertSame(session, AppsTraceRepository.getSessionWithECID(signedIn.ecid));

    // A request without credentials matches no user, so no session owns it.
    Response anonymous = new Browser(null).get("/index.xhtml");
    assertNull(AppsTraceRepository.getSessionWithECID(anonymous.ecid));
  }

  @Test
  void hooksGoOnceNoSessionIsEnabledAndComeBackWithANewSession()
  {
    ExampleLauncher.openSession("hooks-before", null);
    new Browser("hooks-before").get("/index.xhtml");
    assertEquals(4, hooks());

    // A lifetime of 0 seconds makes the session just opened expire at once, so the cleanup removes
    // it and leaves no session enabled.
    System.setProperty("appstrace.sessionLifetimeInSeconds", "0");
    AppsTraceRepository.cleanupExpiredTraces();
    assertFalse(AppsTraceRepository.anySessionsEnabled());
    // The hook count is checked after a further untraced request, which is the point by which the
    // test expects every hook to be gone.
    new Browser(null).get("/index.xhtml");
    assertEquals(0, hooks());

    System.clearProperty("appstrace.sessionLifetimeInSeconds");
    // Opening a new session and sending a traced request brings all four hooks back, and the
    // restore view phase is recorded as fully executed, so the listener is active from the start
    // of the lifecycle.
    AppsTraceSession later = ExampleLauncher.openSession("hooks-after", null);
    Response traced = new Browser("hooks-after").get("/index.xhtml");
    assertEquals(4, hooks());
    RequestData request = later.getRequestWithECID(traced.ecid, false);
    assertEquals(STATE.FULLY_EXECUTED, request.getLifecycleData().getPhase(PhaseName.RESTORE_VIEW).getState());
  }

  @Test
  void sessionStopsTracingAtItsMemoryCap()
  {
    // Sets a cap of 1 MB, which the small first request stays below.
    System.setProperty("appstrace.maxMemoryPerSessionInMB", "1");
    AppsTraceSession session = ExampleLauncher.openSession("memory-cap", null);
    Browser browser = new Browser("memory-cap");
    Response small = browser.get("/index.xhtml");
    assertNotNull(session.getRequestWithECID(small.ecid, false));
    assertTrue(session.getConfig().check(0));

    // A single form field of 600000 characters pushes the session past 1 MB. The request that
    // crosses the cap is still recorded, with a metadata line naming the cap, and afterwards flag
    // 0 is cleared and the disabled reason is -1.
    Response large = browser.post("/index.xhtml", Map.of("comment", "x".repeat(600000)));
    assertEquals(200, large.status);
    assertTrue(session.getRequestWithECID(large.ecid, false).getRequestMetadata()
        .contains("Session tracing has been disabled due to memory limit on a traced session: 1"));
    assertFalse(session.getConfig().check(0));
    assertEquals(-1, session.getDisabledReason());

    // Later requests in the same session are served but no longer recorded.
    Response next = browser.get("/index.xhtml");
    assertEquals(200, next.status);
    assertNull(session.getRequestWithECID(next.ecid, false));
  }

  @Test
  void expiredSessionsAreRemovedByThePeriodicCheck() throws Exception
  {
    // The lifetime is 2 seconds but the check interval is an hour, so an expired session stays
    // registered until a check runs.
    System.setProperty("appstrace.sessionLifetimeInSeconds", "2");
    System.setProperty("appstrace.expiredSessionCheckIntervalInSeconds", "3600");
    AppsTraceSession expired = ExampleLauncher.openSession("expired", null);
    // Sleeping just past the lifetime expires the first session but not the second, which is
    // opened afterwards.
    Thread.sleep(2100);
    AppsTraceSession live = ExampleLauncher.openSession("live", null);
    Response beforeCheck = new Browser("live").get("/index.xhtml");
    assertNotNull(live.getRequestWithECID(beforeCheck.ecid, false));
    assertSame(expired, AppsTraceRepository.getSessionForTraceId("expired"));

    // An interval of 0 makes the next request run the expired-session check, which removes the
    // expired session and keeps the live one.
    System.setProperty("appstrace.expiredSessionCheckIntervalInSeconds", "0");
    new Browser("live").get("/index.xhtml");
    assertNull(AppsTraceRepository.getSessionForTraceId("expired"));
    assertSame(live, AppsTraceRepository.getSessionForTraceId("live"));
    // The removed session's trace ID now matches nothing, so a request that carries it is served
    // and the old session records nothing.
    Response after = new Browser("expired").get("/index.xhtml");
    assertEquals(200, after.status);
    assertNull(expired.getRequestWithECID(after.ecid, false));
  }
}
