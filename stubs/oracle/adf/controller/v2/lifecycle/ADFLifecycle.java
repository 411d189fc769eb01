/* Stand-in for the ADF page lifecycle and its listener registry (Oracle ADF Controller), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.controller.v2.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ADFLifecycle {
    public static final int INIT_CONTEXT_ID = 0;
    public static final int PREPARE_MODEL_ID = 1;
    public static final int APPLY_INPUT_VALUES_ID = 2;
    public static final int VALIDATE_INPUT_VALUES_ID = 3;
    public static final int PROCESS_UPDATE_MODEL_ID = 4;
    public static final int VALIDATE_MODEL_UPDATES_ID = 5;
    public static final int PROCESS_COMPONENT_EVENTS_ID = 6;
    public static final int METADATA_COMMIT_ID = 7;
    public static final int PREPARE_RENDER_ID = 8;

    private static final String[] PHASE_NAMES = {
        "INIT_CONTEXT_ID", "PREPARE_MODEL_ID", "APPLY_INPUT_VALUES_ID", "VALIDATE_INPUT_VALUES_ID",
        "PROCESS_UPDATE_MODEL_ID", "VALIDATE_MODEL_UPDATES_ID", "PROCESS_COMPONENT_EVENTS_ID",
        "METADATA_COMMIT_ID", "PREPARE_RENDER_ID"
    };

    private static final ADFLifecycle INSTANCE = new ADFLifecycle();

    private final List<String> keys = new ArrayList<>();
    private final List<PagePhaseListener> listeners = new ArrayList<>();

    public static ADFLifecycle getInstance() {
        return INSTANCE;
    }

    public static String getPhaseName(int id) {
        return id >= 0 && id < PHASE_NAMES.length ? PHASE_NAMES[id] : "UNKNOWN_PHASE_" + id;
    }

    public synchronized PagePhaseListener getPagePhaseListener(String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : listeners.get(index);
    }

    public synchronized void addPagePhaseListener(PagePhaseListener listener, String key,
            String beforeKey, String afterKey) {
        int existing = keys.indexOf(key);
        if (existing >= 0) {
            keys.remove(existing);
            listeners.remove(existing);
        }
        int index = keys.size();
        if (beforeKey != null && keys.contains(beforeKey)) {
            index = keys.indexOf(beforeKey);
        } else if (afterKey != null && keys.contains(afterKey)) {
            index = keys.indexOf(afterKey) + 1;
        }
        keys.add(index, key);
        listeners.add(index, listener);
    }

    public synchronized void removePagePhaseListener(String key) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.remove(index);
            listeners.remove(index);
        }
    }

    public void firePhase(int phaseId) {
        List<PagePhaseListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        PagePhaseEvent event = new PagePhaseEvent(phaseId);
        // In this stub each listener's beforePhase and afterPhase calls run back to back with no
        // phase work between them, unlike ADF, where they bracket the processing of the phase.
        for (PagePhaseListener listener : snapshot) {
            listener.beforePhase(event);
        }
        for (PagePhaseListener listener : snapshot) {
            listener.afterPhase(event);
        }
    }
}
