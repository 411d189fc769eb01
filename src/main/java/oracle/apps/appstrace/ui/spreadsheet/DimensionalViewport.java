/*
 * Tracks the smallest box that covers every location passed to update, and renders it as a
 * spreadsheet range or as a one-based column span.
 */
package oracle.apps.appstrace.ui.spreadsheet;

public final class DimensionalViewport {
  /**
   * The lows start at Integer.MAX_VALUE and the highs at 0, so the first update sets all four.
   */
  private int lowestRow = Integer.MAX_VALUE;
  private int lowestCol = Integer.MAX_VALUE;
  private int highestRow = 0;
  private int highestCol = 0;

  public String getBounds() {
    String LL = Translator.intToString(this.lowestCol) + this.lowestRow;
    String TR = Translator.intToString(this.highestCol) + this.highestRow;

    // Cells at column 0 row 1 and at column 2 row 5 give "A1:C5"; a single cell gives just "A1".
    return LL.equals(TR)?LL:LL + ":" + TR;
  }

  public String getSpan() {
    // Columns are printed one-based, so the same two cells give "1:3".
    return (this.lowestCol + 1) + ":" + (this.highestCol + 1);
  }

  public void update(CellLocation location) {
    int curCol = location.getColumn();
    int curRow = location.getRow();

    if (curCol > this.highestCol) {
      this.highestCol = curCol;
    }
    if (curCol < this.lowestCol) {
      this.lowestCol = curCol;
    }
    if (curRow > this.highestRow) {
      this.highestRow = curRow;
    }
    if (curRow < this.lowestRow)
      this.lowestRow = curRow;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("lowestRow: [").append(this.lowestRow).append("]");
    sb.append(" lowestCol: [").append(this.lowestCol).append("]");
    sb.append(" highestRow: [").append(this.highestRow).append("]");
    sb.append(" highestCol: [").append(this.highestCol).append("]");
    return sb.toString();
  }
}
