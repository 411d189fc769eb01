/*
 * Starts the example web application on embedded Tomcat at 127.0.0.1 with MyFaces, opens a trace
 * session and, through TracePrinter, prints the trace of every traced request. Settings (system
 * properties): appstrace.example.port (default 8080) and appstrace.example.traceId (default
 * EXAMPLE), the value that a request sends in its ODL_TRACE_ID header to be traced. The realm holds
 * one user, appstrace.example.user (default alice) with appstrace.example.password (default
 * alice-secret), who signs in to the pages under /secure; that user's requests are traced too.
 */
package example;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;

public final class ExampleLauncher
{
  /** Session flags the example turns on: ADF BC, scopes, component tree, log capture, class loading. */
  public static final int[] TRACE_FLAGS = {1, 2, 3, 5, 13};

  private ExampleLauncher()
  {
  }

  public static void main(String[] args) throws Exception
  {
    int port = Integer.getInteger("appstrace.example.port", 8080);
    String traceId = System.getProperty("appstrace.example.traceId", "EXAMPLE");
    System.setProperty("appstrace.example.print", "true");
    openSession(traceId, null);
    AppsTraceRepository.getConfig().set(2, true);
    openSession(null, System.getProperty("appstrace.example.user", "alice"));
    Tomcat tomcat = start(port);
    System.out.println("Example serving http://127.0.0.1:" + port + "/index.xhtml; trace id: " + traceId);
    tomcat.getServer().await();
  }

  /** Opens a trace session with flag 0 and the trace flags on. */
  public static AppsTraceSession openSession(String traceId, String userId)
  {
    AppsTraceSession session = AppsTraceRepository.openSession(traceId, userId);
    for (int flag : TRACE_FLAGS)
    {
      session.getConfig().set(flag, true);
    }
    return session;
  }

  /** Starts Tomcat on 127.0.0.1 (port 0 picks a free one) with the example web application. */
  public static Tomcat start(int port) throws LifecycleException
  {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setHostname("127.0.0.1");
    tomcat.setPort(port);
    tomcat.getConnector().setProperty("address", "127.0.0.1");
    tomcat.setAddDefaultWebXmlToWebapp(false);
    Context context = tomcat.addWebapp("", new File("example/web").getAbsolutePath());
    // Under a launcher with its own class loader (mvn exec:java) the web application must see its classes.
    context.setParentClassLoader(ExampleLauncher.class.getClassLoader());
    Tomcat.addDefaultMimeTypeMappings(context);
    String user = System.getProperty("appstrace.example.user", "alice");
    tomcat.addUser(user, System.getProperty("appstrace.example.password", "alice-secret"));
    tomcat.addRole(user, "user");
    tomcat.start();
    return tomcat;
  }
}
