/*
 * Writes each sheet of an .xlsx workbook to its own CSV file in the workbook's folder, named after
 * the sheet. main runs the conversion on one fixed path. convertExcelToCsvBySheet opens the
 * workbook, then walks it sheet by sheet, row by row and cell by cell. Each cell is turned into
 * its displayed text, CSV-escaped and comma-joined. Any failure is logged and rethrown as a
 * RuntimeException.
 */
package com.dorbevel.utility;

import com.dorbevel.manager.ReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2CSVConvertor {

    static ReportManager logger = new ReportManager(Excel2CSVConvertor.class);

    public static void main(String[] args) {
        String excelFilePath = "D:\\Workspace\\Sample\\Java\\core\\v1\\sample-test-suite\\src\\test\\resources\\Run_Manager.xlsx";
        convertExcelToCsvBySheet(excelFilePath);
        logger.pass("Completed");
    }

    public static void convertExcelToCsvBySheet(String excelFilePath) {
        try (FileInputStream inputStream = new FileInputStream(excelFilePath);
             Workbook workbook = new XSSFWorkbook(inputStream)) {
            // The workbook's parent folder becomes the output folder for every sheet's CSV.
            String inputDir = new File(excelFilePath).getParent();

            for (Sheet sheet : workbook) {
                String sheetName = sheet.getSheetName();
                String csvFilename = inputDir + File.separator + sheetName + ".csv";
                // One stream per sheet; an existing file with the same sheet name is overwritten.
                FileOutputStream outputStream = new FileOutputStream(csvFilename);
                DataFormatter dataFormatter = new DataFormatter();
                for (Row row : sheet) {
                    StringBuilder csvRow = new StringBuilder();
                    // Cells are read by column index, so a blank cell stays an empty field.
                    for (int colIndex = 0; colIndex < row.getLastCellNum(); colIndex++) {
                        Cell cell = row.getCell(colIndex);
                        // DataFormatter gives the text as Excel would show it. escapeCsv quotes a
                        // value holding a comma, quote or line break.
                        csvRow.append(StringEscapeUtils.escapeCsv(dataFormatter.formatCellValue(cell))).append(",");
                    }
                    // Only rows whose built text is longer than two characters are written. For
                    // example, two blank cells give ",," (length 2), so that row is dropped.
                    if (csvRow.length() > 2) {
                        // Drops the trailing comma added after the last cell.
                        csvRow.deleteCharAt(csvRow.length() - 1);
                        csvRow.append(System.lineSeparator());
                        // getBytes uses the platform default charset.
                        outputStream.write(csvRow.toString().getBytes());
                    }
                }
                outputStream.close();
            }

        } catch (Exception exe) {
            logger.error(exe.toString());
            throw new RuntimeException(exe);
        }
    }
}
