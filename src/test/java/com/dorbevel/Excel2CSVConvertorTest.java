/*
 * Builds a two-sheet workbook with Apache POI, converts it, and checks that each sheet becomes a
 * CSV named after the sheet next to the workbook. The first sheet has a gap in its data row, and
 * the second has a value containing a comma.
 */
package com.dorbevel;

import com.dorbevel.utility.Excel2CSVConvertor;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;
import org.testng.annotations.Test;

public class Excel2CSVConvertorTest {

    @Test
    public void eachSheetBecomesACsvWithBlankCellsKeptInPlace() throws Exception {
        Path dir = Files.createDirectories(Paths.get("target", "excel2csv"));
        try (XSSFWorkbook workbook = new XSSFWorkbook();
             FileOutputStream out = new FileOutputStream(dir.resolve("Book.xlsx").toFile())) {
            Sheet sheet = workbook.createSheet("APIDetails");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("TestMethodName");
            header.createCell(1).setCellValue("RequestURL");
            header.createCell(2).setCellValue("EndPoint");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("getUser");
            // Cell 1 is never created, so the RequestURL column of this row has no cell at all.
            row.createCell(2).setCellValue("/users/1");
            // The comma inside this value forces CSV quoting.
            workbook.createSheet("Other").createRow(0).createCell(0).setCellValue("a, b");
            workbook.write(out);
        }
        Excel2CSVConvertor.convertExcelToCsvBySheet(dir.resolve("Book.xlsx").toString());
        // The missing cell turns into an empty field, which keeps /users/1 in the third column:
        // "getUser,,/users/1".
        Assert.assertEquals(Files.readAllLines(dir.resolve("APIDetails.csv")),
                List.of("TestMethodName,RequestURL,EndPoint", "getUser,,/users/1"));
        // A value containing a comma comes out wrapped in double quotes.
        Assert.assertEquals(Files.readAllLines(dir.resolve("Other.csv")), List.of("\"a, b\""));
    }
}
