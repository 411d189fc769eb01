/*
 * Covers GeneralUtilities and RUEIDecoder: version and server properties, XML escaping and text
 * helpers, and PNG chart output. It also covers request helpers for the user agent, cookies, body
 * and session ID, activity info decoding, logger listing, the memory cap, and component lookup
 * inside a live faces request. request() builds an HttpServletRequest proxy that answers only
 * headers, parameters, cookies and the body, so the request helpers run without a server. Tests
 * that change system properties or global config restore them in finally blocks.
 */
package oracle.apps.appstrace.ui.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.imageio.ImageIO;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.ui.ExampleServer;
import oracle.apps.appstrace.ui.ExampleServer.Browser;

/** The utilities. */
class GeneralUtilitiesTest
{
  /**
   * Headers and parameters are looked up in the same map, and every other method returns null, so
   * a helper that calls anything else sees null.
   */
  static HttpServletRequest request(Map<String, String> headers, Cookie[] cookies, String body)
  {
    ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    ServletInputStream stream = new ServletInputStream()
    {
      // Reads come from the in-memory body, and isFinished turns true once no bytes remain.
      public int read()
      {
        return in.read();
      }

      public boolean isFinished()
      {
        return in.available() == 0;
      }

      public boolean isReady()
      {
        return true;
      }

      public void setReadListener(ReadListener listener)
      {
      }
    };
    // A dynamic proxy implements the whole interface through one handler that switches on the
    // method name.
    return (HttpServletRequest)Proxy.newProxyInstance(GeneralUtilitiesTest.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
          switch (method.getName())
          {
            case "getHeader": return headers.get(args[0]);
            case "getCookies": return cookies;
            case "getInputStream": return stream;
            case "getParameter": return headers.get(args[0]);
            default: return null;
          }
        });
  }

  @Test
  void versionAndServerProperties()
  {
    assertEquals("1.0.0", GeneralUtilities.extractVersion());
    try
    {
      // Without the home property, the server version is reported as Unknown.
      System.clearProperty("oracle.j2ee.home");
      assertEquals("Unknown", GeneralUtilities.getOC4JVersion());
      // A home path with a recognized segment is cut down to that segment and what follows, while
      // a path without one is returned whole as a best estimate.
      System.setProperty("oracle.j2ee.home", "/u01/system11.1.1.0.31/o.j2ee/home");
      assertEquals("system11.1.1.0.31/o.j2ee/home", GeneralUtilities.getOC4JVersion());
      System.setProperty("oracle.j2ee.home", "/opt/oc4j");
      assertEquals("Best estimate: [/opt/oc4j]", GeneralUtilities.getOC4JVersion());

      // The sensors property alone does not count as enabled, but setting the trace property does,
      // even to an empty value.
      System.setProperty("oracle.dms.sensors", "x");
      assertFalse(GeneralUtilities.isDMSEnabled());
      System.setProperty("oracle.dms.trace", "");
      assertTrue(GeneralUtilities.isDMSEnabled());
    }
    finally
    {
      // Cleared in finally so that a failed assertion does not leave the properties set for other
      // tests.
      System.clearProperty("oracle.j2ee.home");
      System.clearProperty("oracle.dms.sensors");
      System.clearProperty("oracle.dms.trace");
    }
  }

  @Test
  void escapingAndTextHelpers()
  {
    // An existing entity is escaped again, so &lt; becomes &amp;lt;.
    assertEquals("a&lt;b &amp; &quot;c&quot;&gt; &amp;lt;", GeneralUtilities.escapeXML("a<b & \"c\"> &lt;"));
    assertNull(GeneralUtilities.escapeXML(null));
    assertEquals("", GeneralUtilities.escapeXML(""));
    assertEquals("---", GeneralUtilities.multiplyCharacters('-', 3));
    // A negative count gives the empty string.
    assertEquals("", GeneralUtilities.multiplyCharacters('-', -2));
    assertEquals(4, GeneralUtilities.longestLength(new ArrayList<String>(List.of("ab", "abcd", "abc"))));
    // An empty list gives -1 rather than 0.
    assertEquals(-1, GeneralUtilities.longestLength(new ArrayList<String>()));
  }

  @Test
  void chartIsWrittenAsPngOfTheFixedSize() throws Exception
  {
    ArrayList<Object[]> data = new ArrayList<Object[]>();
    data.add(new Object[] {"Restore View", 12});
    data.add(new Object[] {"Render Response", 40});
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // Writes the chart straight to the stream, which is then read back to check the image size and
    // that a title was drawn.
    GeneralUtilities.createGraph(png, data, 0, "Phases", null, "ms");

    BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
    assertEquals(800, image.getWidth());
    assertEquals(300, image.getHeight());
    int dark = 0;
    for (int x = 0; x < 800; x++)
    {
      for (int y = 0; y < 30; y++)
      {
        // Takes the blue channel of each pixel in the top 30 rows and counts those below 128; more
        // than 20 such dark pixels are expected where the title sits.
        dark += (image.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
      }
    }
    assertTrue(dark > 20, "the chart title is drawn at the top");
  }

  @Test
  void requestHelpers() throws Exception
  {
    // The delay cookie with value true suppresses the popup, but the same cookie with TRUE does
    // not, so the comparison is case-sensitive.
    Cookie[] delay = {new Cookie("JSESSIONID", "abc123"), new Cookie("AppsTrace-DelayExtensionInstallation", "true")};
    Cookie[] other = {new Cookie("AppsTrace-DelayExtensionInstallation", "TRUE")};
    Map<String, String> ie7 = Map.of("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)");
    Map<String, String> firefox = Map.of("User-Agent", "Mozilla/5.0 Firefox/120.0");

    assertTrue(GeneralUtilities.isIE7(request(ie7, other, "")));
    assertFalse(GeneralUtilities.isIE7(request(firefox, other, "")));
    assertFalse(GeneralUtilities.isIE7(null));
    // The popup is not shown to IE7. For other browsers it is shown unless the delay cookie is
    // exactly true, and a request with no cookies counts as no delay.
    assertFalse(GeneralUtilities.shouldShowExtensionInstallPopup(request(ie7, other, "")));
    assertTrue(GeneralUtilities.shouldShowExtensionInstallPopup(request(firefox, other, "")));
    assertFalse(GeneralUtilities.shouldShowExtensionInstallPopup(request(firefox, delay, "")));
    assertTrue(GeneralUtilities.shouldShowExtensionInstallPopup(request(firefox, null, "")));

    // A body of 10000 bytes checks that extractBody reads the stream all the way to the end.
    String body = "x".repeat(10000);
    assertArrayEquals(body.getBytes(StandardCharsets.UTF_8), GeneralUtilities.extractBody(request(firefox, null, body)));
    // The session ID comes from the JSESSIONID cookie and is null when that cookie, or any cookie,
    // is absent.
    assertEquals("abc123", GeneralUtilities.getSessionID(request(firefox, delay, "")));
    assertNull(GeneralUtilities.getSessionID(request(firefox, other, "")));
    assertNull(GeneralUtilities.getSessionID(request(firefox, null, "")));
  }

  @Test
  void activityInfoDecoderFallsBackToEmptyMaps()
  {
    String param = "oracle.adf.view.rich.monitoring.UserActivityInfo";
    // Only the previous object of the JSON is returned, as a map of its fields.
    assertEquals(Map.of("_contextId", "e1"), RUEIDecoder.getPreviousUserActivityInfoMap(
        request(Map.of(param, "{\"previous\":{\"_contextId\":\"e1\"}}"), null, "")));
    // A previous value that is not an object, a top level that is an array, broken JSON, blank
    // text and a null request each give an empty map instead of failing.
    assertTrue(RUEIDecoder.getPreviousUserActivityInfoMap(request(Map.of(param, "{\"previous\":\"e1\"}"), null, "")).isEmpty());
    assertTrue(RUEIDecoder.getUserActivityInfoMap(request(Map.of(param, "[1, 2]"), null, "")).isEmpty());
    assertTrue(RUEIDecoder.getUserActivityInfoMap(request(Map.of(param, "{broken"), null, "")).isEmpty());
    assertTrue(RUEIDecoder.getUserActivityInfoMap(request(Map.of(param, "  "), null, "")).isEmpty());
    assertTrue(RUEIDecoder.getPreviousUserActivityInfoMap(null).isEmpty());
  }

  @Test
  void loggerNamesAreListedInOrderWithDebugOutputOn()
  {
    // The loggers are created out of name order, and the listing must still print them sorted.
    Logger.getLogger("zz.utilities.last");
    Logger.getLogger("aa.utilities.first");
    // Flag 0 on the repository config turns on debug output, so the listing lands in dbg(); the
    // flag is cleared again in finally.
    AppsTraceRepository.getConfig().set(0, true);
    try
    {
      GeneralUtilities.printAllLoggerNames();
    }
    finally
    {
      AppsTraceRepository.getConfig().set(0, false);
    }
    List<String> lines = AppsTraceRepository.dbg().getLines();
    int first = -1, last = -1;
    for (int i = 0; i < lines.size(); i++)
    {
      // Keeps the last line index that ends with each logger name, and the first name must appear
      // before the last.
      first = lines.get(i).endsWith("Logger: [aa.utilities.first]") ? i : first;
      last = lines.get(i).endsWith("Logger: [zz.utilities.last]") ? i : last;
    }
    assertTrue(first >= 0 && last > first, lines.toString());
  }

  @Test
  void memoryCapComparesWholeMegabytes()
  {
    // The session is opened directly on the repository, and passing true to the lookup creates the
    // request entry.
    AppsTraceSession session = AppsTraceRepository.openSession("cap", null);
    session.getRequestWithECID("cap-request", true).addRequestMetadata("x".repeat(300000));
    try
    {
      System.setProperty("appstrace.maxMemoryPerSessionInMB", "1");
      // One block of 300000 characters stays under the 1 MB cap, and a second block makes it
      // reached.
      assertFalse(GeneralUtilities.isMemoryCapReached(session));
      session.getRequestWithECID("cap-request", true).addRequestMetadata("x".repeat(300000));
      assertTrue(GeneralUtilities.isMemoryCapReached(session));
      // A null session is reported as not over the cap.
      assertFalse(GeneralUtilities.isMemoryCapReached(null));
    }
    finally
    {
      System.clearProperty("appstrace.maxMemoryPerSessionInMB");
      // Flag 0 on the session is cleared so that it records nothing from later tests' requests.
      session.getConfig().set(0, false);
    }
  }

  @Test
  void componentLookupInsideAFacesRequest()
  {
    AtomicReference<String> found = new AtomicReference<String>();
    // Listens to render response, so afterPhase runs once the view has been rendered and the full
    // component tree is available.
    PhaseListener probe = new PhaseListener()
    {
      public PhaseId getPhaseId()
      {
        return PhaseId.RENDER_RESPONSE;
      }

      public void beforePhase(PhaseEvent event)
      {
      }

      public void afterPhase(PhaseEvent event)
      {
        FacesContext fc = event.getFacesContext();
        // Looks up components by client ID from the view root, and an unknown ID gives null.
        UIComponent save = GeneralUtilities.retrieveComponent(fc.getViewRoot(), "form:save");
        UIComponent name = GeneralUtilities.retrieveComponent(fc.getViewRoot(), "form:name");
        found.set(save.getClass().getSimpleName() + " " + GeneralUtilities.getVisibleIdentifier(fc, save) + " "
            + GeneralUtilities.getVisibleIdentifier(fc, name) + " "
            + GeneralUtilities.retrieveComponent(fc.getViewRoot(), "form:none"));
      }
    };
    Lifecycle lifecycle = ExampleServer.jsfLifecycle();
    // Added to the shared JSF lifecycle for a single request and removed in finally so that it
    // does not run during later tests.
    lifecycle.addPhaseListener(probe);
    try
    {
      new Browser(null).get("/index.xhtml");
    }
    finally
    {
      lifecycle.removePhaseListener(probe);
    }
    // The button shows by its quoted short description, the input by its id in braces, and the
    // missing component as null.
    assertEquals("HtmlCommandButton \"Save the name\" {name} null", found.get());
  }
}
