/*
 * Integration tests that drive the example web application over HTTP and check what the tracing
 * plug-in recorded for each request. Each test opens a session by ID through ExampleLauncher. A
 * Browser built with that ID sends it as ODL_TRACE_ID, and the ECID header of the response finds
 * that request's RequestData in the session. The tests cover registration of the log handler and
 * both phase listeners, log capture, JSF phase timing with memory snapshots, and ADF page phases
 * whose second runs fill the DUEX slots.
 */
package oracle.apps.appstrace.ui.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.faces.event.PhaseListener;

import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData.PhaseName;
import oracle.apps.appstrace.core.data.lifecycle.Phase.STATE;
import oracle.apps.appstrace.core.data.memory.MemoryData;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.ui.ExampleServer;
import oracle.apps.appstrace.ui.ExampleServer.Browser;
import oracle.apps.appstrace.ui.ExampleServer.Response;

/** Hook registration, log capture, JSF phases, ADF page phases. */
class TracePhaseListenerTest
{
  /**
   * Key under which the ADF page phase listener is looked up: the listener class's fully qualified
   * name.
   */
  private static final String ADF_KEY = "oracle.apps.appstrace.ui.listener.TracePhaseListener";

  /**
   * Counts the items that are instances of type, subclasses included; for example,
   * [ConsoleHandler, ADFLogHandler] counted for ADFLogHandler gives 1.
   */
  static int count(Object[] items, Class<?> type)
  {
    int n = 0;
    for (Object item : items)
    {
      n += type.isInstance(item) ? 1 : 0;
    }
    return n;
  }

  @Test
  void firstTracedRequestRegistersEachHookOnce()
  {
    // A second traced request under another session gives registration a second chance, so the
    // exactly-once counts below catch a hook added twice.
    ExampleLauncher.openSession("first", null);
    new Browser("first").get("/index.xhtml");
    ExampleLauncher.openSession("second", null);
    new Browser("second").get("/index.xhtml");

    // The capture handler is expected on the root logger, whose name is the empty string.
    assertEquals(1, count(Logger.getLogger("").getHandlers(), ADFLogHandler.class));
    assertNotNull(ADFLifecycle.getInstance().getPagePhaseListener(ADF_KEY));
    PhaseListener[] listeners = ExampleServer.jsfLifecycle().getPhaseListeners();
    assertEquals(1, count(listeners, TracePhaseListener.class));
  }

  @Test
  void logRecordsOfTheRequestLandInItsLogData()
  {
    AppsTraceSession session = ExampleLauncher.openSession("log", null);
    RequestData request = ExampleServer.savedRequest(session, "Alice", Collections.emptyMap());
    String log = request.getLogData().toString();
    assertTrue(log.contains("Saving the name Alice"), log);
    assertTrue(log.contains("Example failure"), log);
    assertEquals(1, request.getNumExceptions());
    // The plug-in's own logger must not carry the capture handler, so its own lines stay out of
    // traces.
    Handler[] handlers = Logger.getLogger("oracle.apps.appstrace").getHandlers();
    assertEquals(0, count(handlers, ADFLogHandler.class));

    // With flag 5 cleared on the same session, the next saved request must record no posts, which
    // shows the flag is read per request.
    session.getConfig().set(5, false);
    assertTrue(ExampleServer.savedRequest(session, "Bob", Collections.emptyMap()).getLogData().getPosts().isEmpty());
  }

  @Test
  void postbackTimesTheSixJsfPhasesAndTakesMemorySnapshots()
  {
    RequestData request = ExampleServer.savedRequest(ExampleLauncher.openSession("phases", null), "Alice",
        Collections.emptyMap());
    LifecycleData lifecycle = request.getLifecycleData();
    for (PhaseName name : new PhaseName[] {PhaseName.RESTORE_VIEW, PhaseName.APPLY_REQUEST_VALUES,
        PhaseName.PROCESS_VALIDATIONS, PhaseName.UPDATE_MODEL_VALUES, PhaseName.INVOKE_APPLICATION,
        PhaseName.RENDER_RESPONSE})
    {
      assertEquals(STATE.FULLY_EXECUTED, lifecycle.getPhase(name).getState(), name.toString());
    }
    MemoryData memory = request.getMemoryData();
    assertNotNull(memory.getBeforeProcAfterGC());
    assertNotNull(memory.getAfterProcBeforeGC());
    assertNotNull(memory.getAfterProcAfterGC());
    int jsfCallbacks = 0;
    for (Stopwatch sw : request.getStopwatches())
    {
      jsfCallbacks += sw.getDescription().startsWith("TracePhaseListener.handleJSFPhase()") ? 1 : 0;
    }
    // Twelve matches two stopwatches for each of the six phases checked above.
    assertEquals(12, jsfCallbacks);
  }

  @Test
  void adfPagePhasesAreTimedWithRepeatsInTheSecondSlot()
  {
    AppsTraceSession session = ExampleLauncher.openSession("adf", null);
    session.getConfig().set(11, true);
    Browser browser = new Browser("adf");
    Response initial = browser.get("/index.xhtml");
    LifecycleData first = session.getRequestWithECID(initial.ecid, false).getLifecycleData();
    assertEquals(STATE.FULLY_EXECUTED, first.getPhase(PhaseName.INITIALIZE_CONTEXT).getState());
    assertEquals(STATE.FULLY_EXECUTED, first.getPhase(PhaseName.PREPARE_MODEL).getState());
    // On the first GET the second INITIALIZE_CONTEXT slot has neither snapshot set, so it reads
    // NOT_EXECUTED.
    assertEquals(STATE.NOT_EXECUTED, first.getPhase(PhaseName.INITIALIZE_CONTEXT_DUEX).getState());
    assertEquals(STATE.FULLY_EXECUTED, first.getPhase(PhaseName.PREPARE_RENDER).getState());

    Response saved = browser.save("Alice", Collections.emptyMap());
    LifecycleData lifecycle = session.getRequestWithECID(saved.ecid, false).getLifecycleData();
    // On the postback, repeats of INITIALIZE_CONTEXT and PREPARE_MODEL are expected in their DUEX
    // slots, so those slots must be fully executed too.
    for (PhaseName name : new PhaseName[] {PhaseName.INITIALIZE_CONTEXT, PhaseName.PREPARE_MODEL,
        PhaseName.VALIDATE_MODEL_UPDATES, PhaseName.METADATA_COMMIT, PhaseName.INITIALIZE_CONTEXT_DUEX,
        PhaseName.PREPARE_MODEL_DUEX, PhaseName.PREPARE_RENDER})
    {
      assertEquals(STATE.FULLY_EXECUTED, lifecycle.getPhase(name).getState(), name.toString());
    }
    // Once the request is over, the current phase is left at RENDER_RESPONSE.
    assertEquals(PhaseName.RENDER_RESPONSE, lifecycle.getCurrentPhase().getName());
    String debug = session.dbg().getLines().toString();
    // Phases without a slot of their own, here apply input values and process component events,
    // are expected as debug lines that name their ids.
    assertTrue(debug.contains("Abormal phase executed: " + ADFLifecycle.APPLY_INPUT_VALUES_ID), debug);
    assertTrue(debug.contains("Abormal phase executed: " + ADFLifecycle.PROCESS_COMPONENT_EVENTS_ID), debug);
  }
}
