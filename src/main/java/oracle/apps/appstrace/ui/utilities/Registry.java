/*
 * Installs and removes three tracing hooks: an ADFLogHandler on java.util.logging loggers, a
 * TracePhaseListener on the ADF page lifecycle and a TracePhaseListener on the default JSF
 * lifecycle. registerAllHooks and unregisterAllHooks run their three steps under one static
 * ReentrantLock, so concurrent register and unregister calls do not interleave, and the lock is
 * released in finally even when a step throws. Each register step first checks for an existing
 * hook, so registering twice does not add a second hook to a target. Steps are not rolled back: if
 * a later step throws, hooks added by earlier steps stay installed and the exception reaches the
 * caller.
 */
package oracle.apps.appstrace.ui.utilities;

import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.faces.FactoryFinder;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;

import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.ui.listener.ADFLogHandler;
import oracle.apps.appstrace.ui.listener.TracePhaseListener;

public final class Registry {
    
    ///////////////
    // Variables //
    ///////////////
    private static ReentrantLock registryLock = null;
    private static TracePhaseListener tracePhaseListener = null;
    private static ADFLogHandler adfLogHandler = null;
    
    ////////////////
    // Properties //
    ////////////////
    static {
    	// The lock is created once when the class loads, so every caller shares the same one.
    	registryLock = new ReentrantLock();
    }
    
    /////////////////
    // Constructor //
    /////////////////
    private Registry() {
    }
    
    ////////////////
    // Operations //
    ////////////////
    
    public static void registerAllHooks() {
      if (AppsTraceRepository.getConfig().check(0)) {
    	  AppsTraceRepository.dbg().log("Registry.registerAllHooks()", "Start");
      }
      
      try {
    	  // The steps run in this order: log handler, then ADF listener, then JSF listener;
    	  // unregisterAllHooks removes them in the same order.
    	  registryLock.lock();
    	  
    	  registerADFLogHandler();
    	  registerADFPhaseListener();
          registerJSFPhaseListener();
      } finally {
    	  registryLock.unlock();
      }
      
      if (AppsTraceRepository.getConfig().check(0)) {
    	  AppsTraceRepository.dbg().log("Registry.registerAllHooks()", "End");
      }
    }
    
    public static void unregisterAllHooks() {
        if (AppsTraceRepository.getConfig().check(0)) {
        	AppsTraceRepository.dbg().log("Registry.unregisterAllHooks()", "Start");        	
        }
        try {
        	registryLock.lock();
        	
        	unregisterADFLogHandler();
        	unregisterADFPhaseListener();
        	unregisterJSFPhaseListeners();
        } finally {
        	registryLock.unlock();
        }
        
        if (AppsTraceRepository.getConfig().check(0)) {
        	AppsTraceRepository.dbg().log("Registry.unregisterAllHooks()", "End");        	
        }                
    }
    
    //This method currently does nothing.
    private static void interceptConsoleStream() {
    }
    
    //This method currently does nothing.
    private static void restoreConsoleStream() {
    }
                
