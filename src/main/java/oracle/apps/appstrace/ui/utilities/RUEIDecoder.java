/*
 * Decodes the user activity information sent in the request parameter
 * oracle.adf.view.rich.monitoring.UserActivityInfo. The request overload reads that parameter and
 * passes it to the string overload. The string overload unmarshals it with
 * DefaultMarshalingService and keeps the result only if it is a Map.
 * getPreviousUserActivityInfoMap then takes the nested map stored under "previous". A null
 * request, a blank parameter, a value that is not a map and a decoding exception all end in an
 * empty map, and decoding errors are logged rather than thrown.
 */
package oracle.apps.appstrace.ui.utilities;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.adfinternal.view.rich.marshal.DefaultMarshalingService;
import oracle.apps.appstrace.core.logging.AppsTraceLogger;

public class RUEIDecoder {

    public static Map<String, Object> getUserActivityInfoMap(HttpServletRequest aRequest) {
        if (aRequest == null) {
            return Collections.emptyMap();
        }
        String lRUEIParamStr = aRequest.getParameter("oracle.adf.view.rich.monitoring.UserActivityInfo");
        if (isEmpty(lRUEIParamStr)) {
            return Collections.emptyMap();
        } else {
            return getUserActivityInfoMap(lRUEIParamStr);
        }
    }

    public static Map<String, Object> getUserActivityInfoMap(String aEncodedActivityInfo) {
        if (isEmpty(aEncodedActivityInfo)) {
            return Collections.emptyMap();
        }
        try {
            Object lObj = DefaultMarshalingService.unmarshalValue(aEncodedActivityInfo);
            if (lObj instanceof Map) {
                return (Map)lObj;   
            }
        } catch (Exception aEx) {
            AppsTraceLogger.log("RUEIDecoder", "getUserActivityInfoMap", "[BENIGN. Wont Affect Apps Code]Exception while trying to decode user activity info", aEx, Level.SEVERE);
        }

        return Collections.emptyMap();
    }
    
    public static Map<String, Object> getPreviousUserActivityInfoMap(HttpServletRequest aRequest) {
        Map<String, Object> lRequestMap = getUserActivityInfoMap(aRequest);
        if (lRequestMap == null || lRequestMap.isEmpty()) {
            return lRequestMap;
        }
        
        Object lPreviousVal = lRequestMap.get("previous");
        if (lPreviousVal != null && lPreviousVal instanceof Map) {
            return (Map)lPreviousVal;
        }
        return Collections.emptyMap();
    }

    /**
     * A string made only of whitespace counts as empty, so "  " is treated like null.
     */
    public static boolean isEmpty(String aString) {
        return (aString == null || aString.trim().equals(""));
    }
}
