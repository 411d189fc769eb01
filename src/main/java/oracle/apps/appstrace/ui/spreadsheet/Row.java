/*
 * Holds one row's cells keyed by column index, and hands out a column-ordered copy for output.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import java.util.HashMap;
import java.util.TreeMap;

public final class Row
{
  private HashMap<Integer, Cell> cells;

  public Row()
  {
    this.cells = new HashMap<Integer, Cell>();
  }

  public void addCell(Cell cell) {
    // A later cell in the same column replaces the earlier one.
    this.cells.put(cell.getLocation().getColumn(), cell);
  }

  public boolean cellExists(CellLocation location) {
    return this.cells.containsKey(location.getColumn());
  }

  public TreeMap<Integer, Cell> getSortedCells() {
    // Copies into a TreeMap so callers get ascending column order; changing the copy leaves this
    // row's map unchanged.
    return new TreeMap<Integer, Cell>(this.cells);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Number of cells: [").append(this.cells.size()).append("]");
    sb.append(" Cells: [").append(this.cells).append("]");

    return sb.toString();
  }
}
