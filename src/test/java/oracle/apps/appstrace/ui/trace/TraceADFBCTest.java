/*
 * Checks what a trace records about ADF Business Components and class loading for one page
 * request. tracedRequest opens a session, clears one config flag on it, sends a request and
 * returns that request's RequestData; the flag cleared decides which recording stays on in each
 * case. The tests walk the BC tree of application modules, view objects, row sets and iterators.
 * They also check the list of page definition and view link resources, each with where it was
 * loaded from.
 */
package oracle.apps.appstrace.ui.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import example.ExampleLauncher;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.Node;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.adfbc.ADFBusinessComponent;
import oracle.apps.appstrace.core.data.adfbc.ViewObjectData;
import oracle.apps.appstrace.ui.ExampleServer.Browser;
import oracle.apps.appstrace.ui.ExampleServer.Response;

/** ADF Business Components and class loading. */
class TraceADFBCTest
{
  /**
   * The flag is cleared before the request is sent, so it applies to that request's whole trace.
   */
  private static RequestData tracedRequest(String traceId, int flagOff)
  {
    AppsTraceSession session = ExampleLauncher.openSession(traceId, null);
    session.getConfig().set(flagOff, false);
    Response response = new Browser(traceId).get("/index.xhtml");
    return session.getRequestWithECID(response.ecid, false);
  }

  /**
   * Joins the names of a node's direct children in order, so an assertion can compare a whole tree
   * level at once.
   */
  private static String names(Node<ADFBusinessComponent> node)
  {
    List<String> names = new ArrayList<String>();
    for (Node<ADFBusinessComponent> child : node.getChildren())
    {
      names.add(child.getData().getName());
    }
    return String.join(",", names);
  }

  @Test
  void modulesBehindRefreshedIteratorsAreTracedWithTheirViewLinkHierarchy()
  {
    // Clearing flag 13 leaves BC recording on; clearing the same flag in the class loading test
    // leaves the class loading info empty.
    RequestData request = tracedRequest("adfbc", 13);
    Node<ADFBusinessComponent> root = request.getADFBCData().getBCTreeRoot();
    assertEquals("ExampleAM,LookupAM", names(root));
    Node<ADFBusinessComponent> example = root.getChildren().get(0);
    assertEquals("NestedAM,DeptVO,StatsVO", names(example));
    assertEquals("LocVO", names(example.getChildren().get(0)));
    Node<ADFBusinessComponent> dept = example.getChildren().get(1);
    assertEquals("DeptVO_RowSet,EmpVO", names(dept));
    assertEquals("DeptVO_Iterator", names(dept.getChildren().get(0)));
    // The department VO's second child is the employee VO, and the job VO is that node's second
    // child, reached through the view link hierarchy.
    Node<ADFBusinessComponent> job = dept.getChildren().get(1).getChildren().get(1);
    assertEquals("JobVO", job.getData().getName());
    // JobVO is marked as just refreshed, while TaskVO below it is not.
    assertTrue(((ViewObjectData)job.getData()).isJustRefreshed());
    ViewObjectData task = (ViewObjectData)job.getChildren().get(1).getData();
    assertEquals("TaskVO", task.getName());
    assertFalse(task.isJustRefreshed());
    String printed = request.getADFBCData().toString();
    // Application modules print one after another, each starting on a new line.
    assertTrue(printed.startsWith("Application Module: [ExampleAM]") && printed.contains("\nApplication Module: [LookupAM]"), printed);
    // The tree captured before apply request values matches the final tree, so this request left
    // the tree unchanged.
    assertEquals(root.getTreeAsString(), request.getADFBCBeforeApplyRequestValuesData().getBCTreeRoot().getTreeAsString());

    // With flag 1 cleared, both trees hold only their root node.
    RequestData untraced = tracedRequest("adfbc-off", 1);
    assertEquals(1, untraced.getADFBCData().getBCTreeRoot().getTreeAsList().size());
    assertEquals(1, untraced.getADFBCBeforeApplyRequestValuesData().getBCTreeRoot().getTreeAsList().size());
  }

  @Test
  void pageDefinitionsAndViewLinkClassesAreRecordedWithTheirOrigin()
  {
    List<String> info = tracedRequest("classes", 11).getClassLoadingInfo();
    String text = String.join("\n", info);
    for (String pageDef : new String[] {"indexPageDef", "regionPageDef"})
    {
      String resource = "example/pageDefs/" + pageDef + ".xml";
      // Each page definition must appear with a file origin and must end either its line or the
      // whole text.
      assertTrue(text.contains("Resource: [" + resource + "] Loaded from: [file:"), text);
      assertTrue(text.contains(resource + "]\n") || text.endsWith(resource + "]"), text);
    }
    // A resource that the class loader cannot find is still listed, with Not found as its origin.
    assertTrue(info.contains("Resource: [oracle/jbo/server/ViewLink.xml] Loaded from: [Not found]"), text);
    assertTrue(text.contains("Class: [oracle.jbo.server.ViewLinkImpl] Loaded from: [file:"), text);

    assertTrue(tracedRequest("classes-off", 13).getClassLoadingInfo().isEmpty());
  }
}
