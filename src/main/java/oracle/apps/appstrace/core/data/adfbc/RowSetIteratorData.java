/*
 * A row set iterator recorded in a request's Business Components tree, with the index of its
 * current row.
 */
package oracle.apps.appstrace.core.data.adfbc;

/**
 * Row set iterator data.
 */
public final class RowSetIteratorData extends ADFBusinessComponent
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final int currentRowIndex;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public RowSetIteratorData(String name, int currentRowIndex)
  {
    super(name, null);
    this.currentRowIndex = currentRowIndex;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public int getCurrentRowIndex()
  {
    return currentRowIndex;
  }

  /**
   * Prints e.g. "Row Set Iterator: [EmpIter] Current row index: [0]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Row Set Iterator: [").append(getName()).append("]");
    sb.append(" Current row index: [").append(currentRowIndex).append("]");
    return sb.toString();
  }
}
