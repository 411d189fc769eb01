/*
 * Attaches java.util.logging records to the RequestData of the trace session that owns the calling
 * thread's DMS execution context ID (ECID), so log output sits next to the rest of that request's
 * trace. Every publish runs under the repository's shared logging lock. It looks up the session by
 * ECID, requires config flags 0 and 5 on that session, and fetches the existing request entry
 * without creating one. It then counts records that carry a throwable and appends the record to
 * the entry's LogData. Any failure is swallowed, and flush and close hold no state.
 */
package oracle.apps.appstrace.ui.listener;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.DebugManager;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.log.LogData;
import oracle.dms.context.ExecutionContext;

/**
 * Handler that adds log records to the Apps Trace request data
 * of the current ECID, so that all information is collated together.
*/
public final class ADFLogHandler extends Handler
{
  //----------------------------------------------------------------
  // [PUBLIC] Handlers
  //----------------------------------------------------------------

  @Override
  /**
   * Publish the record
  */
  public void publish(LogRecord record)
  {
    //get the lock
    ReentrantLock lock = AppsTraceRepository.getLoggingLock();
    // The lock is taken outside the try, so the finally only releases a lock this thread actually
    // holds.
    lock.lock();
    
    try
    {
      //get contextId
      ExecutionContext context = ExecutionContext.get();
      // A thread with no execution context, or a context without an ECID, drops the record
      // silently.
      if ( context != null )
      {
        String contextId = context.getECID();
        if ( contextId != null )
        {
          //get session
          AppsTraceSession session = AppsTraceRepository.getSessionWithECID(contextId);
          // A record is stored only when both flags are set on the session.
          if ( session != null && session.getConfig().check(0) && 
            session.getConfig().check(5))
          {
            //diagnostics
            if ( session.getConfig().check(11))
            {
              DebugManager dbg = session.dbg();
              dbg.log(getClass().getSimpleName() + ".publish()", "New log record: [" + record + "]");
            }
            
            //get request data
            RequestData entry = session.getRequestWithECID(contextId, false);
            // The false argument fetches only an existing entry, so records logged for an ECID
            // before any request entry exists for it are discarded.
            if ( entry != null )
            {
              //general
              if ( record.getThrown() != null )
              {
                // Counted for every record that has a throwable, whatever its level.
                entry.incrementNumExceptions();
              }
              
              //add it to the LogData instance
              LogData logData = entry.getLogData();
              // Synchronizing on the LogData object as well as holding the global lock keeps
              // addPost atomic against any other code that locks the same LogData.
              synchronized(logData)
              {
                logData.addPost(record);
              }              
            }            
          }
        }
      }
    }
    catch(Exception e)
    {
      //exceptions are ignored
    }
    finally
    {
      lock.unlock();
    }    
  }
  
  @Override
  /**
   * Flushes any pending writes
  */  
  public void flush()
  {
    //nothing to do
  }
  
  //----------------------------------------------------------------
  // [PUBLIC] Utilities
  //----------------------------------------------------------------
  
  @Override
  /**
   * Closes the instance
  */  
  public void close()
  {
    //nothing to do
  }
  
  @Override
  /**
   * Returns a string representation of the instance
  */
  public String toString()
  {
    // Produces text such as "Class: [ADFLogHandler] HashCode: [<hash>]".
    StringBuffer sb = new StringBuffer();
    sb.append("Class: [").append(getClass().getSimpleName()).append("]");
    sb.append(" HashCode: [").append(hashCode()).append("]");
    return sb.toString();
  }
}
