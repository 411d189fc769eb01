/*
 * Holds a cell position as a row and a zero-based column, built either from two numbers or from a
 * reference such as "B3", which parses to column 1 and row 3; a row taken from a reference stays
 * one-based, as written.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CellLocation {
  private int rowIndex;
  private int columnIndex;

  public CellLocation(int row, int column) {
    this.rowIndex = row;
    this.columnIndex = column;
  }

  public CellLocation(String cellReference) {
    // The pattern needs uppercase letters followed by a number with no leading zero, so "b3" and
    // "B03" do not match it.
    Pattern pattern = Pattern.compile("([A-Z]+)([1-9][0-9]*)");
    Matcher matcher = pattern.matcher(cellReference);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Not a cell reference: " + cellReference);
    }
    String column = matcher.group(1);
    String row = matcher.group(2);

    this.columnIndex = Translator.stringToInt(column);
    this.rowIndex = Integer.parseInt(row);
  }

  public int getRow() {
    return this.rowIndex;
  }

  public int getColumn() {
    return this.columnIndex;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Row :[").append(this.rowIndex).append("]");
    sb.append(" Column :[").append(this.columnIndex).append("]");
    return sb.toString();
  }
}
