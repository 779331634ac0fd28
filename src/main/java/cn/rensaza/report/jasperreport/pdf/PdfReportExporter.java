package cn.rensaza.report.jasperreport.pdf;

import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * 类PdfReportExporter.java的实现描述：pdf报表的输出器
 */
public class PdfReportExporter extends JRPdfExporter {

}
