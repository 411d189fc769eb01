/*
 * Test helper: starts the example web application once per test run on 127.0.0.1 (a free port)
 * through ExampleLauncher, stops it when the JVM ends, and sends it requests over loopback as a
 * browser with its own cookies.
 */
package oracle.apps.appstrace.ui;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.FactoryFinder;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

import example.ExampleLauncher;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;

public final class ExampleServer
{
  private static final Pattern VIEW_STATE = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"");
  private static Tomcat tomcat;

  private ExampleServer()
  {
  }

  public static synchronized int port()
  {
    if (tomcat == null)
    {
      try
      {
        tomcat = ExampleLauncher.start(0);
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
      Tomcat started = tomcat;
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try
        {
          started.stop();
          started.destroy();
        }
        catch (Exception e)
        {
          // the JVM is ending
        }
      }));
    }
    return tomcat.getConnector().getLocalPort();
  }

  /** Runs the action with the web application's class loader, so JSF factories resolve. */
  public static <T> T inWebapp(Supplier<T> action)
  {
    port();
    Context context = (Context)tomcat.getHost().findChild("");
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(context.getLoader().getClassLoader());
    try
    {
      return action.get();
    }
    finally
    {
      thread.setContextClassLoader(old);
    }
  }

  /** The web application's default JSF lifecycle. */
  public static Lifecycle jsfLifecycle()
  {
    return inWebapp(() -> ((LifecycleFactory)FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY))
        .getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE));
  }

  /** Opens the page in a browser traced by the session, submits the name, and returns that submit's trace. */
  public static RequestData savedRequest(AppsTraceSession session, String name, Map<String, String> extra, String... headers)
  {
    Browser browser = new Browser(session.getID());
    browser.get("/index.xhtml");
    return session.getRequestWithECID(browser.save(name, extra, headers).ecid, false);
  }

  /** One response: status, body and the ECID that the DMS stand-in gave the request. */
  public static final class Response
  {
    public final int status;
    public final String body;
    public final String ecid;

    Response(HttpResponse<String> response)
    {
      this.status = response.statusCode();
      this.body = response.body();
      this.ecid = response.headers().firstValue("ECID").orElse(null);
    }
  }

  /** A browser: keeps its cookies and the last page's view state; sends ODL_TRACE_ID when set. */
  public static final class Browser
  {
    private final CookieManager cookies = new CookieManager();
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
    private final String traceId;
    private String viewState;

    public Browser(String traceId)
    {
      this.traceId = traceId;
    }

    public Response get(String path, String... headers)
    {
      return send(request(path, headers).GET());
    }

    public Response post(String path, Map<String, String> params, String... headers)
    {
      StringBuilder body = new StringBuilder();
      for (Map.Entry<String, String> e : params.entrySet())
      {
        body.append(body.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
      }
      return send(request(path, headers).header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    /** Submits the example form of the last page with the save button, plus the extra params. */
    public Response save(String name, Map<String, String> extra, String... headers)
    {
      Map<String, String> params = new LinkedHashMap<String, String>();
      params.put("form_SUBMIT", "1");
      params.put("form:name", name);
      params.put("form:save", "Save");
      params.put("javax.faces.ViewState", viewState);
      params.putAll(extra);
      return post("/index.xhtml", params, headers);
    }

    public String cookie(String name)
    {
      for (HttpCookie c : cookies.getCookieStore().getCookies())
      {
        if (c.getName().equals(name))
        {
          return c.getValue();
        }
      }
      return null;
    }

    private HttpRequest.Builder request(String path, String... headers)
    {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path));
      if (traceId != null)
      {
        b.header("ODL_TRACE_ID", traceId);
      }
      for (int i = 0; i < headers.length; i += 2)
      {
        b.header(headers[i], headers[i + 1]);
      }
      return b;
    }

    private Response send(HttpRequest.Builder b)
    {
      try
      {
        Response r = new Response(client.send(b.build(), HttpResponse.BodyHandlers.ofString()));
        Matcher m = VIEW_STATE.matcher(r.body);
        if (m.find())
        {
          viewState = m.group(1);
        }
        return r;
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }

    private static String encode(String s)
    {
      return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
  }
}
