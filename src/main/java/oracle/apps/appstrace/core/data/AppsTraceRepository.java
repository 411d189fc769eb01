/*
 * The trace sessions of this JVM. openSession is the one way a session comes into being; lookups
 * find a session by trace id, by user id (the newest one opened for that user) or by the ECID of a
 * request it holds. The repository also owns the shared logging lock, the global config and its
 * own debug output, and removes sessions older than the configured lifetime, at most once per
 * check interval across all callers.
 */
package oracle.apps.appstrace.core.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import oracle.apps.appstrace.core.data.config.GlobalConfig;

/**
 * Static store of the trace sessions.
 */
public final class AppsTraceRepository
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private static final ReentrantLock LOGGING_LOCK = new ReentrantLock();
  private static final GlobalConfig CONFIG = new GlobalConfig();
  private static final DebugManager DBG = new DebugManager();

  // Oldest first; lookups scan from the end so the newest session wins.
  private static final List<AppsTraceSession> SESSIONS = new CopyOnWriteArrayList<AppsTraceSession>();

  private static final AtomicLong USER_SESSION_COUNTER = new AtomicLong(0);
  private static final AtomicLong LAST_CLEANUP_TIME = new AtomicLong(System.currentTimeMillis());

  private AppsTraceRepository()
  {
  }

  //----------------------------------------------------------------
  // [PUBLIC] Shared objects
  //----------------------------------------------------------------

  /**
   * The one lock shared by every log capture.
   */
  public static ReentrantLock getLoggingLock()
  {
    return LOGGING_LOCK;
  }

  /**
   * The repository's config: flag 0 turns on repository debug output, flag 2 lets sessions be
   * found by user id.
   */
  public static GlobalConfig getConfig()
  {
    return CONFIG;
  }

  /**
   * The repository's own debug output.
   */
  public static DebugManager dbg()
  {
    return DBG;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Sessions
  //----------------------------------------------------------------

  /**
   * Opens and stores an enabled session. Its id is traceId or, when traceId is null or blank,
   * "USER-" + userId + "-" + a counter. A session already stored under the same id is replaced.
   */
  public static synchronized AppsTraceSession openSession(String traceId, String userId)
  {
    String id = traceId;
    if ( id == null || id.trim().equals("") )
    {
      id = "USER-" + userId + "-" + USER_SESSION_COUNTER.incrementAndGet();
    }
    AppsTraceSession session = new AppsTraceSession(id, userId);
    session.getConfig().set(0, true);

    final String sessionId = id;
    SESSIONS.removeIf(s -> sessionId.equals(s.getID()));
    SESSIONS.add(session);

    if ( CONFIG.check(0) )
    {
      DBG.log("AppsTraceRepository.openSession()", "Opened session: [" + id + "] User id: [" + userId + "]");
    }
    return session;
  }

  /**
   * The session with the given id, or null.
   */
  public static AppsTraceSession getSessionForTraceId(String traceId)
  {
    if ( traceId == null )
    {
      return null;
    }
    AppsTraceSession[] all = snapshot();
    for ( int i = all.length - 1; i >= 0; i-- )
    {
      AppsTraceSession session = all[i];
      if ( traceId.equals(session.getID()) )
      {
        return session;
      }
    }
    return null;
  }

  /**
   * The newest session opened for the given user id, or null.
   */
  public static AppsTraceSession getSessionForUserId(String userId)
  {
    if ( userId == null )
    {
      return null;
    }
    AppsTraceSession[] all = snapshot();
    for ( int i = all.length - 1; i >= 0; i-- )
    {
      AppsTraceSession session = all[i];
      if ( userId.equals(session.getUserId()) )
      {
        return session;
      }
    }
    return null;
  }

  /**
   * The session holding a request with the given ECID, or null. No request is created.
   */
  public static AppsTraceSession getSessionWithECID(String ecid)
  {
    if ( ecid == null )
    {
      return null;
    }
    AppsTraceSession[] all = snapshot();
    for ( int i = all.length - 1; i >= 0; i-- )
    {
      AppsTraceSession session = all[i];
      if ( session.getRequestWithECID(ecid, false) != null )
      {
        return session;
      }
    }
    return null;
  }

  /**
   * Whether any stored session has tracing enabled (flag 0).
   */
  public static boolean anySessionsEnabled()
  {
    for ( AppsTraceSession session : SESSIONS )
    {
      if ( session.getConfig().check(0) )
      {
        return true;
      }
    }
    return false;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Maintenance
  //----------------------------------------------------------------

  /**
   * True when the check interval has passed since the last cleanup (or since class load); the
   * caller that gets true also records now as the last cleanup time, so only one caller per
   * interval gets true.
   */
  public static boolean isTimeToCleanExpiredSessions()
  {
    long now = System.currentTimeMillis();
    long last = LAST_CLEANUP_TIME.get();
    long intervalMillis = GlobalConfig.getExpiredSessionCheckIntervalInSeconds() * 1000L;
    if ( now - last < intervalMillis )
    {
      return false;
    }
    return LAST_CLEANUP_TIME.compareAndSet(last, now);
  }

  /**
   * Removes every session whose age has reached the configured lifetime.
   */
  public static void cleanupExpiredTraces()
  {
    long now = System.currentTimeMillis();
    long lifetimeMillis = GlobalConfig.getSessionLifetimeInSeconds() * 1000L;
    for ( AppsTraceSession session : SESSIONS )
    {
      if ( now - session.getCreationTime() >= lifetimeMillis )
      {
        SESSIONS.remove(session);
        if ( CONFIG.check(0) )
        {
          DBG.log("AppsTraceRepository.cleanupExpiredTraces()", "Removed expired session: [" + session.getID() + "]");
        }
      }
    }
  }

  //----------------------------------------------------------------
  // [PRIVATE] Utilities
  //----------------------------------------------------------------

  // The stored sessions at this moment, oldest first.
  private static AppsTraceSession[] snapshot()
  {
    return SESSIONS.toArray(new AppsTraceSession[0]);
  }
}
