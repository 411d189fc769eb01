/* Stand-in for the ADF page phase event (Oracle ADF Controller), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.controller.v2.lifecycle;

public class PagePhaseEvent {
    private final int phaseId;

    public PagePhaseEvent(int phaseId) {
        this.phaseId = phaseId;
    }

    public int getPhaseId() {
        return phaseId;
    }

    public String getDebugValue() {
        return ADFLifecycle.getPhaseName(phaseId);
    }
}
