/*
 * The lifecycle phases of one request, one Phase per PhaseName created up front, covering the JSF
 * phases, the ADF page phases and the second-pass (DUEX) slots of Initialize Context and Prepare
 * Model, plus the phase the request is currently in.
 */
package oracle.apps.appstrace.core.data.lifecycle;

import java.util.EnumMap;

/**
 * Lifecycle phases of one request.
 */
public final class LifecycleData
{
  /**
   * Names of the tracked phases, in lifecycle order.
   */
  public enum PhaseName
  {
    RESTORE_VIEW,
    INITIALIZE_CONTEXT,
    PREPARE_MODEL,
    APPLY_REQUEST_VALUES,
    PROCESS_VALIDATIONS,
    UPDATE_MODEL_VALUES,
    VALIDATE_MODEL_UPDATES,
    INVOKE_APPLICATION,
    METADATA_COMMIT,
    INITIALIZE_CONTEXT_DUEX,
    PREPARE_MODEL_DUEX,
    PREPARE_RENDER,
    RENDER_RESPONSE
  }

  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final EnumMap<PhaseName, Phase> phases = new EnumMap<PhaseName, Phase>(PhaseName.class);
  private Phase currentPhase = null;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public LifecycleData()
  {
    for ( PhaseName name : PhaseName.values() )
    {
      phases.put(name, new Phase(name));
    }
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public synchronized Phase getPhase(PhaseName name)
  {
    return phases.get(name);
  }

  public synchronized void setCurrentPhase(Phase phase)
  {
    this.currentPhase = phase;
  }

  /**
   * Makes the phase with the given name current.
   */
  public synchronized void setCurrentPhase(PhaseName name)
  {
    this.currentPhase = getPhase(name);
  }

  public synchronized Phase getCurrentPhase()
  {
    return currentPhase;
  }

  /**
   * One line per phase, then the current phase.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    for ( Phase phase : phases.values() )
    {
      sb.append(phase).append("\n");
    }
    sb.append("Current phase: [").append(currentPhase != null ? currentPhase.getName() : null).append("]");
    return sb.toString();
  }
}
