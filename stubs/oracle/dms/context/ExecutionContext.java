/* Stand-in for the DMS per-thread execution context (Oracle DMS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dms.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionContext {
    private static final ThreadLocal<ExecutionContext> CURRENT = new ThreadLocal<>();

    private final String ecid;
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public ExecutionContext(String ecid) {
        this.ecid = ecid;
    }

    public static ExecutionContext get() {
        return CURRENT.get();
    }

    public static void bind(ExecutionContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public String getECID() {
        return ecid;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
