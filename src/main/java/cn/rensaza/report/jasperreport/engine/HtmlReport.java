/*
 * Renders a report to an HTML file under Constants.htmlReportPath, named by the counter shared
 * through JReport. With embedFlag the body of that file is read back into the context under
 * "jasper-report" and the file is deleted; otherwise the file itself is registered as a download.
 * Images are either referenced at a fixed relative URI or written to a per-report folder that a
 * scheduled task deletes later.
 */
package cn.rensaza.report.jasperreport.engine;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.task.DeleteTempFile;
import cn.rensaza.common.component.task.SystemTaskList;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.report.jasperreport.Constants;
import cn.rensaza.report.jasperreport.txn.VoReportParameter;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

/**
 * 类HtmlReport.java的实现描述：网页报表
 */
public class HtmlReport extends JReport {

	/**
	 * 创建报表网页
	 * 
	 * @param context 交易上下文
	 * @param param 报表参数VO
	 * @param parameters 参数列表
	 * @param embedFlag true：只生成网页文本；false：将网页文件输出到ctrl软件包中
	 * @throws TxnException 网页生成中出现的错误
	 */
	public void createReport(TxnContext context, VoReportParameter param, HashMap parameters, boolean embedFlag) throws TxnException {

		// 报表模板文件名
		String modelFile = param.getModelFile();

		// 输出文件名
		String reportName = param.getReportName();
		// Without a report name, the last path segment of the template is used, e.g.
		// "/sales/month.jasper" gives "month.jasper".
		if (reportName == null || reportName.length() == 0) {
			int ptr = modelFile.lastIndexOf('/');
			reportName = modelFile.substring(ptr + 1);
		}
		String sourceFileName = getModelName("/jasper-report" + modelFile);
		// 目标文件名
		String reportId = String.valueOf(reportFileId.getAndIncrement());
		String htmlFileName = "/report-" + reportId + ".html";
		String resultFile = Constants.htmlReportPath + htmlFileName;

		// 数据源
		String dbName = param.getDbName();
		Connection conn = ConnectFactory.getInstance().getConnection(dbName).getConnection();
		try {
			// This flag decides in runReportToHtmlFile whether images go to a per-report folder on
			// disk or to the fixed shared URI.
			boolean isOutputImage = param.getOutputImage();
			runReportToHtmlFile(sourceFileName, resultFile, parameters, conn, reportId, isOutputImage);

		} catch (JRException e) {
			throw new TxnDataException(Constants.REPORT_GENERATE_ERROR, "生成报表[" + reportName + "]时错误，引擎错误", e);
		}
		if (embedFlag) {
			String reportHTML = FileUtil.readFile(resultFile);
			// Only the content between the body tags is kept: for "<html><body
			// bgcolor=x>T</body></html>" the text after the '>' closing the body tag up to the
			// last "</body>" gives "T". When "<body" is missing, or sits at index 0, the whole
			// file text is kept.
			int ptr = reportHTML.indexOf("<body");
			if (ptr > 0) {
				ptr = reportHTML.indexOf('>', ptr);
				int ptr1 = reportHTML.lastIndexOf("</body>");
				reportHTML = reportHTML.substring(ptr + 1, ptr1);
			}
			context.setValue("jasper-report", reportHTML);
			// The file is removed once its text is in the context; in the download branch it is
			// kept because the download entry refers to its path.
			new File(resultFile).delete();
		} else {
			VoCtrl ctrl = context.getConttrolData();
			ctrl.addDownloadFile(reportName + ".html", resultFile, "text/html");
		}

	}

	private void runReportToHtmlFile(String sourceFileName, String destFileName, HashMap parameters, Connection conn, String reportId, boolean isOutputImage)
			throws JRException {
		JRHtmlExporter exporter = new JRHtmlExporter();
		JasperPrint jasperPrint = JasperFillManager.fillReport(sourceFileName, parameters, conn);
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFileName);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "GBK");

		// Inserted between pages so each page starts on a new sheet when the page is printed.
		exporter.setParameter(JRHtmlExporterParameter.BETWEEN_PAGES_HTML, "<p style='page-break-after:always'></p>");
		// 判断是否要将图片输出到本地
		if (!isOutputImage) {
			// Images are not written to disk; the HTML refers to them under the fixed relative URI
			// "module/report/img/".
			exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.FALSE);
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "module/report/img/");
		} else {
			// With report id 7, images go to "<htmlReportPath>/img-7/" and the page links to them
			// as "jasper-report/img-7/", so each report has its own folder.
			String imgPath = "/img-" + reportId + "/";
			String fullImgPath = Constants.htmlReportPath + imgPath;
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME, fullImgPath);
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "jasper-report" + imgPath);

			// 加入删除图片文件任务，10分钟后删除临时文件
			SystemTaskList.addTask(new DeleteTempFile(fullImgPath, 600000L));
		}

		// Writes the HTML file, and the image folder when enabled, using the parameters set above;
		// failures surface as JRException to createReport.
		exporter.exportReport();
	}

}
