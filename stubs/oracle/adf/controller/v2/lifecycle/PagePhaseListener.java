/* Stand-in for the ADF page phase listener interface (Oracle ADF Controller), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.controller.v2.lifecycle;

public interface PagePhaseListener {
    void beforePhase(PagePhaseEvent event);

    void afterPhase(PagePhaseEvent event);
}
