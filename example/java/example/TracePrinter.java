/*
 * Prints, after each request that a trace session collected, that request's trace, when the
 * system property appstrace.example.print is true (the launcher sets it).
 */
package example;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.dms.context.ExecutionContext;

public class TracePrinter implements Filter
{
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
  throws IOException, ServletException
  {
    chain.doFilter(request, response);
    ExecutionContext ec = ExecutionContext.get();
    if (!Boolean.getBoolean("appstrace.example.print") || ec == null)
    {
      return;
    }
    AppsTraceSession session = AppsTraceRepository.getSessionWithECID(ec.getECID());
    if (session != null)
    {
      System.out.println("==== Trace of request " + ec.getECID() + " (session " + session.getID() + ")");
      System.out.println(session.getRequestWithECID(ec.getECID(), false));
    }
  }
}
