/*
 * Builds small documents in memory with Apache POI and PDFBox and passes their bytes to
 * DocumentExtractor. officeExtractor gets only a byte array, so the tests also check that it
 * reports .docx or .xlsx by itself. The PDF test compares pdfExtractor's text exactly, including
 * how whitespace is handled.
 */
package com.zalnenor.webspider.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnenor.webspider.entity.Attachment;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

public class DocumentExtractorTest {

    @Test
    public void docxTextIsExtracted() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Annual report 2023");
            doc.write(out);
        }
        // Only bytes are passed, so the file type must be derived from the content.
        Attachment attachment = DocumentExtractor.officeExtractor(out.toByteArray());
        assertEquals(".docx", attachment.getFileType());
        assertTrue(attachment.getContent(), attachment.getContent().contains("Annual report 2023"));
    }

    @Test
    public void xlsxTextOfEverySheetIsExtracted() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFRow row = wb.createSheet("first").createRow(0);
            row.createCell(0).setCellValue("alpha");
            // A numeric cell; the expected text has 42, not 42.0.
            row.createCell(1).setCellValue(42);
            // The second sheet has data only at row 3, column 2; the expected text puts the sheet
            // name on its own line before the value.
            wb.createSheet("second").createRow(3).createCell(2).setCellValue("omega");
            wb.write(out);
        }
        Attachment attachment = DocumentExtractor.officeExtractor(out.toByteArray());
        assertEquals(".xlsx", attachment.getFileType());
        // Cells of one row are joined by a single space.
        assertTrue(attachment.getContent(), attachment.getContent().contains("alpha 42"));
        assertTrue(attachment.getContent(), attachment.getContent().contains("second\nomega"));
    }

    @Test
    public void pdfTextIsExtracted() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(doc, page)) {
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 12);
                stream.newLineAtOffset(50, 700);
                // The drawn text has three spaces in a row, while the expected result has one and
                // no surrounding whitespace, so runs of spaces are collapsed and the ends trimmed.
                stream.showText("Hello   PDF text");
                stream.endText();
            }
            doc.save(out);
        }
        Attachment attachment = DocumentExtractor.pdfExtractor(out.toByteArray());
        assertEquals("Hello PDF text", attachment.getContent());
    }
}
