/*
 * Reads one sheet of an .xlsx workbook whose first row holds the headers and turns data rows into
 * maps from trimmed header text to trimmed display text. It can return all rows, or only the first
 * row whose chosen column matches a reference. Each call opens and closes the workbook through
 * try-with-resources. Both methods read cells through getCellValue, so numbers and dates come back
 * as the sheet displays them.
 */
package com.dorbevel.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelManager {

    /**
     * DataFormatter gives the cell's displayed text, for example "42" for a whole-number cell
     * rather than "42.0". It gives "" for a null cell, so a short row still gets an entry for each
     * header.
     */
    private static String getCellValue(Cell cell) {
        DataFormatter dataFormatter = new DataFormatter();
        return dataFormatter.formatCellValue(cell);
    }

    public static List<Map<String, String>> getAllRowsAsMap(String filePath, String sheetName) throws IOException {
        List<Map<String, String>> result = new ArrayList<>();

        try (FileInputStream fis = new FileInputStream(filePath);
             Workbook workbook = new XSSFWorkbook(fis)) {
            Sheet sheet = workbook.getSheet(sheetName);
            Row headerRow = sheet.getRow(0);
            // getLastCellNum is one past the last cell index, so it works as the exclusive column
            // bound; headers in A to D give 4. The header row's width sets how many columns every
            // data row is read for.
            int numColumns = headerRow.getLastCellNum();

            // getLastRowNum is the zero-based index of the last row, hence the inclusive bound,
            // starting just after the header row.
            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                Row currentRow = sheet.getRow(rowIndex);
                // A never-written row is skipped, as the CSV parser skips an empty line.
                if (currentRow == null) continue;
                Map<String, String> rowMap = new HashMap<>();

                for (int colIndex = 0; colIndex < numColumns; colIndex++) {
                    Cell headerCell = headerRow.getCell(colIndex);
                    Cell currentCell = currentRow.getCell(colIndex);
                    String header = headerCell.getStringCellValue();
                    String value = getCellValue(currentCell);

                    rowMap.put(header.trim(), value.trim());
                }

                result.add(rowMap);
            }
        }

        return result;
    }

    public static Map<String, String> getRowAsMap(String filePath, String sheetName, String reference, int columnIndex) throws IOException {
        try (FileInputStream fis = new FileInputStream(filePath);
             Workbook workbook = new XSSFWorkbook(fis)) {

            Sheet sheet = workbook.getSheet(sheetName);
            Row headerRow = sheet.getRow(0);
            int numColumns = headerRow.getLastCellNum();

            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                Row currentRow = sheet.getRow(rowIndex);
                if (currentRow == null) continue;
                // columnIndex is zero-based, so column A is 0.
                Cell scenarioCell = currentRow.getCell(columnIndex);
                // The lookup cell is read as it is shown, so a blank cell reads as "" and its row
                // is passed over.
                String scenarioName = getCellValue(scenarioCell);

                if (scenarioName.trim().equals(reference.trim())) {
                    Map<String, String> rowMap = new HashMap<>();

                    for (int colIndex = 0; colIndex < numColumns; colIndex++) {
                        Cell headerCell = headerRow.getCell(colIndex);
                        Cell currentCell = currentRow.getCell(colIndex);
                        String header = headerCell.getStringCellValue();
                        String value = getCellValue(currentCell);

                        rowMap.put(header.trim(), value.trim());
                    }

                    // The workbook is closed on the way out of the try, even on this early return;
                    // null below means no row matched.
                    return rowMap;
                }
            }
        }

        return null;
    }
}
