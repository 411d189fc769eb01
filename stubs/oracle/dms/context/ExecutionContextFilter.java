/* Stand-in for the server's DMS execution-context filter (Oracle DMS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dms.context;

import java.io.IOException;
import java.util.UUID;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExecutionContextFilter implements Filter {
    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        ExecutionContext ctx = new ExecutionContext(UUID.randomUUID().toString());
        if (request instanceof HttpServletRequest) {
            String traceId = ((HttpServletRequest) request).getHeader("ODL_TRACE_ID");
            if (traceId != null) {
                ctx.setValue("ODL_TRACE_ID", traceId);
            }
        }
        if (response instanceof HttpServletResponse) {
            ((HttpServletResponse) response).setHeader("ECID", ctx.getECID());
        }
        ExecutionContext.bind(ctx);
        try {
            chain.doFilter(request, response);
        } finally {
            ExecutionContext.bind(null);
        }
    }

    @Override
    public void destroy() {
    }
}
