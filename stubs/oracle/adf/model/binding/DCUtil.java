/* Stand-in for the ADF Model binding lookup helper (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model.binding;

import javax.servlet.http.HttpServletRequest;

public final class DCUtil {
    private DCUtil() {
    }

    public static DCBindingContainer getBindingContainer(HttpServletRequest request) {
        Object bindings = request.getAttribute("bindings");
        return bindings instanceof DCBindingContainer ? (DCBindingContainer) bindings : null;
    }
}
