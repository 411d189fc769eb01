/*
 * Exercises the spreadsheet model without a server. A Workbook holds Worksheets, and Cells are
 * placed in them by CellLocation. A DimensionalViewport tracks the used range, Translator converts
 * between column letters and zero-based numbers, and StringRepository stores string cell values by
 * index. The assertions fix the toString formats, which group cells by row.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The spreadsheet model. */
class SpreadsheetTest
{
  @Test
  void workbookHoldsSheetsWithCellsAndTheirText()
  {
    Workbook workbook = new Workbook("trace");
    Worksheet sheet = new Worksheet("Phases");
    workbook.addWorksheet(sheet);
    workbook.addWorksheet(new Worksheet("Empty"));
    // "C5" parses to row 5 and column index 2, printed as [5,2]; the numeric constructor takes row
    // then column, so (1,0) is A1 and (1,1) is B1.
    sheet.addCell(new Cell(new CellLocation("C5"), new CellValue(42)));
    sheet.addCell(new Cell(new CellLocation(1, 0), new CellValue("First phase")));
    sheet.addCell(new Cell(new CellLocation(1, 1), new CellValue(1.5)));
    // A second cell at the same location replaces the first, so only 2.5 appears for [1,1].
    sheet.addCell(new Cell(new CellLocation(1, 1), new CellValue(2.5)));

    // Cells print row by row with rows separated by newlines, and within a row they are ordered by
    // column.
    assertEquals("Worksheet Name: [Phases]\n[Loc: [1,0] Val: [First phase]] [Loc: [1,1] Val: [2.5]] \n[Loc: [5,2] Val: [42]] ",
        sheet.toString());
    assertEquals("[" + sheet + "]\n[Worksheet Name: [Empty]]", workbook.toString());
    assertTrue(workbook.isWorksheetNameUsed("Empty"));
    assertFalse(workbook.isWorksheetNameUsed("empty"));
    assertTrue(sheet.cellExists(new CellLocation("A1")));
    assertFalse(sheet.cellExists(new CellLocation("A5")));
    // A2 is empty because no cells were added in rows 2 to 4, yet the viewport still spans A1 to
    // C5.
    assertFalse(sheet.cellExists(new CellLocation("A2")));
    assertEquals("A1:C5", sheet.getDimensionalViewport().getBounds());
    // The span is the column range counted from 1: columns A to C give 1:3, and AB alone gives
    // 28:28 below.
    assertEquals("1:3", sheet.getDimensionalViewport().getSpan());
    assertThrows(IllegalArgumentException.class, () -> new Worksheet(null));
  }

  @Test
  void singleCellViewportIsOneReference()
  {
    DimensionalViewport viewport = new DimensionalViewport();
    viewport.update(new CellLocation("AB12"));
    // A single cell gives a single reference rather than a range such as A1:C5.
    assertEquals("AB12", viewport.getBounds());
    assertEquals("28:28", viewport.getSpan());
  }

  @Test
  void columnLettersAndNumbersConvertBothWays()
  {
    // Column letters use bijective base 26, so 26 needs two letters, AA. 701 is ZZ, the last
    // two-letter column (26 + 26*26 - 1), and 702 starts three letters.
    assertEquals("A", Translator.intToString(0));
    assertEquals("Z", Translator.intToString(25));
    assertEquals("AA", Translator.intToString(26));
    assertEquals("AB", Translator.intToString(27));
    assertEquals("ZZ", Translator.intToString(701));
    assertEquals("AAA", Translator.intToString(702));
    assertNull(Translator.intToString(-1));
    // The round trip over the first 2000 column numbers checks that stringToInt inverts
    // intToString.
    for (int n = 0; n < 2000; n++)
    {
      assertEquals(n, Translator.stringToInt(Translator.intToString(n)));
    }
    // Lower case, empty text and null all give -1.
    assertEquals(-1, Translator.stringToInt("a"));
    assertEquals(-1, Translator.stringToInt(""));
    assertEquals(-1, Translator.stringToInt(null));
  }

  @Test
  void cellReferencesParseAndRejectMalformedText()
  {
    CellLocation location = new CellLocation("AA10");
    assertEquals(26, location.getColumn());
    assertEquals(10, location.getRow());
    // Lower-case column letters and a row number with a leading zero are both rejected.
    assertThrows(IllegalArgumentException.class, () -> new CellLocation("b3"));
    assertThrows(IllegalArgumentException.class, () -> new CellLocation("B03"));
  }

  @Test
  void equalStringsShareOneIndex()
  {
    // Two CellValues built from equal text hold the same repository index rather than the text
    // itself.
    CellValue first = new CellValue("Shared text");
    CellValue second = new CellValue("Shared text");
    assertSame(CellValue.TYPE.STRING, first.getType());
    assertEquals(first.getValue(), second.getValue());
    assertEquals("Shared text", StringRepository.getString((Integer)first.getValue()));
    // A null string is stored as the text "null" and shares that text's index.
    assertEquals("null", new CellValue((String)null).toString());
    assertEquals(StringRepository.string("null"), new CellValue((String)null).getValue());
    assertEquals(StringRepository.getNumStrings(), StringRepository.getStrings().size());
  }
}
