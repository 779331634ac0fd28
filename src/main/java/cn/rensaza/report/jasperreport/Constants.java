/*
 * Holds the report error codes and works out, once when the class loads, the directory where HTML
 * reports and their image folders are written.
 */
package cn.rensaza.report.jasperreport;

import cn.rensaza.common.component.Config;

public class Constants {

	public static final String REPORT_GENERATE_ERROR = "rptA01:生成报表错误";

	public final static String REPORT_MODEL_NOTEXIST = "rptA02:模板文件不存在";

	public final static String REPORT_COMPILE_ERROR = "rptA03:编译模板文件错误";

	public final static String REPORT_FILE_NOTEXIST = "rptA05:报表文件不存在";

	public static String htmlReportPath = null;
	static {
		htmlReportPath = Config.getInstance().getDownloadFilePath();
		if (htmlReportPath == null) {
			htmlReportPath = Config.getTempPath();
		}
		// The trailing slash is stripped so the appended suffix never doubles it: "/data/dl/"
		// becomes "/data/dl/jasper-report".
		if (htmlReportPath.endsWith("/")) {
			htmlReportPath = htmlReportPath.substring(0, htmlReportPath.length() - 1);
		}
		htmlReportPath += "/jasper-report";
	}

}
