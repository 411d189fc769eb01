/*
 * Captures the ADF Business Components used by the current request in two phases. traceModel walks
 * the root binding container and its nested region containers to collect a distinct,
 * identity-compared list of application modules behind the iterator bindings.
 * traceBusinessComponents then locks the request's ADFBCData and, under its BC tree root, adds a
 * node for each module, nested module, view-object hierarchy built from view links, remaining view
 * object, row set and row set iterator. Exceptions stop a phase without reaching the caller.
 * Config flag 1 turns the trace on, flag 11 adds debug output, and flag 13 records class loading
 * for view links.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.model.RegionBinding;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.binding.DCUtil;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.Node;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.adfbc.ADFBCData;
import oracle.apps.appstrace.core.data.adfbc.ADFBusinessComponent;
import oracle.apps.appstrace.core.data.adfbc.ApplicationModuleData;
import oracle.apps.appstrace.core.data.adfbc.RowSetData;
import oracle.apps.appstrace.core.data.adfbc.RowSetIteratorData;
import oracle.apps.appstrace.core.data.adfbc.ViewObjectData;
import oracle.apps.appstrace.core.data.classloading.helper.JarLoadingHelper;
import oracle.apps.appstrace.core.logging.AppsTraceLogger;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.utilities.ModelUtilities;
import oracle.apps.appstrace.model.data.helper.ADFBcDataHelper;
import oracle.jbo.ApplicationModule;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.ViewLinkImpl;

/**
 * Enables to trace the Application Modules used
 * and the Business Components (VO, VL and AM) definition.
 */
public final class TraceADFBC {
  /**
   * Holds no state; all work goes through the static methods.
   */
  public TraceADFBC() {
    super();
  } // TraceADFBC()

