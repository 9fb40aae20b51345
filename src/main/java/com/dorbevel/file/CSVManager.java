/*
 * Reads a CSV file whose first record is the header row and turns data rows into maps keyed by
 * header name. It can return every row, or only the first row whose chosen column matches a
 * reference. Each call opens, parses and closes the file on its own.
 */
package com.dorbevel.file;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CSVManager {

    public static List<Map<String, String>> getAllRowsAsMap(String filePath) throws Exception {
        List<Map<String, String>> result = new ArrayList<>();

        // CREATE CSV FORMAT WITH HEADERS
        try (Reader reader = new FileReader(filePath);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build())) {

            // setHeader with setSkipHeaderRecord takes the first record as the header, so this
            // loop starts at the first data row; a header-only file yields an empty list.
            for (CSVRecord record : csvParser) {
                Map<String, String> rowMap = new HashMap<>();

                for (String header : csvParser.getHeaderNames()) {
                    rowMap.put(header, record.get(header));
                }

                result.add(rowMap);
            }
        }

        return result;
    }

    /**
     * columnIndex is zero-based, and both sides are trimmed before an exact, case-sensitive
     * compare. For example, reference " A1" matches cell "A1 ". null means no row matched.
     */
    public static Map<String, String> getRowsAsMap(String filePath, String reference, int columnIndex) throws Exception {
        try (Reader reader = new FileReader(filePath);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build())) {

            for (CSVRecord record : csvParser) {
                String columnValue = record.get(columnIndex);

                if (columnValue.trim().equals(reference.trim())) {
                    Map<String, String> rowMap = new HashMap<>();

                    for (String header : csvParser.getHeaderNames()) {
                        rowMap.put(header, record.get(header));
                    }

                    // The first match wins; later rows with the same value are never read.
                    return rowMap;
                }
            }
        }

        return null;
    }
}
