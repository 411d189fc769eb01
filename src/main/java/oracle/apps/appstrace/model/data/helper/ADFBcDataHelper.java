/*
 * Builds the recorded data objects from live ADF Business Components: application modules, view
 * objects, row sets and row set iterators. Each created object is written to the session's debug
 * output when the session's flag 11 is set.
 */
package oracle.apps.appstrace.model.data.helper;

import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.adfbc.ApplicationModuleData;
import oracle.apps.appstrace.core.data.adfbc.RowSetData;
import oracle.apps.appstrace.core.data.adfbc.RowSetIteratorData;
import oracle.apps.appstrace.core.data.adfbc.ViewObjectData;
import oracle.jbo.ApplicationModule;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;

/**
 * Static factory of Business Components data.
 */
public final class ADFBcDataHelper
{
  private ADFBcDataHelper()
  {
  }

  /**
   * Reads the module's name and definition full name at call time; the data receives only those
   * strings, not the module itself.
   */
  public static ApplicationModuleData createApplicationModuleData(ApplicationModule am, AppsTraceSession session)
  {
    ApplicationModuleData data = new ApplicationModuleData(am.getName(), am.getDefFullName());
    // The flag is read from the session config on every call, so changing it affects the next
    // object created. The message string, and with it data's toString, is built only when the flag
    // is set.
    if ( session.getConfig().check(11) )
    {
      session.dbg().log("ADFBcDataHelper.createApplicationModuleData()", "Created: [" + data + "]");
    }
    return data;
  }

  public static ViewObjectData createViewObjectData(ViewObject vo, boolean justRefreshed, AppsTraceSession session)
  {
    // isExecuted is read from the view object now, while justRefreshed comes from the caller and
    // is passed through unchanged.
    ViewObjectData data = new ViewObjectData(vo.getName(), vo.getDefFullName(), vo.isExecuted(), justRefreshed);
    if ( session.getConfig().check(11) )
    {
      session.dbg().log("ADFBcDataHelper.createViewObjectData()", "Created: [" + data + "]");
    }
    return data;
  }

  public static RowSetData createRowSetData(RowSet rs, boolean justRefreshed, AppsTraceSession session)
  {
    // The row count stored is the row set's estimated count at the moment of this call.
    RowSetData data = new RowSetData(rs.getName(), rs.getEstimatedRowCount(), justRefreshed);
    if ( session.getConfig().check(11) )
    {
      session.dbg().log("ADFBcDataHelper.createRowSetData()", "Created: [" + data + "]");
    }
    return data;
  }

  public static RowSetIteratorData createRowSetIteratorData(RowSetIterator rsi, AppsTraceSession session)
  {
    // Records the iterator's current row index as it stands when called, so later navigation is
    // not reflected in the data.
    RowSetIteratorData data = new RowSetIteratorData(rsi.getName(), rsi.getCurrentRowIndex());
    if ( session.getConfig().check(11) )
    {
      session.dbg().log("ADFBcDataHelper.createRowSetIteratorData()", "Created: [" + data + "]");
    }
    return data;
  }
}
