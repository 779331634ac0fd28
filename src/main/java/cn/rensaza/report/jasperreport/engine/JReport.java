/*
 * Base class for the report formats: subclasses call getModelName to turn a template path such as
 * "/jasper-report/x.jasper" into the filesystem path of a compiled template, then fill and export
 * it. Without a web root, the compiled file is copied from the classpath, or compiled from the
 * matching .jrxml, into the resource or temp directory and remembered in a static map. With a web
 * root, the file under WEB-INF/classes is recompiled from its .jrxml when missing or older than
 * the source. The static counter gives subclasses unique output file numbers.
 */
package cn.rensaza.report.jasperreport.engine;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.report.jasperreport.Constants;
import cn.rensaza.report.jasperreport.txn.VoReportParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.log4j.Logger;

/**
 * 类JReport.java的实现描述：报表类，报表虚类，报表输出从该类中派生。
 */
public abstract class JReport {
	protected static Logger log = TxnLogger.getLogger(JReport.class.getName());
	/**
	 * Paths already copied or compiled in this process; a hit skips all further work, and the
	 * value "1" is only a marker.
	 */
	private static ConcurrentHashMap tempModelFile = new ConcurrentHashMap();

	/**
	 * Shared by every subclass; starts at 1 and grows by one per HTML report.
	 */
	protected static final AtomicInteger reportFileId = new AtomicInteger(1);

	/**
	 * 得到编译模板文件名
	 * 
	 * @param fileName 原始文件名
	 * @return 编译后文件名
	 * @throws TxnException 如果转换出现异常
	 */
	protected String getModelName(String fileName) throws TxnException {
		// The branch depends on whether a web root is configured: no root means templates come
		// from the classpath, a root means they are files under WEB-INF/classes.
		String rootPath = Config.getRootPath();
		if (rootPath == null) {
			String resourcePath = Config.getInstance().getResourcePath();
			if (resourcePath == null) {
				resourcePath = Config.getTempPath();
			}
			if (!resourcePath.endsWith("/")) {
				resourcePath += "/";
			}

			// 生成资源文件
			String fullName = resourcePath + fileName;
			// The canonical-path check reports any name whose ".." segments resolve outside the
			// resource directory as a missing template.
			if (!isInside(resourcePath, fullName)) {
				throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "报表的模板文件[" + fileName + "]不存在");
			}
			// An earlier call already placed this file, so it is returned without reading the
			// classpath again.
			if (tempModelFile.get(fullName) != null) {
				return fullName;
			}

			// 生成临时文件，第一种情况：直接读取.jasper文件
			InputStream is = null;
			try {
				is = this.getClass().getResourceAsStream(fileName);
				if (is != null) {
					// A compiled template found on the classpath is copied as is; any exception
					// during the copy falls through to compiling the .jrxml.
					FileUtil.copy(is, fullName);
					tempModelFile.put(fullName, "1");
					return fullName;
				}
			} catch (Exception e) {
				// 复制失败时改用.jrxml文件编译
			} finally {
				FileUtil.closeInputStream(is);
			}

			// 第二种编译方式：用.jasper文件名取得.jrxml文件名
			String xmlFile = fileName.substring(0, fileName.length() - 6) + "jrxml";
			try {
				is = this.getClass().getResourceAsStream(xmlFile);
			} catch (Exception e) {

			}
			if (is == null) {
				throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "报表的模板文件[" + fileName + "]不存在");
			}

			try {
				// Compiles from the classpath stream straight into fullName, then caches the path
				// so the next call returns at the check above.
				compileReport(is, fullName, fileName);
				tempModelFile.put(fullName, "1");
				return fullName;
			} finally {
				FileUtil.closeInputStream(is);
			}
		}

		// Here the compiled template and its source sit side by side under the web application's
		// classes directory.
		String fullName = rootPath + "/WEB-INF/classes" + fileName;
		if (!isInside(rootPath + "/WEB-INF/classes", fullName)) {
			throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "报表的模板文件[" + fileName + "]不存在");
		}
		// Same six-character replacement: "…/a.jasper" pairs with "…/a.jrxml".
		String sourceFile = fullName.substring(0, fullName.length() - 6) + "jrxml";
		File bf = new File(fullName);
		File sf = new File(sourceFile);
		// Missing compiled file with no source is an error; missing compiled file with a source is
		// compiled; both present recompiles only when the source is newer; a compiled file without
		// a source is used as it is.
		if (!bf.exists()) {
			if (!sf.exists()) {
				throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "报表的模板文件[" + fileName + "]不存在");
			}
			compileReport(sourceFile, fullName, fileName);
		} else if (sf.exists()) {
			// 源文件的时间比资源文件晚，重新生成
			if (sf.lastModified() > bf.lastModified()) {
				compileReport(sourceFile, fullName, fileName);
			}
		}

		return fullName;
	}

	/**
	 * 判断文件是否位于指定目录下
	 * 
	 * @param base 目录
	 * @param path 文件名
	 * @return 位于目录下时返回true
	 */
	private static boolean isInside(String base, String path) {
		try {
			// Canonical paths resolve ".." and links before comparing.
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			// Appending the separator stops "/a/bc" from counting as inside "/a/b"; the base
			// itself also counts as inside.
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.equals(b) || p.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside, which callers report as a
			// missing template.
			return false;
		}
	}

	/**
	 * 编译报表
	 * 
	 * @param sourceFile 源文件名
	 * @param reportFile 目标文件名
	 * @param reportName 报表名（用于错误输出）
	 * @throws TxnException 编译出现的错误
	 */
	private void compileReport(String sourceFile, String reportFile, String reportName) throws TxnException {
		try {
			// Compiles the .jrxml file at sourceFile and writes the result to reportFile; a
			// compile failure is reported with the template-not-found code and the original
			// exception.
			JasperCompileManager.compileReportToFile(sourceFile, reportFile);
		} catch (JRException e) {
			throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "编译报表的模板文件[" + reportName + "]时错误", e);
		}
	}

	/**
	 * 编译报表
	 * 
	 * @param is 报表模板文件流
	 * @param reportFile 目标文件名
	 * @param reportName 报表名（用于错误输出）
	 * @throws TxnException 编译出现的错误
	 */
	private void compileReport(InputStream is, String reportFile, String reportName) throws TxnException {
		// The output file is opened before compiling and closed in finally, so it is closed on
		// failure as well.
		OutputStream os = FileUtil.openWriteFile(reportFile);
		try {
			JasperCompileManager.compileReportToStream(is, os);
		} catch (JRException e) {
			throw new TxnDataException(Constants.REPORT_MODEL_NOTEXIST, "编译报表的模板文件[" + reportName + "]时错误", e);
		} finally {
			FileUtil.closeOutputStream(os);
		}
	}

	/**
	 * 虚方法：创建报表
	 * 
	 * @param context 交易上下文
	 * @param param 报表参数VO
	 * @param parameters 参数列表
	 * @param embedFlag 输出选择项
	 * @throws TxnException
	 */
	public abstract void createReport(TxnContext context, VoReportParameter param, HashMap parameters, boolean embedFlag) throws TxnException;

}
