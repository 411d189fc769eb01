/*
 * Copies the current JSF component tree into the request's ComponentTreeData as a tree of Node
 * objects. When check(3) is on, trace clears the stored tree, then recurses from the view root
 * through every facet and child, building one UserInterfaceComponent per component. Each one
 * carries its ids, class name, visible identifier, sorted attributes with any expression strings,
 * and a list of readable detail lines. Errors inside one component keep what was gathered so far;
 * errors elsewhere end the trace and are reported only through debug output.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.Node;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.comptree.ComponentAttribute;
import oracle.apps.appstrace.core.data.comptree.ComponentTreeData;
import oracle.apps.appstrace.core.data.comptree.UserInterfaceComponent;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.utilities.ModelUtilities;
import oracle.apps.appstrace.ui.utilities.GeneralUtilities;

/**
 * Traces the Component Tree and puts the information into the active TraceRequest object.
 * 
 * */
public final class TraceComponentTree
{

    /**
     * Traces the Component Tree and puts the information into the active RequestData object.
     * 
     * @param session The AppsTraceSession. This must be the session for the current request or 
     *                the metrics will not match up with the current request.  This should not
     *                be null.
     * 
     * @param requestData The data for this request.  This should not be null.
     * 
     * */
    public static void trace(AppsTraceSession session, RequestData requestData)
    {
        /*DEBUG*/
        if(session.getConfig().check(11))
            session.dbg().log("TraceComponentTree.trace()", "Start");
        
        try
        {
            Stopwatch sw = new Stopwatch("Trace.traceComponentTree()");
            sw.start();
            
            // With check(3) off the tree is left untouched, not cleared, but the stopwatch still
            // runs.
            if (session.getConfig().check(3))
            {
                ComponentTreeData compData = requestData.getComponentTreeData();
                synchronized(compData)
                {   
                    // Old components are removed first, so data does not pile up across repeated
                    // traces of the same request.
                    compData.removeComponents();
                    // The stored root acts as a holder; the view root becomes its child in the
                    // first recursive call.
                    Node<UserInterfaceComponent> root = compData.getCompTreeRoot();
                    FacesContext fc = FacesContext.getCurrentInstance();
                    UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();

                    // A null view root leaves the tree empty after the clear above.
                    if (viewRoot != null)
                    {
                        // Kick off the recursion.
                        traverseComponentTree(viewRoot, root, fc);
                    }
                }
            }
            
            sw.stop();
            
            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().addStopwatch(sw);
            
            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().log("TraceComponentTree.trace()", "Stopwatch: [" + sw + "]");
        }
        catch (Exception e)
        {
            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().err("TraceComponentTree.trace()", "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
        }
        
        /*DEBUG*/
        if(session.getConfig().check(11))
            session.dbg().log("TraceComponentTree.trace()", "End");
    }

    /**
    * This method is both the starting and re-curring method.
    * It is designed to start at a root node and move down the tree
    * to gather information about the component tree.
    * 
    * @param comp         The most recently constructed UIComponent.  This will be starting root when it is first called.
    * @param componentNodeRoot  The node that is the linked list version of the tree.
    * @param fc           The FacesContext.
    * */   
    private static void traverseComponentTree(UIComponent comp, Node<UserInterfaceComponent> componentNodeRoot, FacesContext fc) 
    {    
        // Extract information for this component and add it to the linked list tree.
        UserInterfaceComponent processedComponent = 
            extractComponentInfo(comp, fc);
        
        // The node is attached to its parent before the recursion, so siblings keep the order in
        // which the iterator returns them.
        Node<UserInterfaceComponent> compRecord =
            new Node<UserInterfaceComponent>(processedComponent);
        componentNodeRoot.addChild(compRecord);      
                
        // Recurse into the facets and children.
        if (comp.getChildCount() > 0 || comp.getFacetCount() > 0)
        {
            for (Iterator<UIComponent> it = comp.getFacetsAndChildren(); it.hasNext(); )
            {        
                UIComponent child = it.next();
                if (child != null)
                {
                    traverseComponentTree(child, compRecord, fc);
                }
            }           
        }     
    }

    /**
     * Extract the component information from comp.
     * 
     * 
     * @param comp
     *            The current UIComponent under inspection.
     * 
     * @param fc
     *            The FacesContext.
     * @return UserInterfaceComponent
     * */
    private static UserInterfaceComponent extractComponentInfo(final UIComponent comp,
            FacesContext fc)
    {
        // Extracted data.
        String id = null, clientId = null, className = null, visId =null;
        // Both lists start empty, so a failure early in the try still gives the
        // UserInterfaceComponent empty lists rather than null.
        List<ComponentAttribute> atts = new ArrayList<ComponentAttribute>();
        List<String> details = new ArrayList<String>();

        try
        {
            // Values are assigned one by one; if a later step throws, the fields set so far are
            // kept and the rest stay null.
            id = comp.getId();
            clientId = comp.getClientId(fc);
            
            try
            {
                // A failure here sets the class name to "Unknown" without stopping the rest of the
                // extraction.
                className = comp.getClass().getName();
            }
            catch(Exception ex)
            {
                className = "Unknown";
            }
            
            visId =
                GeneralUtilities
                    .getVisibleIdentifier(fc, comp);

            
            // Extract the attributes for this component.
            Map atRecord = comp.getAttributes();
            
            if (atRecord != null)
            {
                Set<String> keys = atRecord.keySet();
                
                // One ComponentAttribute per key, then sorted by ComponentAttribute's own
                // ordering. An exception from extractAttributeInfo leaves this block through the
                // outer catch, so the list stays unsorted and no details are added.
                for (String key:keys)
                {
                    // The handling of the attribute is moved to another method.
                    atts.add(extractAttributeInfo(comp, 
                                                        atRecord, 
                                                        key));
                }
                
                //Now sort the attributes.  
                Collections.sort(atts);
            }
        
            // Build up the details.
            
            details = new ArrayList<String>();
            // The list built here replaces the empty one created above; each entry is a "label:
            // value" line.
            details.add("ID: " + comp.getId());
            details.add("Client ID: " + clientId);
            details.add("Container client ID: "
                            + comp.getContainerClientId(fc));
            // The view root has no parent, so its line reads "Unknown".
            details.add("Parent's client ID: "
                            + ((comp.getParent() != null)
                               ? comp.getParent().getClientId(fc)
                               : "Unknown"));
            details.add("Number of attributes: "
                            + (atRecord != null
                               ? Integer.toString(atRecord.size())
                               : "Unknown"));
            details.add("Text: " + ((visId != null)? visId : "Unknown"));
            details.add("Child count: " + comp.getChildCount());
            details.add("Facet count: " + comp.getFacetCount());
            details.add("Family: " + comp.getFamily());
            details.add("Renderer type: " + comp.getRendererType());
            details.add("Renders children: " + comp.getRendersChildren());
            
            //Some components throw an exception when trying to check if they are rendered.
            try
            {
                // Checked in its own try because some components throw from isRendered; the line
                // then reads "Unknown" and the remaining details are still added.
                details.add("Is rendered: " + comp.isRendered());
            }
            catch(Exception ex)
            {
                details.add("Is rendered: Unknown");
            }
                
            details.add("Is transient: " + comp.isTransient());
        }
        catch (Exception er)
        {
            // Keep whatever information was gathered so far.
        }

        // A component object is always returned, even when extraction stopped part way.
        return new UserInterfaceComponent(id, clientId, className, visId, atts,
                details);
    }


    /**
     * Extract the component attribute information from aRecord.
     * 
     * 
     * @param comp
     *            The current UIComponent under inspection.
     * 
     * @param aRecord
     *            The attribute record - the map object that holds attribute
     *            information.
     * 
     * @param eachKey
     *            The key for the current attribute key/object pair under
     *            inspection.
     * */
    private static ComponentAttribute
        extractAttributeInfo(UIComponent comp, Map<String,Object>  aRecord, String eachKey)
    {
        // Builds one attribute entry holding the key, the readable value and, if the component has
        // one, the ValueExpression text for that key.
        String value = null;
        ComponentAttribute compAtt = null;

        try
        {
            // Reading the attribute map can evaluate an expression and throw; the value text then
            // becomes an error message instead of failing the whole component.
            Object seRecord = aRecord.get(eachKey);

            // First worry about human readable value.
            value =
                    (seRecord != null)
                            ? seRecord.toString()
                            : "null";
        }
        catch (Exception er)
        {
            value =
                    "Error (An exception occurred while trying to find the value)";
        }

        // Now get the expression string on the expression record.
        // This lookup sits outside the try, so an exception here goes to extractComponentInfo's
        // catch.
        ValueExpression ve = comp.getValueExpression(eachKey);

        if (ve != null)
        {
            // Both the evaluated value and the source text are kept, for example a value "Smith"
            // with the expression "#{bindings.Name.inputValue}".
            compAtt = new ComponentAttribute(eachKey, value, ve.getExpressionString());
        }
        else
        {
            compAtt = new ComponentAttribute(eachKey, value, null);
        }

        return compAtt;
    }    
}