  /**
   * trace gets DCBindings from the current binding of the Binding Container
   * and from the DataControls, the Application Module instances.
   * 
   * @param session The trace session
   * @param data The request data holding the resulting tree for the
   *  Business Component definitions
   */
  public static void trace(AppsTraceSession session, RequestData data) {
    // The stopwatch runs even when flag 1 is off, so a disabled trace still records its near-zero
    // time.
    Stopwatch sw = new Stopwatch("TraceADFBC.trace()");
    sw.start();
    // Passing true limits the trace to modules behind refreshed iterator bindings; traceModel can
    // return null, and traceBusinessComponents does nothing on null or an empty list.
    if (session.getConfig().check(1)) {

      /** Get the Application Modules */
      ArrayList<ApplicationModule> ams = traceModel(session, true);

      /** Explore the business components definitions */
      traceBusinessComponents(session, data.getADFBCData(), ams);
    }
    // Stopping before the debug output keeps logging time out of the measurement.
    sw.stop();
    // Under flag 11 the stopwatch is both kept in the debug store and written to the debug log.
    if (session.getConfig().check(11)) {
      session.dbg().addStopwatch(sw);
    }
    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.trace()", "Stopwatch: [" + sw + "]");
    }
  } // trace()

  /**
   * traceModel gets DCBindings from the current binding of the Binding 
   * Container and from the DataControls, the Application Modules instances.
   * 
   * @param session The trace session in which the tree is built
   * @param justRefreshed If true, only the Application Modules
   *  for which a model refresh has been performed will be traced
   */
  public static ArrayList<ApplicationModule> traceModel(AppsTraceSession session,
                                                        boolean justRefreshed) {
    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.traceModel()", "Start");
    }
    // Stays null unless a root binding container is found, so null means nothing was inspected,
    // while an empty list means containers were walked but no module was found.
    ArrayList<ApplicationModule> applicationModules =
      null; // To return a distinct list of the AMs

    // This tree mirrors binding-container nesting by full name; it feeds only the debug log below
    // and is not returned.
    Node<Object> tree = new Node(null);

    // Any exception, including a NullPointerException when no FacesContext is current, is caught
    // here, and the modules collected before the failure are still returned.
    try {
      final ExternalContext ectx =
        FacesContext.getCurrentInstance().getExternalContext();
      if (ectx != null) {
        final HttpServletRequest request =
          (HttpServletRequest)ectx.getRequest();

        if (request != null) {
          final DCBindingContainer bindingContainer =
            DCUtil.getBindingContainer(request);

          if (bindingContainer != null) {
            /** Find root binding container */
            final DCBindingContainer rootBindingContainer =
              bindingContainer.getRootBindingContainer();
            // Starting from the root, rather than from the request's own container, reaches every
            // region container on the page through the recursion.
            if (rootBindingContainer != null) {
              /** Prepare structures for reentrant inspection */
              applicationModules = new ArrayList<ApplicationModule>();
              /** Analyze the current BindingContainer */
              inspectBindingContainer(rootBindingContainer, tree, applicationModules,
                                      justRefreshed);
            } // End if (rootBindingContainer != null)
          } // End if (bindingContainer != null)
        } // End if (request != null)
      } // End if (ectx != null)
    } catch (Exception ex) {
      if (session.getConfig().check(11)) {
        session.dbg().err("TraceADFBC.traceModel()",
                          "Exception: [" + ModelUtilities.convertThrowableToString(ex) +
                          "]");
      }
      // Logged at SEVERE whether or not flag 11 is set.
      AppsTraceLogger.log("TraceADFBC", "traceModel", "[Benign for Apps Code] " +
                          "An exception occurred while traceModel.", ex, Level.SEVERE);
    }

    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.traceModel()",
                        "Tree: [" + tree.getTreeAsString() + "]");
    }

    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.traceModel()", "End");
    }
    // Modules come back in the order they were first found.
    return applicationModules;
  } // traceModel(AppsTraceSession session)


  /**
   * inspectBindingContainer receives the DCBindingContainer gathered
   * from the request and filled the tree with its structure.
   * It adds every Application Module found, in the first part.
   * Since it is reentrant, only the ones which are not already in the 
   * references arrayList will really be added.
   * 
   * @param bindingContainer The current binding container
   * @param tree in which to store the found metadata
   * @param justRefreshed If true will not store the Application Module
   *  in the output tree if no DCIteratorBinding has been refreshed
   * @param references The distinct list of the Application Modules 
   *  found during the trace.
   */
  public static void inspectBindingContainer(DCBindingContainer bindingContainer,
                                             Node<Object> tree,
                                             ArrayList<ApplicationModule> references,
                                             boolean justRefreshed) {
    // A null container adds nothing.
    if (bindingContainer != null) {
      /** Initialize current Node with data */
      final Node currentNode = new Node(bindingContainer.getFullName());
      tree.addChild(currentNode);
      /** Find all iterators used in this binding container */
      final ArrayList iterBindingList = 
        bindingContainer.getIterBindingList();
      if (iterBindingList != null) {
        // Determine the AppModule contained in this Binding.
        int iterSize = iterBindingList.size();
        for (int i=0; i<iterSize; i++) {
          DCIteratorBinding iterBinding = 
            (DCIteratorBinding)iterBindingList.get(i);
          if (iterBinding != null) {
            // With justRefreshed false every iterator counts; with true only iterators that report
            // isRefreshed contribute their module.
            if (!justRefreshed || iterBinding.isRefreshed()) {
              /** Get the DataControl */
              final DCDataControl dataControl = 
                iterBinding.getDataControl();
              if (dataControl != null) {
                /** Get the application module for this binding */
                final ApplicationModule applicationModule = 
                  dataControl.getApplicationModule();
                // Deduplicates by identity across the whole walk: with a root iterator on AM1 and
                // a region whose iterators use AM1 and AM2, references ends as [AM1, AM2].
                if (applicationModule != null &&
                    !isAMInList(references, applicationModule)) {
                  references.add(applicationModule);
                }
              }
            }
          } // End if (iterBinding != null)
        } // End for(int i=0; i<iterSize; i++)
      }
      /** Get region bindings associated with this container */
      final List regionBindings = bindingContainer.getRegionBindings();
      if (regionBindings != null) {
        int size = regionBindings.size();
        for (int i=0; i<size; i++) {
          // Inspect Each Child BindingContainer
          RegionBinding regionBinding = 
            (RegionBinding)regionBindings.get(i);
          // Only region bindings that are also DCBindingContainer instances are walked; each gets
          // this node as parent and the same references list, so deduplication spans every region.
          if (regionBinding != null &&
              regionBinding instanceof DCBindingContainer) {
            inspectBindingContainer((DCBindingContainer)regionBinding,
                                    currentNode, references, justRefreshed);
          } // End if (regionBinding instanceof DCBindingContainer)
        } // End for (int i=0; i<size; i++)
      } // End if (regionBindings != null)
    } // End if (bindingContainer != null)
  } // End inspectBindingContainer()

  /**
   * isAMInList determines if the current Application Module is already present
   * in the references list.
   * 
   * @param references The ArrayList which is to be analyzed.
   * @param applicationModule The Application Module which is possibly in the
   *  ArrayList.
   * @return true if the same Application Module instance is in the list
   */
  private static boolean isAMInList(ArrayList<ApplicationModule> references,
                                   ApplicationModule applicationModule) {
    // A null list or module yields false.
    if (references != null && applicationModule != null) {
      for (ApplicationModule reference : references) {
        // Compares with == rather than equals, so two distinct instances that are equal still both
        // count as absent.
        if (reference == applicationModule) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * traceBusinessComponents gets all VOs, VLs and AMs to inspect.
   * After the inspection, each VO, VL, AM is represented in a custom object
   * {@link ViewObjectData} and stored in the tree root.
   * 
   * @param adfbcData Where to store the resulting tree for the Business 
   *  Component definitions
   * @param session The trace session in which the tree is built
   * @param applicationModules The list of the AppModules which can be
   *  inspected for definition.
   */
  public static void traceBusinessComponents(AppsTraceSession session,
                                             ADFBCData adfbcData,
                                             ArrayList<ApplicationModule> applicationModules) {
    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.traceBusinessComponents()", "Start");
    }
    // Any exception ends the inspection without logging; nodes added before it stay in the tree.
    try {
      // The lock on adfbcData serialises concurrent builds into the same BC tree.
      if (applicationModules != null && applicationModules.size() > 0) {
        /** Analyze Application Modules */
        synchronized (adfbcData) {
          // Every top-level module is appended as a child of this root, so repeated calls keep
          // adding nodes to the same tree.
          Node<ADFBusinessComponent> tree = adfbcData.getBCTreeRoot();
          /** Then inspect the found ApplicationModules */
          ArrayList<ApplicationModule> safeCopy =
            (ArrayList)applicationModules.clone();
          // Iterates a shallow clone because inspectApplicationModule appends nested modules to
          // the original list while this loop runs. A nested module added during the loop is
          // inspected under its parent and is not in the clone, so it is not visited again at top
          // level.
          for (ApplicationModule applicationModule : safeCopy)
            inspectApplicationModule(applicationModule, applicationModules,
                                     tree, session);
        }
      } // End if (applicationModules != null)
    } catch (Exception ex) {
      // Do nothing
    }
    if (session.getConfig().check(11)) {
      session.dbg().log("TraceADFBC.traceBusinessComponents()", "End");
    }
  } // traceBusinessComponents()

  /**
   * inspectApplicationModule passes in every ApplicationModule and adds
   * it in the tree with the Business Component definition that goes with.
   * 
   * @param applicationModule which is to define the location 
   *  for View Link and View Object instances
   * @param references The reference to add all found Application Module 
   *  instances in.
   * @param tree The node under which the Application Module is added.
   */
  private static void inspectApplicationModule(ApplicationModule applicationModule,
                                              ArrayList<ApplicationModule> references,
                                              Node<ADFBusinessComponent> tree,
                                              AppsTraceSession session) {
    if (applicationModule != null) {
      /** Initialize current Node with data */
      final ApplicationModuleData amData = 
        ADFBcDataHelper.createApplicationModuleData(applicationModule, 
                                                    session);
      // The node is attached before its contents are explored, so nested modules, view objects,
      // row sets and iterators all hang beneath it.
      final Node currentNode = new Node(amData);
      tree.addChild(currentNode);
      /** Get sub application modules */
      ApplicationModuleImpl applicationModuleImpl = 
        (ApplicationModuleImpl)applicationModule;
      // The cast needs an ApplicationModuleImpl; any other implementation throws
      // ClassCastException, which ends the whole traceBusinessComponents loop through its catch.
      ApplicationModuleImpl[] applicationModuleImpls = 
        applicationModuleImpl.getApplicationModuleImpls();
      if (applicationModuleImpls != null) {
        for (ApplicationModuleImpl ami : applicationModuleImpls) {
          if (ami != null) {
            // Checking the shared list first stops a module from being inspected twice and breaks
            // nesting cycles. If AM2 is nested in AM1 but was already found by traceModel, it is
            // skipped here and inspected at top level instead.
            if (!isAMInList(references, ami)) {
              references.add(ami);
              inspectApplicationModule(ami, references, currentNode, 
                                       session);
            }
          } // End if (ami != null)
        } // End for (ApplicationModuleImpl ami : applicationModuleImpls)
      }

      // First inspect the view links and find their direct parents.
      ViewLinkImpl[] viewLinkImpls = 
        applicationModuleImpl.getViewLinks();
      // Inspect the ViewLinks
      Node<ViewObject> viewTree = new Node(null);
      // viewTree is a forest under a null-data root, in which each link's source is placed above
      // its destination; it is built fully before inspectViewLinkTree turns it into data nodes.
      if (viewLinkImpls != null) {
        for (ViewLinkImpl viewLinkImpl : viewLinkImpls) {
          if (viewLinkImpl != null) {
            // Class loader information. View Link Level
            if (session.getConfig().check(13)) {
              String cName = viewLinkImpl.getClass().getName();
              String ncName;
              if (cName != null && cName.endsWith("ViewLinkImpl")) {
                ncName = cName.substring(0, cName.length() - "Impl".length()).replace(".", "/") + ".xml";
                JarLoadingHelper.recordClassLoadingInfo(session, 
                                                        viewLinkImpl.getClass(), 
                                                        ncName);
              }
              JarLoadingHelper.recordClassLoadingInfo(session, 
                                                      viewLinkImpl.getClass());
            }
            // ViewLink level
            ViewObject source = viewLinkImpl.getSource();
            ViewObject destination = viewLinkImpl.getDestination();
            // Each link is merged three ways. If the source already has a node, the destination is
            // added under it, even if the destination also sits elsewhere. Otherwise, if the
            // destination has a node, that node is moved under a new source node. Otherwise both
            // are added as a new branch.
            Node cNode = null;
            // Summarize
            if ((cNode = viewTree.findNodeWithData(source)) != null) {
              // Parent exists. Add a child to this parent
              cNode.addChild(new Node(destination));
            } else if ((cNode = viewTree.findNodeWithData(destination)) != null) {
              // Parent does not exist but destination exists.
              Node oldParent = cNode.getParent();
              // The destination keeps its subtree while it moves. Links B→C then A→B first give
              // root→B→C; the second link lifts B under a new A, giving root→A→B→C.
              oldParent.removeChild(cNode);
              Node newParent = new Node(source);
              newParent.addChild(cNode);
              oldParent.addChild(newParent);
            } else {
              // Neither the source nor the destination exists.
              Node parent = new Node(source);
              viewTree.addChild(parent);
              parent.addChild(new Node(destination));
            }
          } // End if(viewLinkImpl != null)
        } // End for(ViewLinkImpl viewLinkImpl : viewLinkImpls)
        // The top-level call passes true, so the root view objects are always inspected with the
        // refreshed flag.
        inspectViewLinkTree(viewTree, currentNode, true, session);
      } // End if (viewLinkImpls != null)

      /** Get view object definitions */
      final ViewObject[] viewObjects = 
        applicationModuleImpl.getViewObjects();
      // When no view links exist, viewTree is empty and every view object is inspected here.
      if (viewObjects != null) {
        for (ViewObject viewObject : viewObjects) {
          if (viewObject != null) {
            // View objects already placed through a view link were inspected by
            // inspectViewLinkTree, so each view object appears once under the module.
            if (viewTree.findNodeWithData(viewObject) == null) {
              inspectViewObject(viewObject, currentNode, true, 
                                session);
            }
          } // End if (viewObject != null)
        } // End for (ViewObject viewObject : viewObjects)
      }
    }
  } // inspectApplicationModule()

  /**
   * inspectViewLinkTree gets the tree of view objects and view links by
   * branches and fills the tree.
   * 
   * @param viewTree The tree referencing all the navigable paths.
   * @param treeNode The tree to fill, can be different from the views 
   *  information tree.
   * @param justRefreshed Passed to the View Object inspection; below a
   *  View Object that is not executed it becomes false.
   */
  private static void inspectViewLinkTree(Node<ViewObject> viewTree,
                                         Node<ADFBusinessComponent> treeNode,
                                         boolean justRefreshed,
                                         AppsTraceSession session) {
    ArrayList<Node<ViewObject>> children = viewTree.getChildren();
    // Walks depth-first, inspecting each view object before its link children so that their nodes
    // hang under its node.
    for (Node<ViewObject> item : children) {
      ViewObject viewObject = item.getData();

      // Once the flag is false it stays false for the whole subtree.
      if (!justRefreshed) {
        Node<ADFBusinessComponent> copyNode =
          inspectViewObject(viewObject, treeNode, false, session);
        inspectViewLinkTree(item, copyNode, false, session);
      } else {
        // Children get the flag only when this view object was executed. In A→B→C with B not
        // executed, A and B are inspected with true, while C and everything below it get false.
        Node<ADFBusinessComponent> copyNode =
          inspectViewObject(viewObject, treeNode, true, session);
        // Children keep the flag only below an executed View Object
        inspectViewLinkTree(item, copyNode, viewObject.isExecuted(), session);
      }
    } // End for (Node<ViewObject> item : children)
  } // inspectViewLinkTree()

  /**
   * inspectViewObject gets the current view object and its view rows, 
   * view row sets...
   * 
   * @param viewObject The interesting view object instance
   *  which is to be inspected.
   * @param currentNode The current node which is to have a child
   * @param justRefreshed Passed on to the View Object and Row Set data.
   * @return the node created for the View Object, or null
   */
  private static Node<ADFBusinessComponent> inspectViewObject(ViewObject viewObject,
                                                              Node<ADFBusinessComponent> currentNode,
                                                              boolean justRefreshed,
                                                              AppsTraceSession session) {
    Node newNode = null;
    // A null view object adds nothing, and the method returns null.
    if (viewObject != null) {
      ViewObjectData voData = 
        ADFBcDataHelper.createViewObjectData(viewObject, justRefreshed, 
                                             session);
      newNode = new Node(voData);
      currentNode.addChild(newNode);
      // Every row set of the view object becomes a child node carrying the same flag.
      RowSet[] rowSets = viewObject.getRowSets();
      for (RowSet rowSet : rowSets) {
        if (rowSet != null) {
          inspectRowSet(rowSet, newNode, justRefreshed, session);
        }
      }
    } // End if(viewObject != null)
    return newNode;
  } // inspectViewObject()

  /**
   * Adds a node for the row set under its view object, then a leaf for each of its iterators. The
   * flag goes only to the row set data; iterator data is created without it.
   */
  private static void inspectRowSet(RowSet rowSet,
                                    Node<ADFBusinessComponent> viewObjectNode,
                                    boolean justRefreshed,
                                    AppsTraceSession session) {
    if (rowSet != null) {
      RowSetData rsData = 
        ADFBcDataHelper.createRowSetData(rowSet, justRefreshed, session);
      Node rsNode = new Node(rsData);
      viewObjectNode.addChild(rsNode);
      RowSetIterator[] rowSetIterators = rowSet.getRowSetIterators();
      for (RowSetIterator rowSetIterator : rowSetIterators) {
        if (rowSetIterator != null) {
          inspectRowSetIterator(rowSetIterator, rsNode, session);
        }
      }
    } // End if (rowSet != null)
  }

  /**
   * Adds one leaf node for the iterator's data under its row set node.
   */
  private static void inspectRowSetIterator(RowSetIterator rowSetIterator,
                                            Node<ADFBusinessComponent> rsNode,
                                            AppsTraceSession session) {
    if (rowSetIterator != null) {
      RowSetIteratorData rsiData = 
        ADFBcDataHelper.createRowSetIteratorData(rowSetIterator, session);
      rsNode.addChild(new Node(rsiData));
    } // End if (rowSetIterator != null)
  }
} // TraceADFBC
