/*
 * Pairs a cell's value with its location, so Row and Worksheet can file the cell by the location's
 * column and row.
 */
package oracle.apps.appstrace.ui.spreadsheet;

public final class Cell {
  private CellValue value;
  private CellLocation location;

  public Cell(CellLocation cellLocation, CellValue cellValue) {
    this.value = cellValue;
    this.location = cellLocation;
  }

  public CellValue getValue() {
    return this.value;
  }

  public CellLocation getLocation() {
    return this.location;
  }

  /**
   * Both parts print through their own toString, e.g. Location :[Row :[3] Column :[1]] Value :[7].
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Location :[").append(this.location).append("]");
    sb.append(" Value :[").append(this.value).append("]");
    return sb.toString();
  }
}
