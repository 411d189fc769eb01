/*
 * Records per-request timing and memory data for a tracing session by listening to both the JSF
 * request lifecycle and the ADF page lifecycle. Each of the four lifecycle callbacks runs the same
 * sequence. It first runs handleDeregistrationIfRequired. It then resolves the AppsTraceSession
 * from the execution context's ODL_TRACE_ID value or, when repository config check 2 passes, from
 * the logged-in user. It stops unless that session passes check(0). The handlers then look up the
 * RequestData by ECID, stamp start and end TimeSnapshots on the matching Phase of its
 * LifecycleData, take memory snapshots at the start and end of the JSF lifecycle, and hand the
 * request to Trace.trace after Render Response. The class keeps no fields; all shared state lives
 * in RequestData, whose MemoryData and LifecycleData are locked while they are changed, and every
 * callback catches Exception so tracing failures are logged instead of reaching the lifecycle.
 */
package oracle.apps.appstrace.ui.listener;

import java.security.Principal;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseEvent;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.config.GlobalConfig;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData.PhaseName;
import oracle.apps.appstrace.core.data.lifecycle.Phase;
import oracle.apps.appstrace.core.data.lifecycle.Phase.STATE;
import oracle.apps.appstrace.core.data.memory.MemoryData;
import oracle.apps.appstrace.core.data.memory.MemorySnapshot;
import oracle.apps.appstrace.core.logging.AppsTraceLogger;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.timing.TimeSnapshot;
import oracle.apps.appstrace.core.utilities.ModelUtilities;
import oracle.apps.appstrace.ui.trace.Trace;
import oracle.apps.appstrace.ui.trace.TraceADFBC;
import oracle.apps.appstrace.ui.utilities.Registry;
import oracle.dms.context.ExecutionContext;

// This class implements both the JSF's and ADF's phase listeners.
public final class TracePhaseListener implements PhaseListener, PagePhaseListener {

