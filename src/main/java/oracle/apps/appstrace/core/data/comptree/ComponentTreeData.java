/*
 * The JSF component tree of one request: a holder root with null data under which
 * TraceComponentTree hangs the view root and its descendants.
 */
package oracle.apps.appstrace.core.data.comptree;

import java.util.ArrayList;

import oracle.apps.appstrace.core.data.Node;

/**
 * Component tree of one request.
 */
public final class ComponentTreeData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final Node<UserInterfaceComponent> compTreeRoot;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public ComponentTreeData()
  {
    this.compTreeRoot = new Node<UserInterfaceComponent>(null);
  }

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public Node<UserInterfaceComponent> getCompTreeRoot()
  {
    return compTreeRoot;
  }

  /**
   * Drops every child of the root.
   */
  public synchronized void removeComponents()
  {
    for ( Node<UserInterfaceComponent> child : new ArrayList<Node<UserInterfaceComponent>>(compTreeRoot.getChildren()) )
    {
      compTreeRoot.removeChild(child);
    }
  }

  /**
   * The tree, one indented line per node.
   */
  public synchronized String toString()
  {
    return compTreeRoot.getTreeAsString();
  }
}
