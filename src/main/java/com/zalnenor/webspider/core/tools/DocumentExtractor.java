/*
 * Turns downloaded attachment bytes into an Attachment holding extracted text, a file-type
 * extension, a title and a last-modified time. officeExtractor lets POI's ExtractorFactory detect
 * the Office format, takes text and metadata per extractor type, and reads title and date from
 * OOXML core properties or OLE2 summary information; pdfExtractor does the same with PDFBox. Both
 * cut the text to MAX_WORDS characters before filtering it and drop modification times later than
 * the moment the call began. Parse errors are logged, and a partly filled Attachment is returned
 * instead of an exception.
 */
package com.zalnenor.webspider.core.tools;

import com.zalnenor.webspider.entity.Attachment;
import com.zalnenor.webspider.util.MyStringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.POITextExtractor;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.hdgf.extractor.VisioTextExtractor;
import org.apache.poi.hpbf.extractor.PublisherTextExtractor;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hslf.extractor.PowerPointExtractor;
import org.apache.poi.hsmf.extractor.OutlookTextExtactor;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hwpf.extractor.Word6Extractor;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * @ClassName DocumentExtractor
 * @Description 附件提取类
 */
public class DocumentExtractor {
	private static Logger logger = LoggerFactory.getLogger(DocumentExtractor.class);
	
	/**
	 * The limit counts characters (String length), not words, and it is applied before filtration,
	 * so stored content may end up shorter.
	 */
	private final static int MAX_WORDS=100000;//附件正文最大长度

	
	public static Attachment officeExtractor(byte[] bytes) {
		// Reference time for discarding future modification dates; a file stamped a year ahead
		// keeps lastmodify unset.
		Long now= System.currentTimeMillis();
		Attachment doc=new Attachment();
		StringBuilder  sb = new StringBuilder();
		InputStream inputStream = new ByteArrayInputStream(bytes);
		POIXMLProperties.CoreProperties coreProperties=null;
		SummaryInformation si=null;
		String filetype="";
		
		POITextExtractor textExtractor=null;
		ExcelExtractor excelExtractor=null;
		XSSFExcelExtractor xssfExcelExtractor=null;
		Word6Extractor word6Extractor=null;
		WordExtractor wordExtractor=null;
		XWPFWordExtractor xwpfWordExtractor=null;
		PowerPointExtractor powerPointExtractor=null;
		XSLFPowerPointExtractor xslfPowerPointExtractor=null;
		VisioTextExtractor visioTextExtractor=null;
		PublisherTextExtractor publisherTextExtractor=null;
		OutlookTextExtactor outlookTextExtactor=null;
		
		try {
			// The factory reads the stream and picks an extractor by detected format; a format
			// that no branch below handles leaves content empty and filetype "".
			textExtractor = ExtractorFactory.createExtractor(inputStream);
			if (textExtractor instanceof ExcelExtractor) {
				excelExtractor = (ExcelExtractor) textExtractor;
				si=excelExtractor.getSummaryInformation();
				sb.append(excelExtractor.getText());
				filetype=".xls";
			} else if (textExtractor instanceof XSSFExcelExtractor) {
				xssfExcelExtractor = (XSSFExcelExtractor) textExtractor;
				coreProperties=xssfExcelExtractor.getCoreProperties();
				// xlsx text comes from SaxExcelExtractor rather than from the XSSF extractor,
				// which here supplies only the core properties.
				SaxExcelExtractor saxExcelExtractor=new SaxExcelExtractor();
				// the original stream has already been read by the extractor factory
				saxExcelExtractor.processAllSheets(new ByteArrayInputStream(bytes));
				sb.append(saxExcelExtractor.getText());
				filetype=".xlsx";
			} else if (textExtractor instanceof Word6Extractor) {
				word6Extractor = (Word6Extractor) textExtractor;
				si=word6Extractor.getSummaryInformation();
				sb.append(word6Extractor.getText());
				filetype=".doc";
			} else if (textExtractor instanceof WordExtractor) {
				wordExtractor = (WordExtractor) textExtractor;
				si=wordExtractor.getSummaryInformation();
				sb.append(wordExtractor.getText());
				filetype=".doc";
			} else if (textExtractor instanceof XWPFWordExtractor) {
				xwpfWordExtractor = (XWPFWordExtractor) textExtractor;
				coreProperties=xwpfWordExtractor.getCoreProperties();
				sb.append(xwpfWordExtractor.getText());
				filetype=".docx";
			} else if (textExtractor instanceof PowerPointExtractor) {
				powerPointExtractor = (PowerPointExtractor) textExtractor;
				si=powerPointExtractor.getSummaryInformation();
				sb.append(powerPointExtractor.getText());
				// Notes are appended straight after the slide text, with no separator.
				sb.append(powerPointExtractor.getNotes());
				filetype=".ppt";
			} else if(textExtractor instanceof XSLFPowerPointExtractor){
				xslfPowerPointExtractor = (XSLFPowerPointExtractor) textExtractor;
				coreProperties = xslfPowerPointExtractor.getCoreProperties();
				// Both flags are switched on so pptx output holds slides and notes, as the ppt
				// branch does.
				xslfPowerPointExtractor.setSlidesByDefault(true);
				xslfPowerPointExtractor.setNotesByDefault(true);
				sb.append(xslfPowerPointExtractor.getText());
				filetype=".pptx";
			} else if (textExtractor instanceof VisioTextExtractor) {
				visioTextExtractor = (VisioTextExtractor) textExtractor;
				si=visioTextExtractor.getSummaryInformation();
				sb.append(visioTextExtractor.getText());
				filetype=".vsd";
			} else if (textExtractor instanceof PublisherTextExtractor) {
				publisherTextExtractor = (PublisherTextExtractor) textExtractor;
				si=publisherTextExtractor.getSummaryInformation();
				sb.append(publisherTextExtractor.getText());
				filetype=".pub";
			} else if (textExtractor instanceof OutlookTextExtactor){
				outlookTextExtactor = (OutlookTextExtactor) textExtractor;
				si=outlookTextExtactor.getSummaryInformation();
				sb.append(outlookTextExtactor.getText());
				filetype=".msg";
			}
			
		} catch (XmlException |OpenXML4JException |IOException | SAXException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if (textExtractor != null)
					textExtractor.close();
				if (excelExtractor != null)
					excelExtractor.close();
				if (xssfExcelExtractor != null)
					xssfExcelExtractor.close();
				if (word6Extractor != null)
					word6Extractor.close();
				if (wordExtractor != null)
					wordExtractor.close();
				if (xwpfWordExtractor != null)
					xwpfWordExtractor.close();
				if (powerPointExtractor != null)
					powerPointExtractor.close();
				if (xslfPowerPointExtractor != null)
					xslfPowerPointExtractor.close();
				if (visioTextExtractor != null)
					visioTextExtractor.close();
				if (publisherTextExtractor != null)
					publisherTextExtractor.close();
				if (outlookTextExtactor != null)
					outlookTextExtactor.close();
		    } catch (IOException e) {
		    	logger.error(e.getMessage());
				e.printStackTrace();
		    } finally {
		        // Runs even if a close throws, so the byte stream is released in every case.
		        IOUtils.closeQuietly(inputStream);
		    }
		}
		// coreProperties is set only by the xlsx, docx and pptx branches and si only by the other
		// branches, so at most one source applies; with neither, title and date stay unset.
		if(coreProperties == null){
			if(si != null){
				if(si.getLastSaveDateTime() != null){
					Long date =si.getLastSaveDateTime().getTime();
					if(date<=now){
						doc.setLastmodify(si.getLastSaveDateTime().getTime());
					}
				}
				if(si.getTitle()!=null){
					doc.setTitle(si.getTitle());
				}
			}
			
		}else{
			if(coreProperties.getModified() != null){
				Long date =coreProperties.getModified().getTime();
				if(date <= now){
					doc.setLastmodify(coreProperties.getModified().getTime());
				}
			}
			if(coreProperties.getTitle()!=null){
				doc.setTitle(coreProperties.getTitle());
			}
		}
		String content=sb.toString();
		// For example, 150000 extracted characters are cut to the first 100000 before filtration.
		if(content.length()>MAX_WORDS){
			content=content.substring(0, MAX_WORDS);
		}
		content = MyStringUtils.filtration(content);
		doc.setContent(content);
		doc.setFileType(filetype);
		
