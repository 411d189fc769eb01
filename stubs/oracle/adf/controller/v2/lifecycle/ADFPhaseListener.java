/* Stand-in for the ADF phase listener that drives page phases from JSF phases (Oracle ADF Controller), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.controller.v2.lifecycle;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class ADFPhaseListener implements PhaseListener {
    private static final long serialVersionUID = 1L;

    @Override
    public PhaseId getPhaseId() {
        return PhaseId.ANY_PHASE;
    }

    @Override
    public void beforePhase(PhaseEvent event) {
        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE) {
            if (event.getFacesContext().isPostback()) {
                fire(ADFLifecycle.INIT_CONTEXT_ID, ADFLifecycle.PREPARE_MODEL_ID);
            }
            fire(ADFLifecycle.PREPARE_RENDER_ID);
        }
    }

    @Override
    public void afterPhase(PhaseEvent event) {
        PhaseId phase = event.getPhaseId();
        if (phase == PhaseId.RESTORE_VIEW) {
            fire(ADFLifecycle.INIT_CONTEXT_ID, ADFLifecycle.PREPARE_MODEL_ID);
        } else if (phase == PhaseId.APPLY_REQUEST_VALUES) {
            fire(ADFLifecycle.APPLY_INPUT_VALUES_ID);
        } else if (phase == PhaseId.PROCESS_VALIDATIONS) {
            fire(ADFLifecycle.VALIDATE_INPUT_VALUES_ID);
        } else if (phase == PhaseId.UPDATE_MODEL_VALUES) {
            fire(ADFLifecycle.PROCESS_UPDATE_MODEL_ID, ADFLifecycle.VALIDATE_MODEL_UPDATES_ID);
        } else if (phase == PhaseId.INVOKE_APPLICATION) {
            fire(ADFLifecycle.PROCESS_COMPONENT_EVENTS_ID, ADFLifecycle.METADATA_COMMIT_ID);
        }
    }

    private static void fire(int... phaseIds) {
        for (int phaseId : phaseIds) {
            ADFLifecycle.getInstance().firePhase(phaseId);
        }
    }
}
