/*
 * Streams every worksheet of an xlsx package through POI's SAX sheet handler and turns it into
 * plain text without loading whole sheets into memory. processAllSheets opens the package, wires
 * one parser to an inner handler, and parses each sheet in turn, writing the sheet name first. The
 * inner handler appends rows and cells straight into the outer text buffer, which getText returns.
 */
package com.zalnenor.webspider.core.tools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.util.SAXHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @ClassName SaxExcelExtractor
 * @Description xlsx文本提取类，使用POI事件(SAX)方式逐行读取，避免大文件占用内存
 */
public class SaxExcelExtractor {

    /**
     * Shared by processAllSheets and the inner handler and never cleared, so a second
     * processAllSheets call on the same instance appends after the earlier text.
     */
    private StringBuilder text = new StringBuilder();

    public SaxExcelExtractor() {
    }

    /**
     * 读取所有sheet的文本：每个sheet先输出sheet名，每行一行，单元格之间以制表符分隔
     *
     * @param in xlsx文件流
     */
    public void processAllSheets(InputStream in) throws IOException, OpenXML4JException, SAXException {
        OPCPackage pkg = OPCPackage.open(in);
        try {
            XSSFReader reader = new XSSFReader(pkg);
            ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
            StylesTable styles = reader.getStylesTable();
            XMLReader parser;
            try {
                parser = SAXHelper.newXMLReader();
            } catch (ParserConfigurationException e) {
                // Wrapped so a parser setup failure surfaces through the method's declared
                // SAXException.
                throw new SAXException(e);
            }
            // The null comments table keeps cell comments from reaching the handler, and false
            // makes formula cells report their cached results rather than formula text; this one
            // parser and handler serve every sheet.
            parser.setContentHandler(new XSSFSheetXMLHandler(styles, null, strings, new SheetTextHandler(), new DataFormatter(), false));
            // The cast is needed because getSheetName exists only on SheetIterator, and it names
            // the sheet last returned by next().
            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            while (sheets.hasNext()) {
                try (InputStream sheet = sheets.next()) {
                    // The name is written before parsing so it heads that sheet's rows.
                    text.append(sheets.getSheetName()).append('\n');
                    parser.parse(new InputSource(sheet));
                }
            }
        } finally {
            // 只读，不回写文件
            pkg.revert();
        }
    }

    public String getText() {
        return text.toString();
    }

    private class SheetTextHandler implements SheetContentsHandler {

        /**
         * True until the current row's first cell is written; it decides whether a tab goes before
         * a cell.
         */
        private boolean firstCell;

        @Override
        public void startRow(int rowNum) {
            firstCell = true;
        }

        @Override
        public void endRow(int rowNum) {
            // Every row ends with a newline, including a row with no reported cells.
            text.append('\n');
        }

        @Override
        public void cell(String cellReference, String formattedValue, XSSFComment comment) {
            // A row with cells x and y becomes x, tab, y, then the newline from endRow; a null
            // value still moves past the first-cell state, leaving an empty column.
            if (!firstCell) {
                text.append('\t');
            }
            firstCell = false;
            if (formattedValue != null) {
                text.append(formattedValue);
            }
        }

        @Override
        public void headerFooter(String headerFooterText, boolean isHeader, String tagName) {
        }
    }
}