		return doc;
	}

	
	/**
	 * Parses the whole PDF from memory and strips text from every page with default settings; on
	 * IOException only the message is logged, and the returned Attachment may lack content, title
	 * and date.
	 */
	public static Attachment pdfExtractor(byte[] bytes) {		
        Long now= System.currentTimeMillis();
        Attachment doc=new Attachment();
        PDDocument pdfdocument=null;
        try {
        	pdfdocument = PDDocument.load(bytes);
            PDFTextStripper stripper = new PDFTextStripper();
            PDDocumentInformation pdfDocumentInformation = pdfdocument.getDocumentInformation();
            //抽取文本内容
            String content = stripper.getText(pdfdocument);
            if(content.length() > MAX_WORDS){
				content = content.substring(0, MAX_WORDS);
			}
			content = MyStringUtils.filtration(content);
			doc.setContent(content);
            
			// The modification date goes through the same future-date check as in officeExtractor.
			if(pdfDocumentInformation!=null){
				//获取文件修改时间和标题
				if(pdfDocumentInformation.getModificationDate()!=null){
					Long date=(pdfDocumentInformation.getModificationDate().getTimeInMillis());
					if(date<=now){
						doc.setLastmodify(pdfDocumentInformation.getModificationDate().getTimeInMillis());
					}
				}
				if(pdfDocumentInformation.getTitle()!=null){
					doc.setTitle(pdfDocumentInformation.getTitle());
				}
			}
			        	
        } catch (IOException e) {
            logger.error(e.getMessage());
        }finally{
        	// Close failures are printed, not logged, and do not change the returned document.
        	if(pdfdocument!=null){
        		try {
					pdfdocument.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return doc;
    }

}
