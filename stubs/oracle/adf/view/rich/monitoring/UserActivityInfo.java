/* Stand-in for the ADF Faces client user-activity record (Oracle ADF Faces monitoring), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.view.rich.monitoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserActivityInfo {
    private final Map<String, Object> map;

    public UserActivityInfo(Map<String, Object> map) {
        this.map = map;
    }

    public String getContextId() {
        return string(map, "_contextId");
    }

    public String getClientStartTime() {
        return string(map, "_clientStartTime");
    }

    public String getClientEndTime() {
        return string(map, "_clientEndTime");
    }

    public String getParentContextId() {
        return string(map, "_parentContextId");
    }

    public String getViewId() {
        return string(map, "_viewId");
    }

    public String getWindowId() {
        return string(map, "_windowId");
    }

    public List<String> getPartialTargets() {
        Object value = map.get("_partialTargets");
        if (!(value instanceof List)) {
            return null;
        }
        List<String> targets = new ArrayList<>();
        for (Object target : (List<?>) value) {
            targets.add(String.valueOf(target));
        }
        return targets;
    }

    public EventInfo getEventInfo() {
        Object value = map.get("_eventInfo");
        return value instanceof Map ? new EventInfo(asMap(value)) : null;
    }

    public List<ErrorInfo> getErrors() {
        Object value = map.get("_errors");
        if (!(value instanceof List)) {
            return Collections.emptyList();
        }
        List<ErrorInfo> errors = new ArrayList<>();
        for (Object error : (List<?>) value) {
            if (error instanceof Map) {
                errors.add(new ErrorInfo(asMap(error)));
            }
        }
        return errors;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static class EventInfo {
        private final Map<String, Object> map;

        public EventInfo(Map<String, Object> map) {
            this.map = map;
        }

        public String getComponentClientId() {
            return string(map, "componentClientId");
        }

        public String getComponentDisplayName() {
            return string(map, "componentDisplayName");
        }

        public String getComponentType() {
            return string(map, "componentType");
        }

        public String getComponentFamily() {
            return string(map, "componentFamily");
        }

        public String getRegionViewId() {
            return string(map, "regionViewId");
        }

        public String getRegionViewName() {
            return string(map, "regionViewName");
        }

        public String getType() {
            return string(map, "type");
        }
    }

    public static class ErrorInfo {
        private final Map<String, Object> map;

        public ErrorInfo(Map<String, Object> map) {
            this.map = map;
        }

        public String getTimeStamp() {
            return string(map, "timeStamp");
        }

        public String getMessage() {
            return string(map, "message");
        }
    }
}