    public static void registerADFLogHandler() {
        // A single handler instance is shared by every logger it is attached to during this call.
        ADFLogHandler lTempHandler = new ADFLogHandler();

        LogManager lLM = LogManager.getLogManager();
        for (Enumeration<String> lE = lLM.getLoggerNames(); lE.hasMoreElements();) {
            String lLoggerName= lE.nextElement();
            Logger lLogger = Logger.getLogger(lLoggerName);
            // These three loggers never have the handler attached directly by this loop.
            boolean lIsExcludedLogger = (lLoggerName.equals("System.out") || lLoggerName.equals("System.err") || lLoggerName.equals("oracle.apps.appstrace"));
            if (!lIsExcludedLogger) {
               // Only loggers that do not forward records to their parents get their own handler;
               // loggers that do forward reach it through the root logger, which is handled below.
               boolean lLoggerUsesItsParentsHandlers = lLogger.getUseParentHandlers();
               if (!lLoggerUsesItsParentsHandlers && !hasADFLogHandler(lLogger)) {
            	   lLogger.addHandler(lTempHandler);
                   if (AppsTraceRepository.getConfig().check(0)) {
                       AppsTraceRepository.dbg().log("Registry.registerADFLogHandler()", "ADF Log Handler added to logger: [" + lLoggerName + "]");
                   }
               }
            }
        }
        
        // The root logger, named by the empty string, receives the handler last, and the
        // hasADFLogHandler check stops a repeated call from adding a second one.
        Logger lLogger = Logger.getLogger("");
        if (!hasADFLogHandler(lLogger)) {
            lLogger.addHandler(lTempHandler);
            if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("Registry.registerADFLogHandler()", "ADF Log Handler added to logger: [" + lLogger + "]");
            }
        }
    }
    
    /**
     * Matches any ADFLogHandler by type rather than the shared instance, so a handler left by an
     * earlier call counts as present.
     */
    private static boolean hasADFLogHandler(Logger aLogger) {
        Handler[] lOldHandlers = aLogger.getHandlers();
        for (int lVal = 0; lVal < lOldHandlers.length; lVal++) {
        	 if (lOldHandlers[lVal] instanceof ADFLogHandler) {
        		 return true;
        	 }
        }
        return false;
    }
    
    private static void unregisterADFLogHandler() {
        // Every known logger is searched, the root among them, so a handler that
        // registerADFLogHandler attached to a logger that does not forward to its parent goes too.
        String[] loggerNames = Collections.list(LogManager.getLogManager().getLoggerNames()).toArray(new String[0]);
        for (int lVal=0; lVal < loggerNames.length; lVal++) {
            Logger lLogger = Logger.getLogger(loggerNames[lVal]);
            Handler[] lOldHandlers = lLogger.getHandlers();
            for (int lVal2=0; lVal2 < lOldHandlers.length; lVal2++) {
                 if (lOldHandlers[lVal2] instanceof ADFLogHandler) {
                     lLogger.removeHandler(lOldHandlers[lVal2]);
                     if (AppsTraceRepository.getConfig().check(0)) {
                         AppsTraceRepository.dbg().log("Registry.unregisterADFLogHandler()", "Removed ADF Log Handler: [" + lOldHandlers[lVal2] + "] from logger: [" + loggerNames[lVal] + "]");
                     }
                }
            } 
        }
    }
    
    private static void registerJSFPhaseListener() {
        // The listener goes on the default lifecycle obtained from the JSF LifecycleFactory, so
        // FactoryFinder must be able to resolve that factory for the current application.
        Lifecycle lLC = ((LifecycleFactory)FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY)).getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

        PhaseListener[] lPhaseListeners = lLC.getPhaseListeners();
        boolean lFound = false;
        // A new TracePhaseListener is added only when no listener of that type is registered yet,
        // so a repeated call adds no second one.
        for (int lI = 0, lTotal = lPhaseListeners.length; lI < lTotal; lI++) {
            if (lPhaseListeners[lI] instanceof TracePhaseListener) {
                lFound = true;
                if (AppsTraceRepository.getConfig().check(0)) {
                    AppsTraceRepository.dbg().log("Registry.registerJSFPhaseListener()", "An existing JSF phase listener has been found");
                }
                break;
            }
        }     
        if (!lFound) {
            lLC.addPhaseListener(new TracePhaseListener());
            if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("Registry.registerJSFPhaseListener()", "A JSF phase listener has been added");
            }
        }
    }
    
    private static void unregisterJSFPhaseListeners() {
        Lifecycle lLC = ((LifecycleFactory)FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY)).getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        PhaseListener[] lPhaseListeners = lLC.getPhaseListeners();
        // Every TracePhaseListener in the array fetched before the loop is removed, whichever path
        // added it.
        for (int lI = 0, lTotal = lPhaseListeners.length; lI < lTotal; lI++) {        
             if (lPhaseListeners[lI] instanceof TracePhaseListener) {
                 lLC.removePhaseListener(lPhaseListeners[lI]);     
                 if (AppsTraceRepository.getConfig().check(0)) {
                     AppsTraceRepository.dbg().log("Registry.unregisterJSFPhaseListener()", "JSF phase listener removed: [" + lPhaseListeners[lI] + "]");
                }
             }
        }   
    }    
    
    
    public static void registerADFPhaseListener() {
        ADFLifecycle lADFLifecycle = ADFLifecycle.getInstance();
        if (lADFLifecycle != null) {
            // The listener is both registered and looked up under its class name as the key, so a
            // listener already present under that key is left in place and no duplicate is added;
            // when no ADFLifecycle instance exists, registration is skipped.
            if (lADFLifecycle.getPagePhaseListener("oracle.apps.appstrace.ui.listener.TracePhaseListener") == null) {
                lADFLifecycle.addPagePhaseListener(new TracePhaseListener(), "oracle.apps.appstrace.ui.listener.TracePhaseListener", null, null);
                if (AppsTraceRepository.getConfig().check(0)) {
                    AppsTraceRepository.dbg().log("Registry.registerADFPhaseListener()", "The ADF page phase listener has been added");
                }
            }
        }
    }        
    
    private static void unregisterADFPhaseListener() {
        ADFLifecycle lADFLifecycle = ADFLifecycle.getInstance();
        if (lADFLifecycle != null) {
            // Removal uses the same key as registration and is skipped when nothing is registered
            // under that key or when no ADFLifecycle instance exists.
            if (lADFLifecycle.getPagePhaseListener("oracle.apps.appstrace.ui.listener.TracePhaseListener") != null) {
            	lADFLifecycle.removePagePhaseListener("oracle.apps.appstrace.ui.listener.TracePhaseListener");
                if (AppsTraceRepository.getConfig().check(0)) {
                    AppsTraceRepository.dbg().log("Registry.unregisterADFPhaseListener()", "The ADF phase listener has been removed");
                }
            }
        }
    }    
} //End class definition.
