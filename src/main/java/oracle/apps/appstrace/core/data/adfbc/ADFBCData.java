/*
 * The Business Components tree of one request: a holder root with null data under which
 * TraceADFBC hangs application modules, view objects, row sets and row set iterators.
 */
package oracle.apps.appstrace.core.data.adfbc;

import oracle.apps.appstrace.core.data.Node;

/**
 * Business Components tree of one request.
 */
public final class ADFBCData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final Node<ADFBusinessComponent> bcTreeRoot;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public ADFBCData()
  {
    this.bcTreeRoot = new Node<ADFBusinessComponent>(null);
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public Node<ADFBusinessComponent> getBCTreeRoot()
  {
    return bcTreeRoot;
  }

  /**
   * The tree, one indented line per node.
   */
  public synchronized String toString()
  {
    return bcTreeRoot.getTreeAsString();
  }
}
