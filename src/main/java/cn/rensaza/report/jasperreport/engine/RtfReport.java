/*
 * Produces an RTF report by resolving the compiled template through JReport.getModelName, filling
 * it from the named data source and exporting it into an in-memory buffer with GBK character
 * encoding. The bytes are stored in the context under "jasper-report" as a string, and the
 * download entry refers back to that value through "@jasper-report" with an .rtf name.
 */
package cn.rensaza.report.jasperreport.engine;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.report.jasperreport.Constants;
import cn.rensaza.report.jasperreport.txn.VoReportParameter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRRtfExporter;

/**
 * 类RtfReport.java的实现描述：rtf报表
 */
public class RtfReport extends JReport {

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.rensaza.report.jasperreport.engine.JReport#createReport(cn.rensaza.common.context.TxnContext,
	 *      cn.rensaza.report.jasperreport.txn.VoReportParameter, java.util.HashMap,
	 *      boolean)
	 */
	public void createReport(TxnContext context, VoReportParameter param, HashMap parameters, boolean embedFlag) throws TxnException {
		// 报表模板文件名
		String modelFile = param.getModelFile();
		log.info("创建报表 ==> " + modelFile);
		// 输出文件名
		String reportName = param.getReportName();
		// Without a report name, the last path segment of the template is used, so
		// "/sales/month.jasper" gives a download named "month.jasper.rtf".
		if (reportName == null || reportName.length() == 0) {
			int ptr = modelFile.lastIndexOf('/');
			reportName = modelFile.substring(ptr + 1);
		}
		// Added after the default name is taken, so the name never contains the prefix.
		modelFile = "/jasper-report" + modelFile;
		// 源文件和目标文件名
		String sourceFileName = getModelName(modelFile);
		// 数据源
		String dbName = param.getDbName();
		Connection conn = ConnectFactory.getInstance().getConnection(dbName).getConnection();
		try {
			byte[] data = runReportToRtf(sourceFileName, parameters, conn);
			// ISO-8859-1 maps each byte to one character, so the RTF bytes can be turned back
			// exactly from the stored string.
			String result = new String(data, "ISO-8859-1");
			context.setValue("jasper-report", result);
		} catch (JRException e) {
			throw new TxnDataException(Constants.REPORT_GENERATE_ERROR, "生成报表[" + reportName + "]时错误，引擎错误", e);
		} catch (UnsupportedEncodingException e) {
			throw new TxnDataException(Constants.REPORT_GENERATE_ERROR, "生成报表[" + reportName + "]时错误，格式错误", e);
		}

		VoCtrl ctrl = context.getConttrolData();
		// Registered only after a successful export, because both failure paths above throw first.
		ctrl.addDownloadFile(reportName + ".rtf", "@jasper-report", "application/rtf");
	}

	private byte[] runReportToRtf(String sourceFileName, HashMap parameters, Connection conn) throws JRException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JRRtfExporter exporter = new JRRtfExporter();

		// Runs the template's query on the given connection with the caller's parameters to build
		// the pages.
		JasperPrint jasperPrint = JasperFillManager.fillReport(sourceFileName, parameters, conn);

		// GBK is the encoding the exporter uses for the report's text.
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "GBK");
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);

		exporter.exportReport();

		return baos.toByteArray();
	}

}
