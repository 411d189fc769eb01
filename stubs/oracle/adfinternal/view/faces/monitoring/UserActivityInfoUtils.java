/* Stand-in for the ADF Faces user-activity decoding helper (Oracle ADF Faces internal), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adfinternal.view.faces.monitoring;

import java.io.IOException;
import java.util.Map;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import oracle.adf.view.rich.monitoring.UserActivityInfo;
import oracle.adfinternal.view.rich.marshal.DefaultMarshalingService;

public final class UserActivityInfoUtils {
    private static final String PARAMETER = "oracle.adf.view.rich.monitoring.UserActivityInfo";

    private UserActivityInfoUtils() {
    }

    @SuppressWarnings("unchecked")
    public static Object getUserActivityInfo(FacesContext fc, String key) {
        ExternalContext ec = fc.getExternalContext();
        Map<String, Object> requestMap = ec.getRequestMap();
        if (requestMap.containsKey(key)) {
            return requestMap.get(key);
        }
        String encoded = ec.getRequestParameterMap().get(PARAMETER);
        if (encoded == null || encoded.isBlank()) {
            return null;
        }
        Object decoded;
        try {
            decoded = DefaultMarshalingService.unmarshalValue(encoded);
        } catch (IOException e) {
            return null;
        }
        if (!(decoded instanceof Map)) {
            return null;
        }
        UserActivityInfo info = new UserActivityInfo((Map<String, Object>) decoded);
        requestMap.put(key, info);
        return info;
    }
}
