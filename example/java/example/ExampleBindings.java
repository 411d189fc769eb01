/*
 * Puts the page's binding container on every request under "bindings", as the ADF model layer
 * does: a root container for index.xhtml with one region, refreshed and unrefreshed iterator
 * bindings over data controls, and a small business-components model behind them.
 */
package example;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCBindingContainerDef;
import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.ViewLinkImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;

public class ExampleBindings implements ServletRequestListener
{
  /**
   * Built once when the class loads, so every request receives this same container object, and
   * changes made through it in one request are seen by all later requests.
   */
  private static final DCBindingContainer BINDINGS = createBindings();

  public void requestInitialized(ServletRequestEvent event)
  {
    // Sets the attribute before the request is processed, so code running within the request can
    // look the container up under the name "bindings".
    event.getServletRequest().setAttribute("bindings", BINDINGS);
  }

  /**
   * There is nothing to release here, because the container outlives every request.
   */
  public void requestDestroyed(ServletRequestEvent event)
  {
  }

  private static DCBindingContainer createBindings()
  {
    // ExampleAM holds Dept -> Emp -> Job -> Task through three view links (Job not executed), a
    // standalone view object, and a nested module.
    ApplicationModuleImpl exampleAM = new ApplicationModuleImpl("ExampleAM", "example.model.ExampleAM");
    ViewObjectImpl dept = viewObject("DeptVO", true, 4, 0);
    ViewObjectImpl emp = viewObject("EmpVO", true, 14, 2);
    // JobVO and AuditVO are the only view objects built unexecuted, each with 0 rows and -1 as the
    // current row.
    ViewObjectImpl job = viewObject("JobVO", false, 0, -1);
    exampleAM.addViewObject(dept);
    exampleAM.addViewObject(emp);
    exampleAM.addViewObject(job);
    ViewObjectImpl task = viewObject("TaskVO", true, 2, 0);
    exampleAM.addViewObject(task);
    exampleAM.addViewObject(viewObject("StatsVO", true, 1, 0));
    // The chain comes from each link's source and target pair, not from the order of these calls;
    // Emp -> Job is added before Dept -> Emp.
    exampleAM.addViewLink(new ViewLinkImpl(emp, job));
    exampleAM.addViewLink(new ViewLinkImpl(dept, emp));
    exampleAM.addViewLink(new ViewLinkImpl(job, task));
    ApplicationModuleImpl nestedAM = new ApplicationModuleImpl("NestedAM", "example.model.NestedAM");
    nestedAM.addViewObject(viewObject("LocVO", true, 3, 1));
    exampleAM.addApplicationModule(nestedAM);

    // AuditAM and LookupAM are not nested in ExampleAM, so they are reached only through their own
    // data controls below.
    ApplicationModuleImpl auditAM = new ApplicationModuleImpl("AuditAM", "example.model.AuditAM");
    auditAM.addViewObject(viewObject("AuditVO", false, 0, -1));
    ApplicationModuleImpl lookupAM = new ApplicationModuleImpl("LookupAM", "example.model.LookupAM");
    lookupAM.addViewObject(viewObject("LookupVO", true, 7, 0));

    DCBindingContainer root = new DCBindingContainer("index", new DCBindingContainerDef("example.pageDefs.indexPageDef"));
    root.addIteratorBinding(new DCIteratorBinding("DeptIterator", new DCDataControl("ExampleAMDataControl", exampleAM), true));
    root.addIteratorBinding(new DCIteratorBinding("AuditIterator", new DCDataControl("AuditAMDataControl", auditAM), false));
    DCBindingContainer region = new DCBindingContainer("region", new DCBindingContainerDef("example.pageDefs.regionPageDef"));
    // The DeptIterator and EmpIterator bindings each wrap a separate DCDataControl of the same
    // name, and both point at the one exampleAM instance.
    region.addIteratorBinding(new DCIteratorBinding("EmpIterator", new DCDataControl("ExampleAMDataControl", exampleAM), true));
    region.addIteratorBinding(new DCIteratorBinding("LookupIterator", new DCDataControl("LookupAMDataControl", lookupAM), true));
    root.addRegionBinding(region);
    return root;
  }

  /**
   * Wraps one view object around one row set and one iterator; for example, ("EmpVO", true, 14, 2)
   * gives class example.model.EmpVO, with EmpVO_RowSet holding 14 rows and EmpVO_Iterator at
   * current row 2.
   */
  private static ViewObjectImpl viewObject(String name, boolean executed, long rows, int currentRow)
  {
    ViewObjectImpl vo = new ViewObjectImpl(name, "example.model." + name, executed);
    ViewRowSetImpl rowSet = new ViewRowSetImpl(name + "_RowSet", rows);
    rowSet.addRowSetIterator(new ViewRowSetIteratorImpl(name + "_Iterator", currentRow));
    vo.addRowSet(rowSet);
    return vo;
  }
}
