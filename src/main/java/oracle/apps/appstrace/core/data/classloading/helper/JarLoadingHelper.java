/*
 * Records on the current request where a class or a resource was loaded from. The current request
 * is the session's request for the ECID of the thread's DMS execution context; without a context
 * or such a request nothing is recorded. Resources are resolved through the class's own loader
 * (the system loader for bootstrap classes); classes report their code source location.
 */
package oracle.apps.appstrace.core.data.classloading.helper;

import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.dms.context.ExecutionContext;

/**
 * Static class loading recorder.
 */
public final class JarLoadingHelper
{
  private JarLoadingHelper()
  {
  }

  /**
   * Adds "Resource: [name] Loaded from: [url]" to the current request, or "Loaded from: [Not
   * found]" when cls's class loader cannot find the resource.
   */
  public static void recordClassLoadingInfo(AppsTraceSession session, Class<?> cls, String resourceName)
  {
    RequestData request = getCurrentRequest(session);
    if ( request == null )
    {
      return;
    }
    ClassLoader loader = cls.getClassLoader();
    if ( loader == null )
    {
      loader = ClassLoader.getSystemClassLoader();
    }
    URL url = loader.getResource(resourceName);
    request.addClassLoadingInfo("Resource: [" + resourceName + "] Loaded from: [" + 
      (url != null ? url.toString() : "Not found") + "]");
  }

  /**
   * Adds "Class: [name] Loaded from: [location]" to the current request, the location being the
   * class's code source, or "Unknown" when it has none (e.g. JDK classes).
   */
  public static void recordClassLoadingInfo(AppsTraceSession session, Class<?> cls)
  {
    RequestData request = getCurrentRequest(session);
    if ( request == null )
    {
      return;
    }
    String location = "Unknown";
    ProtectionDomain pd = cls.getProtectionDomain();
    CodeSource cs = (pd != null) ? pd.getCodeSource() : null;
    if ( cs != null && cs.getLocation() != null )
    {
      location = cs.getLocation().toString();
    }
    request.addClassLoadingInfo("Class: [" + cls.getName() + "] Loaded from: [" + location + "]");
  }

  /**
   * The session's existing request for the current ECID, or null.
   */
  private static RequestData getCurrentRequest(AppsTraceSession session)
  {
    ExecutionContext ec = ExecutionContext.get();
    if ( ec == null )
    {
      return null;
    }
    return session.getRequestWithECID(ec.getECID(), false);
  }
}
