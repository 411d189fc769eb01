/*
 * Checks the page-level data recorded for a traced form save: scopes captured as text, the
 * component tree with each component's attributes, metadata lines for partial and postback
 * requests and faces messages, and client events resolved to components. savedRequest opens a
 * session for a trace ID and lets ExampleServer post the form with a name value, extra parameters
 * and headers. It then returns the recorded request. component searches the recorded tree by
 * client ID.
 */
package oracle.apps.appstrace.ui.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.apps.appstrace.core.data.Node;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.comptree.ComponentAttribute;
import oracle.apps.appstrace.core.data.comptree.UserInterfaceComponent;
import oracle.apps.appstrace.core.data.event.EventItem;
import oracle.apps.appstrace.core.data.scope.Scope;
import oracle.apps.appstrace.ui.ExampleServer;

/** Scopes, component tree, request metadata and client events. */
class TraceTest
{
  /**
   * Headers are passed as alternating name and value strings; the name value contains a non-ASCII
   * letter, and the assertions expect it back unchanged in the scopes and messages.
   */
  private static RequestData savedRequest(String traceId, Map<String, String> extra, String... headers)
  {
    return ExampleServer.savedRequest(ExampleLauncher.openSession(traceId, null), "Zoë", extra, headers);
  }

  /**
   * Walks the whole tree as a list, skipping nodes without data, and returns the first component
   * with the given client ID, or null if none matches.
   */
  private static UserInterfaceComponent component(RequestData request, String clientId)
  {
    for (Node<UserInterfaceComponent> node : request.getComponentTreeData().getCompTreeRoot().getTreeAsList())
    {
      if (node.getData() != null && clientId.equals(node.getData().getClientId()))
      {
        return node.getData();
      }
    }
    return null;
  }

  @Test
  void scopesAreRecordedAsText()
  {
    RequestData request = savedRequest("scopes", Collections.emptyMap());
    List<String> names = new ArrayList<String>();
    for (Scope scope : request.getScopeData().getScopes())
    {
      names.add(scope.getName());
    }
    // Scopes come in this fixed order, and the assertions below index into it by position, so any
    // change in order shifts every index.
    assertEquals(List.of("View Scope", "Page Flow Scope", "Request Scope", "Session Scope", "Application Scope",
        "Header", "Cookies", "Init Param", "Param"), names);
    List<Scope> scopes = request.getScopeData().getScopes();
    assertEquals("Zoë", scopes.get(0).getValues().get("savedName"));
    assertEquals("Zoë", scopes.get(1).getValues().get("flowName"));
    assertEquals("Zoë", scopes.get(3).getValues().get("lastName"));
    // Index 5 is Header, where the trace ID arrives as an odl_trace_id header.
    assertEquals("scopes", scopes.get(5).getValues().get("odl_trace_id"));
    // Index 7 is Init Param, which holds the application's JSF project stage.
    assertEquals("Production", scopes.get(7).getValues().get("javax.faces.PROJECT_STAGE"));
    assertEquals("Zoë", scopes.get(8).getValues().get("form:name"));
  }

  @Test
  void componentTreeHoldsEveryComponentWithSortedAttributes()
  {
    RequestData request = savedRequest("tree", Collections.emptyMap());
    UserInterfaceComponent input = component(request, "form:name");
    assertEquals("javax.faces.component.html.HtmlInputText", input.getClassName());
    assertEquals("name", input.getId());
    // A component without a visible label is shown by its id in braces, whereas the save button is
    // shown by its quoted short description.
    assertEquals("{name}", input.getVisibleId());
    ComponentAttribute hint = input.getAttributes().get(0);
    // Attributes are listed sorted by name, and literal values carry a null expression.
    assertEquals("hint = Your name (null)", hint.getName() + " = " + hint.getValue() + " (" + hint.getExpression() + ")");
    List<String> names = new ArrayList<String>();
    for (ComponentAttribute attribute : component(request, "form:save").getAttributes())
    {
      names.add(attribute.getName() + "=" + attribute.getValue() + "/" + attribute.getExpression());
    }
    assertEquals(List.of("helpTopic=names/null", "shortDesc=Save the name/null"), names);
    // Details are plain text lines such as the parent's client ID and the component family.
    assertTrue(input.getDetails().contains("Parent's client ID: form"), input.getDetails().toString());
    assertTrue(input.getDetails().contains("Family: javax.faces.Input"));
    assertEquals("\"Save the name\"", component(request, "form:save").getVisibleId());
    assertNotNull(component(request, "form:messages"));
    assertTrue(request.getComponentTreeData().toString().startsWith("Component: ["));
  }

  @Test
  void metadataHoldsPartialAndPostbackLinesAndFacesMessages()
  {
    // The JSF partial parameters together with the Faces-Request header make this save an Ajax
    // postback.
    RequestData request = savedRequest("metadata", Map.of("javax.faces.partial.ajax", "true",
        "javax.faces.source", "form:save", "javax.faces.partial.execute", "form",
        "javax.faces.partial.render", "form"), "Faces-Request", "partial/ajax");
    List<String> metadata = request.getRequestMetadata();
    assertTrue(metadata.contains("Is partial request: true"), metadata.toString());
    assertTrue(metadata.contains("Is postback: true"));
    // Faces messages follow a header line, and the line right after it holds the message set by
    // the save action.
    int messages = metadata.indexOf("___Faces Messages___");
    assertTrue(metadata.get(messages + 1).startsWith("Summary: [Saved] Detail: [Saved the name Zoë] Severity: [INFO"),
        metadata.toString());

    // Without the partial parameters, the same save is recorded as not partial.
    RequestData plain = savedRequest("plain", Collections.emptyMap());
    assertTrue(plain.getRequestMetadata().contains("Is partial request: false"));
  }

  @Test
  void clientEventsAreResolvedToTheirComponents()
  {
    // Sends three event keys: one for an existing button, one for a client ID with no component,
    // and the stream parameter naming a table.
    RequestData request = savedRequest("events", Map.of("event.form:save", "action",
        "event.form:gone", "click", "oracle.adf.view.rich.STREAM", "form:table"));
    EventItem save = null, gone = null, stream = null;
    for (EventItem item : request.getEventData().getEventItems())
    {
      // Picks out each expected item by its raw key; a missing item leaves its variable null and
      // fails the assertions below.
      save = item.getRawKey().equals("event.form:save") ? item : save;
      gone = item.getRawKey().equals("event.form:gone") ? item : gone;
      stream = item.getRawKey().equals("oracle.adf.view.rich.STREAM") ? item : stream;
    }
    assertEquals("javax.faces.component.html.HtmlCommandButton", save.getComponentType());
    assertEquals("\"Save the name\"", save.getVisibleId());
    // A client ID with no matching component keeps a null component type but still gets a visible
    // id, made from the last part of the ID in braces.
    assertNull(gone.getComponentType());
    assertEquals("{gone}", gone.getVisibleId());
    assertEquals("{table}", stream.getVisibleId());
    List<String> metadata = request.getRequestMetadata();
    assertTrue(metadata.contains("____Raw Client Event Data____"));
    // Raw event data is also listed in the metadata as key and metadata lines.
    assertTrue(metadata.contains("Key: [event.form:save] Metadata: [action]"), metadata.toString());
    assertEquals(3, request.getEventData().getEventItems().size());
  }
}
