/*
 * Stores a named sheet's cells sparsely, as rows keyed by row index that each key their cells by
 * column. Every added cell also widens a DimensionalViewport, so the viewport covers every cell
 * ever added and never shrinks. Ordered views are built on demand by copying the maps into
 * TreeMaps, which toString uses to print rows and then columns in ascending order.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import java.util.HashMap;
import java.util.TreeMap;

public final class Worksheet
{
  private String name;
  private HashMap<Integer, Row> rows;
  private DimensionalViewport dimensionalViewport;

  public Worksheet(String name)
    throws IllegalArgumentException
  {
    // A null name is refused because Workbook calls equals on each sheet's name.
    if (name == null) {
      throw new IllegalArgumentException();
    }

    this.name = name;
    this.rows = new HashMap<Integer, Row>();
    this.dimensionalViewport = new DimensionalViewport();
  }

  public void addCell(Cell cell) {
    CellLocation loc = cell.getLocation();

    Row r = this.rows.get(loc.getRow());

    // A row is created only when its first cell arrives.
    if (r == null) {
      r = new Row();
      this.rows.put(loc.getRow(), r);
    }

    r.addCell(cell);
    // The viewport is updated even when the cell replaces an existing one; the same location
    // leaves the bounds unchanged.
    this.dimensionalViewport.update(loc);
  }

  public boolean cellExists(CellLocation location)
  {
    Row r = this.rows.get(location.getRow());

    // A missing row means there is no cell at that location.
    if (r == null) {
      return false;
    }

    return r.cellExists(location);
  }

  public String getName() {
    return this.name;
  }

  public TreeMap<Integer, Row> getSortedRows() {
    return new TreeMap<Integer, Row>(this.rows);
  }

  public DimensionalViewport getDimensionalViewport() {
    return this.dimensionalViewport;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("Worksheet Name: [" + this.name + "]");

    TreeMap<Integer, Row> trs = getSortedRows();

    for (Integer row : trs.keySet()) {

      Row r = trs.get(row);
      TreeMap<Integer, Cell> tcs = r.getSortedCells();
      int size = tcs.size();
      // A newline is written only before rows that hold cells.
      if (size > 0) {
        sb.append("\n");
      }
      for (Integer col : tcs.keySet()) {

        Cell c = tcs.get(col);
        sb.append("[Loc: [" + row + "," + col + "] Val: [" + c.getValue() + "]] ");
      }
    }

    return sb.toString();
  }
}