	/**
	 * JSF calls this before every phase, because getPhaseId returns ANY_PHASE. The deregistration
	 * check runs before the null-event and session tests, so it happens on every call, even those
	 * that trace nothing.
	 */
	public void beforePhase(PhaseEvent event) {
		try {

			handleDeregistrationIfRequired();

			if (event == null) {
				return;
			}
			AppsTraceSession appsTraceSession = getAppsTraceSession();
			if (appsTraceSession == null) {
				return;
			}

			// A session that fails check(0) is skipped entirely. The same check on the repository
			// config decides whether an error also goes to the repository debug log in the catch
			// below.
			if (!appsTraceSession.getConfig().check(0)) {
				return;
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {
				AppsTraceLogger.log(this.getClass().getName(), "beforePhase", "beforePhase->handleJSFPhase:Start: TraceID: " + appsTraceSession.getID(), Level.FINEST);
			}

			handleJSFPhase(event, true, appsTraceSession);
		} catch (Exception e) {
			if (AppsTraceRepository.getConfig().check(0)) {
				AppsTraceRepository.dbg().err(this.getClass().getSimpleName() + ".beforePhase() [JSF]", "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
			}
			AppsTraceLogger.log(this.getClass().getName(), "beforePhase", "beforePhase: Exception while in beforePhase.", e, Level.SEVERE);
		}
	}

	/**
	 * Counterpart of the JSF beforePhase; it passes false so handleJSFPhase records end times and
	 * runs the after-phase work.
	 */
	public void afterPhase(PhaseEvent event) {
		try {
			handleDeregistrationIfRequired();

			if (event == null) {
				return;
			}
			AppsTraceSession appsTraceSession = getAppsTraceSession();
			if (appsTraceSession == null) {
				return;
			}
			if (!appsTraceSession.getConfig().check(0)) {
				return;
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {
				AppsTraceLogger.log(this.getClass().getName(), "afterPhase", "afterPhase->handleJSFPhase:Start: TraceID: " + appsTraceSession.getID(), Level.FINEST);
			}

			handleJSFPhase(event, false, appsTraceSession);
		} catch (Exception e) {
			if (AppsTraceRepository.getConfig().check(0)) {
				AppsTraceRepository.dbg().err(this.getClass().getSimpleName() + ".afterPhase() [JSF]", "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
			}
			AppsTraceLogger.log(this.getClass().getName(), "afterPhase", "afterPhase: Exception while in afterPhase.", e,
					Level.SEVERE);
		}
	}

	/**
	 * ADF page-phase callback with the same guards as the JSF ones. The event carries an int phase
	 * id, which handleADFPhase maps onto the ADF-specific phases.
	 */
	public void beforePhase(PagePhaseEvent event) {
		try {

			handleDeregistrationIfRequired();

			if (event == null) {
				return;
			}
			AppsTraceSession appsTraceSession = getAppsTraceSession();
			if (appsTraceSession == null) {
				return;
			}
			if (!appsTraceSession.getConfig().check(0)) {
				return;
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {
				AppsTraceLogger.log(this.getClass().getName(), "beforePhase", "beforePhase->handleADFPhase:Start: TraceID: " + appsTraceSession.getID(), Level.FINEST);
			}
			handleADFPhase(event, true, appsTraceSession);
		} catch (Exception e) {
			if (AppsTraceRepository.getConfig().check(0)) {
				AppsTraceRepository.dbg().err(this.getClass().getSimpleName() + ".beforePhase() [ADF]", "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
			}
			AppsTraceLogger.log(this.getClass().getName(), "beforePhase", "beforePhase: Exception while in beforePhase.", e, Level.SEVERE);
		}
	}

	/**
	 * Ends ADF phases. For PREPARE_RENDER, this after call also moves the request's current phase
	 * on to Render Response.
	 */
	public void afterPhase(PagePhaseEvent event) {
		try {

			handleDeregistrationIfRequired();

			if (event == null) {
				return;
			}
			AppsTraceSession appsTraceSession = getAppsTraceSession();
			if (appsTraceSession == null) {
				return;
			}
			if (!appsTraceSession.getConfig().check(0)) {
				return;
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {
				AppsTraceLogger.log(this.getClass().getName(), "afterPhase", "afterPhase->handleADFPhase:Start: TraceID: " + appsTraceSession.getID(), Level.FINEST);
			}
			handleADFPhase(event, false, appsTraceSession);
		} catch (Exception e) {
			if (AppsTraceRepository.getConfig().check(0)) {
				AppsTraceRepository.dbg().err(this.getClass().getSimpleName() + ".afterPhase() [ADF]", "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
			}
			AppsTraceLogger.log(this.getClass().getName(), "afterPhase", "afterPhase: Exception while in afterPhase.", e, Level.SEVERE);
		}
	}

	/**
	 * Maps a JSF PhaseId onto the request's LifecycleData and does the work tied to particular
	 * phases: a memory snapshot before Restore View, an ADFBC trace after Restore View, and
	 * closing memory snapshots plus the full request trace after Render Response. A stopwatch
	 * spans all of this work and is added to the request, so the cost of each call is kept with
	 * that request.
	 */
	private void handleJSFPhase(PhaseEvent event, boolean beforePhase, AppsTraceSession traceSession) {

		// Taken before any tracing work; used as the end time of the phase.
		TimeSnapshot timeSnapshot = new TimeSnapshot();
		try {
			Stopwatch stopwatch = new Stopwatch();
			stopwatch.start();
			// A null request, caused by a missing execution context or ECID or by the session
			// having no entry for it, ends the call. Nothing is timed or recorded for this phase.
			RequestData request = getRequest(traceSession);
			if (request == null) {
				if (traceSession.getConfig().check(11)) {
					traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "Could not find request");
				}

				if (AppsTraceLogger.isEnabled(Level.FINE)) {

					AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "handleJSFPhase: Could not find request for TraceID: " + traceSession.getID(), Level.FINE);
				}

				return;
			}
			PhaseId phaseId = event.getPhaseId();
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "Phase ID: [" + phaseId.toString() + "]");
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {

				AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "handleJSFPhase: Phase ID: " + phaseId.toString(), Level.FINEST);
			}
			// Only before Restore View, the first JSF phase, is the start-of-request memory
			// snapshot taken. MemoryData is locked so that concurrent updates to the same
			// request's memory data are not interleaved.
			if (phaseId == PhaseId.RESTORE_VIEW && beforePhase) {
				MemoryData md = request.getMemoryData();
				synchronized (md) {
					md.setBeforeProcAfterGC(new MemorySnapshot());
				}

			}

			// Locking LifecycleData keeps the current phase and its time snapshots consistent with
			// other updates to the same request, including those made by handleADFPhase, which
			// locks the same object.
			LifecycleData lifecycleData = request.getLifecycleData();
			synchronized (lifecycleData) {
				Phase phase = null;
				// PhaseId values are compared by identity. Any id not listed here, such as
				// ANY_PHASE, leaves phase null, so no time is recorded.
				if (phaseId == PhaseId.RESTORE_VIEW) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.RESTORE_VIEW);
				} else if (phaseId == PhaseId.APPLY_REQUEST_VALUES) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.APPLY_REQUEST_VALUES);
				} else if (phaseId == PhaseId.PROCESS_VALIDATIONS) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.PROCESS_VALIDATIONS);
				} else if (phaseId == PhaseId.UPDATE_MODEL_VALUES) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.UPDATE_MODEL_VALUES);
				} else if (phaseId == PhaseId.INVOKE_APPLICATION) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.INVOKE_APPLICATION);
				} else if (phaseId == PhaseId.RENDER_RESPONSE) {
					phase = lifecycleData.getPhase(LifecycleData.PhaseName.RENDER_RESPONSE);
				}
				// Record the start or end time of the matching phase
				if (phase != null) {
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "Current phase: [" + phase + "]");
					}
					// A before event takes a fresh start snapshot here, after the request lookup,
					// and makes this phase current. An after event reuses the snapshot taken on
					// entry.
					if (beforePhase) {
						lifecycleData.setCurrentPhase(phase);
						phase.setStartTimeSnapshot(new TimeSnapshot());
					} else {
						phase.setEndTimeSnapshot(timeSnapshot);
					}
				}
			}

			if (phaseId == PhaseId.RESTORE_VIEW) {
				// Trace the ADFBC layer once, after Restore View and before
				// Apply Request Values.
				if (!beforePhase && traceSession.getConfig().check(1)) {
					// The ADFBC layer is traced only while the before-Apply-Request-Values tree
					// lists one entry or none. Once tracing has added nodes beyond that, a later
					// Restore View in the same request finds a larger list and skips the trace.
					if (request.getADFBCBeforeApplyRequestValuesData().getBCTreeRoot().getTreeAsList().size() <= 1) {
						if (traceSession.getConfig().check(11)) {
							traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()",
									"Tracing the ADFBC layer before the Apply Request Values phase.");
						}
						if (AppsTraceLogger.isEnabled(Level.FINER)) {
							AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "Tracing ADFBC Layer before the Apply Request Values Phase. TRACEID: " + traceSession.getID(), Level.FINER);
						}
						// traceModel returns the application modules that traceBusinessComponents then
						// uses to fill the before-Apply-Request-Values data. The two calls must
						// stay in this order because the second consumes the first's result.
						ArrayList applicationModules = TraceADFBC.traceModel(traceSession, true);
						TraceADFBC.traceBusinessComponents(traceSession, request.getADFBCBeforeApplyRequestValuesData(),applicationModules);
					}
				}
			}

			// After Render Response, the last JSF phase, both closing memory snapshots are stored
			// before Trace.trace runs on the request.
			if (phaseId == PhaseId.RENDER_RESPONSE && !beforePhase) {
				MemoryData md = request.getMemoryData();
				synchronized (md) {
					md.setAfterProcBeforeGC(new MemorySnapshot());
					md.setAfterProcAfterGC(new MemorySnapshot());
				}
				if (traceSession.getConfig().check(11)) {
					traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()",
							"In the Render Response phase.  Tracing current request.");
				}
				if (AppsTraceLogger.isEnabled(Level.FINER)) {
					AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "In the Render Response phase.  Tracing TRACEID: " + traceSession.getID(), Level.FINEST);
				}
				
				
				// Trace.trace runs inside the stopwatch, so its cost is part of this call's
				// stopwatch entry.
				Trace.trace(traceSession, request);
				if (traceSession.getConfig().check(11)) {
					traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "In the Render Response phase.  Tracing complete.");
				}
				if (AppsTraceLogger.isEnabled(Level.FINER)) {
					AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "In the Render Response phase. Tracing Complete for TRACEID: " + traceSession.getID(), Level.FINEST);
				}
			}

			// The description names the JSF phase and whether this was the before or after event,
			// for example ending in "[After Phase]".
			stopwatch.stop();
			stopwatch.setDescription(this.getClass().getSimpleName() + ".handleJSFPhase() [" + phaseId + "] ["
					+ (beforePhase ? "Before Phase" : "After Phase") + "]");
			// The stopwatch is added to the session debug data only when check(11) passes. It is
			// always added to the request.
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().addStopwatch(stopwatch);
			}
			request.addStopwatch(stopwatch);
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "Stopwatch: [" + stopwatch + "]");
			}
		} catch (Exception e) {
			// Exceptions are reported here and never rethrown. The "End" log lines below still run
			// after a failure.
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().err(this.getClass().getSimpleName() + ".handleJSFPhase()", ModelUtilities.convertThrowableToString(e));
			}
			if (AppsTraceLogger.isEnabled(Level.SEVERE)) {
				AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "Exception while tracing: " + traceSession.getID(), e, Level.SEVERE);
			}
		}

		if (traceSession.getConfig().check(11)) {
			traceSession.dbg().log(this.getClass().getSimpleName() + ".handleJSFPhase()", "End");
		}
		if (AppsTraceLogger.isEnabled(Level.FINEST)) {
			AppsTraceLogger.log(this.getClass().getName(), "handleJSFPhase", "handleJSFPhase:END : TRACEID " + traceSession.getID(), Level.FINEST);
		}
	}

	/**
	 * Maps an ADF page phase id onto the request's LifecycleData and stamps start or end times,
	 * like handleJSFPhase, but takes no memory snapshots and makes no trace calls. Initialize
	 * Context and Prepare Model ids choose between two Phase slots depending on the states of
	 * later phases. The input-value, update-model and component-event ids are only logged and
	 * record no timing.
	 */
	private void handleADFPhase(PagePhaseEvent event, boolean beforePhase, AppsTraceSession traceSession) {

		// Taken before any tracing work; used as the end time of the phase.
		TimeSnapshot timeSnapshot = new TimeSnapshot();
		try {
			Stopwatch stopwatch = new Stopwatch();
			stopwatch.start();
			RequestData request = getRequest(traceSession);
			if (request == null) {
				if (traceSession.getConfig().check(11)) {
					traceSession.dbg().log(this.getClass().getSimpleName() + ".handleADFPhase()", "Could not find request");
				}

				if (AppsTraceLogger.isEnabled(Level.FINE)) {
					AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "handleADFPhase: Could not find request for TraceID: " + traceSession.getID(), Level.FINE);
				}
				return;
			}
			// ADF phase ids are plain ints compared with ADFLifecycle constants using ==. An id
			// that matches none of them leaves phase null.
			int phaseId = event.getPhaseId();
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().log(this.getClass().getSimpleName() + ".handleADFPhase()", "Phase ID: [" + event.getDebugValue() + " " + phaseId + "]");
			}
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {

				AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "handleADFPhase: Phase ID: " + phaseId, Level.FINEST);
			}
			LifecycleData lifecycleData = request.getLifecycleData();
			synchronized (lifecycleData) {
				Phase phase = null;
				// A phase that runs again after a later phase has fully
				// executed is recorded in its second-pass slot.
				if (phaseId == ADFLifecycle.INIT_CONTEXT_ID) {
					// The first slot is used only while none of the phases listed here is
					// FULLY_EXECUTED. For example, if APPLY_REQUEST_VALUES is already
					// FULLY_EXECUTED when INIT_CONTEXT_ID arrives, the test is false, and both the
					// before and after events go to INITIALIZE_CONTEXT_DUEX. INITIALIZE_CONTEXT is
					// itself in the list, so once it is fully executed, a repeat also uses the
					// second slot.
					if (lifecycleData.getPhase(PhaseName.INITIALIZE_CONTEXT).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.PREPARE_MODEL).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.APPLY_REQUEST_VALUES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.PROCESS_VALIDATIONS).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.UPDATE_MODEL_VALUES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.VALIDATE_MODEL_UPDATES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.INVOKE_APPLICATION).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.METADATA_COMMIT).getState() != STATE.FULLY_EXECUTED) {
						phase = lifecycleData.getPhase(PhaseName.INITIALIZE_CONTEXT);
					} else {

						phase = lifecycleData.getPhase(PhaseName.INITIALIZE_CONTEXT_DUEX);
					}
				} else if (phaseId == ADFLifecycle.PREPARE_MODEL_ID) {
					// Same rule as for Initialize Context, except INITIALIZE_CONTEXT is not in
					// this list. A completed Initialize Context therefore does not push Prepare
					// Model into its second slot.
					if (lifecycleData.getPhase(PhaseName.PREPARE_MODEL).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.APPLY_REQUEST_VALUES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.PROCESS_VALIDATIONS).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.UPDATE_MODEL_VALUES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.VALIDATE_MODEL_UPDATES).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.INVOKE_APPLICATION).getState() != STATE.FULLY_EXECUTED
							&& lifecycleData.getPhase(PhaseName.METADATA_COMMIT).getState() != STATE.FULLY_EXECUTED) {
						phase = lifecycleData.getPhase(PhaseName.PREPARE_MODEL);
					} else {

						phase = lifecycleData.getPhase(PhaseName.PREPARE_MODEL_DUEX);
					}

				} else if (phaseId == ADFLifecycle.APPLY_INPUT_VALUES_ID) {
					// Unexpected phase: only logged
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().err(this.getClass().getSimpleName() + ".handleADFPhase()", "Abormal phase executed: " + phaseId);
					}
					if (AppsTraceLogger.isEnabled(Level.FINE)) {
						AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "Abormal phase executed: Phase ID: APPLY_INPUT_VALUES_ID  TRACEID: " + traceSession.getID(), Level.FINE);
					}
				} else if (phaseId == ADFLifecycle.VALIDATE_INPUT_VALUES_ID) {
					// Unexpected phase: only logged
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().err(this.getClass().getSimpleName() + ".handleADFPhase()", "Abormal phase executed: " + phaseId);
					}
					if (AppsTraceLogger.isEnabled(Level.FINE)) {
						AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "Abormal phase executed: Phase ID: VALIDATE_INPUT_VALUES_ID  TRACEID: " + traceSession.getID(), Level.FINE);
					}
				} else if (phaseId == ADFLifecycle.PROCESS_UPDATE_MODEL_ID) {
					// Unexpected phase: only logged
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().err(this.getClass().getSimpleName() + ".handleADFPhase()", "Abormal phase executed: " + phaseId);
					}
					if (AppsTraceLogger.isEnabled(Level.FINE)) {
						AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "Abormal phase executed: Phase ID: PROCESS_UPDATE_MODEL_ID  TRACEID: " + traceSession.getID(), Level.FINE);
					}
				} else if (phaseId == ADFLifecycle.VALIDATE_MODEL_UPDATES_ID) {
					// Validate Model Updates and Metadata Commit each have a single slot, so a
					// repeat of either records into the same Phase again.
					phase = lifecycleData.getPhase(PhaseName.VALIDATE_MODEL_UPDATES);
				} else if (phaseId == ADFLifecycle.PROCESS_COMPONENT_EVENTS_ID) {
					// Unexpected phase: only logged
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().err(this.getClass().getSimpleName() + ".handleADFPhase()", "Abormal phase executed: " + phaseId);
					}
					if (AppsTraceLogger.isEnabled(Level.FINE)) {
						AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "Abormal phase executed: Phase ID: PROCESS_COMPONENT_EVENTS_ID  TRACEID: " + traceSession.getID(), Level.FINE);
					}
				} else if (phaseId == ADFLifecycle.METADATA_COMMIT_ID) {
					phase = lifecycleData.getPhase(PhaseName.METADATA_COMMIT);
				} else if (phaseId == ADFLifecycle.PREPARE_RENDER_ID) {
					// The after event sets the current phase by name before the common block below
					// runs. That block changes the current phase only on before events, so
					// RENDER_RESPONSE stays current when this call returns.
					phase = lifecycleData.getPhase(PhaseName.PREPARE_RENDER);
					if (!beforePhase) {
						// After Prepare Render the request moves on to
						// Render Response
						lifecycleData.setCurrentPhase(PhaseName.RENDER_RESPONSE);
					}

				}

				// Record the start or end time of the matching phase
				if (phase != null) {
					if (traceSession.getConfig().check(11)) {
						traceSession.dbg().log(this.getClass().getSimpleName() + ".handleADFPhase()", "Current phase: [" + phase + "]");
					}
					if (beforePhase) {
						lifecycleData.setCurrentPhase(phase);
						phase.setStartTimeSnapshot(new TimeSnapshot());
					} else {
						phase.setEndTimeSnapshot(timeSnapshot);
					}
				}
			}

			// The description uses the event's debug value rather than the int id, matching what
			// the check(11) log above prints.
			stopwatch.stop();
			stopwatch.setDescription(this.getClass().getSimpleName() + ".handleADFPhase() [" + event.getDebugValue() + "] [" + (beforePhase ? "Before Phase" : "After Phase") + "]");
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().addStopwatch(stopwatch);
			}
			request.addStopwatch(stopwatch);
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().log(this.getClass().getSimpleName() + ".handleADFPhase()", "Stopwatch: [" + stopwatch + "]");
			}
		} catch (Exception e) {
			// As in handleJSFPhase, exceptions end here and the "End" lines below still run.
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().err(this.getClass().getSimpleName() + ".handleADFPhase()", ModelUtilities.convertThrowableToString(e));
			}
			AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "handleADFPhase: Exception while in handleADFPhase.", e, Level.SEVERE);
		}

		if (traceSession.getConfig().check(11)) {
			traceSession.dbg().log(this.getClass().getSimpleName() + ".handleADFPhase()", "End");
		}
		if (AppsTraceLogger.isEnabled(Level.FINEST)) {
			AppsTraceLogger.log(this.getClass().getName(), "handleADFPhase", "handleADFPhase:End : TRACEID: " + traceSession.getID(), Level.FINEST);
		}
	}

	/**
	 * Get the RequestData object for this phase request.
	 * 
	 * @return reqData The RequestData object for this page request.
	 **/
	private RequestData getRequest(AppsTraceSession traceSession) throws Exception {
		// Retrieve the request based on the Execution Context.
		// Exceptions from the context or session lookup are not caught here. They reach the
		// calling handler's catch, which logs them.
		ExecutionContext ectx = ExecutionContext.get();

		// If the Execution Context is null, then we cannot
		// get the request.
		if (ectx == null) {
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().err(this.getClass().getSimpleName() + ".getRequest()", "Execution Context is null");
			}
			if (AppsTraceLogger.isEnabled(Level.FINE)) {
				AppsTraceLogger.log(this.getClass().getName(), "getRequest", "Execution Context is null. TRACEID: " + traceSession.getID(), Level.FINE);
			}
			return null;
		}

		// If the ECID has not been set, then we cannot
		// retrieve the request.
		String ecidStr = ectx.getECID();
		if (ecidStr == null) {
			if (traceSession.getConfig().check(11)) {
				traceSession.dbg().err(this.getClass().getSimpleName() + ".getRequest()", "ECID is null");
			}
			if (AppsTraceLogger.isEnabled(Level.FINE)) {
				AppsTraceLogger.log(this.getClass().getName(), "getRequest", "ECID is null. TRACEID: " + traceSession.getID(), Level.FINE);
			}
			return null;
		}
		if (traceSession.getConfig().check(11)) {
			traceSession.dbg().log(this.getClass().getSimpleName() + ".getRequest()", "Request ECID: [" + ecidStr + "]");
		}
		// Look up the request data in the AppsTraceSession by ECID. The result can still be null
		// when the session holds nothing for this ECID. Callers treat null as "nothing to trace".
		return traceSession.getRequestWithECID(ecidStr, true);
	}

	/**
	 * Get the AppsTraceSession for the current trace ID or user.
	 * 
	 * @return The matching AppsTraceSession, or null.
	 **/
	private AppsTraceSession getAppsTraceSession() {
		// A non-blank ODL_TRACE_ID in the execution context takes priority. The user-based lookup
		// is tried only when no such id is present and repository config check 2 passes.
		ExecutionContext ectx = ExecutionContext.get();
		if (ectx != null) {
			String traceId = ectx.getValue("ODL_TRACE_ID");
			if (!this.isEmpty(traceId)) {
				// If this lookup returns null, the method returns null and does not fall back to
				// the user id.
				return AppsTraceRepository.getSessionForTraceId(traceId);
			}
		}

		// grab the data from userId
		if (AppsTraceRepository.getConfig().check(2)) {
			// getCurrentUserId returns an empty string when no user is known, and this test also
			// covers a null principal name.
			String userId = getCurrentUserId();
			if (userId == null || userId.trim().equals("")) {
				return null;
			} else {
				return AppsTraceRepository.getSessionForUserId(userId);
			}
		}

		return null;

	}

	/**
	 * Reads the user principal name from the current FacesContext. A missing FacesContext,
	 * ExternalContext or principal each yields an empty string rather than null.
	 */
	private String getCurrentUserId() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null) {
			return "";
		}
		ExternalContext ec = fc.getExternalContext();
		if (ec == null) {
			return "";
		}
		Principal p = ec.getUserPrincipal();
		if (p == null) {
			return "";
		} else {
			return p.getName();
		}
	}

	/**
	 * Removes all hooks through Registry once the repository reports no enabled session, so the
	 * hooks are dropped on the first lifecycle callback after the last session is disabled.
	 * Failures are logged, and the calling callback continues.
	 */
	private void handleDeregistrationIfRequired() {
		try {
			AppsTraceLogger.log(this.getClass().getName(), "handleDeregistrationIfRequired", "checking if there are currently any enabled sessions", Level.FINEST);
			if (!AppsTraceRepository.anySessionsEnabled()) {
				AppsTraceLogger.log(this.getClass().getName(), "handleDeregistrationIfRequired", "handleDeregistrationIfRequired: UnRegistering all hooks", Level.FINE);
				Registry.unregisterAllHooks();
				AppsTraceLogger.log(this.getClass().getName(), "handleDeregistrationIfRequired", "handleDeregistrationIfRequired: All Hooks have been registered successfully", Level.FINE);

			} else {
				AppsTraceLogger.log(this.getClass().getName(), "handleDeregistrationIfRequired", "There are some enabled sessions.. No deregistration required", Level.FINEST);
			}

		} catch (Exception e) {
			AppsTraceLogger.log(this.getClass().getName(), "handleDeregistrationIfRequired", "handleDeregistrationIfRequired: Exception while trying to deregister listener.", e, Level.SEVERE);
		}
	}

	/**
	 * JSF Phase Listener Method
	 * 
	 * @return PhaseId PhaseId.ANY_PHASE Will be called for all phases.
	 **/
	public PhaseId getPhaseId() {
		// ANY_PHASE makes JSF call both JSF callbacks for every phase, so handleJSFPhase does its
		// own phase filtering.
		return PhaseId.ANY_PHASE;
	}

	/**
	 * Identifies the instance by simple class name and hash code, giving for example "Class:
	 * [TracePhaseListener] HashCode: [12345]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Class: [").append(this.getClass().getSimpleName()).append("]");
		sb.append(" HashCode: [").append(this.hashCode()).append("]");
		return sb.toString();
	}

	/**
	 * Compares the session's estimated size with the global per-session cap in megabytes. Any
	 * exception gives false.
	 */
	public boolean isMemoryCapReached(AppsTraceSession session) {

		try {
			long sizeBytes = session.getEstimatedSize();
			if (AppsTraceLogger.isEnabled(Level.FINEST)) {
				AppsTraceLogger.log(this.getClass().getName(), "isMemoryCapReached", "Estimated size of session: " + sizeBytes, Level.FINEST);
			}
			// Integer division truncates to whole megabytes. For example, 5,242,879 bytes gives 4
			// and returns false against a cap of 5, while 5,242,880 bytes gives exactly 5 and
			// returns true.
			long sizeMBytes = sizeBytes / (1024 * 1024);
			if (sizeMBytes >= GlobalConfig.getMaxMemoryperSessionInMB()) {
				// Memory cap reached...
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			AppsTraceLogger.log(this.getClass().getName(), "isMemoryCapReached", "isMemoryCapReached: Exception while trying to determine if memory cap was reached.", e, Level.SEVERE);
		}
		return false;
	}

	/**
	 * Null, empty and whitespace-only strings all count as empty. getAppsTraceSession relies on
	 * this to skip a blank trace id.
	 */
	public boolean isEmpty(String str) {
		if (str == null || str.trim().equals("")) {
			return true;
		}
		return false;
	}
}
