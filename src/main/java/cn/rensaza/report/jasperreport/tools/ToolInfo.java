/*
 * Pairs a report tool's name with the class name used to build it. getInstance creates the object
 * through TxnClassFactory, casts it to ReportTool and hands it the transaction context, so helper
 * methods called during a report run can reach transaction data.
 */
package cn.rensaza.report.jasperreport.tools;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.report.ReportTool;

import org.apache.log4j.Logger;

/**
 * JasperReport打印引擎在报表运行时修正报表的数据时使用的功能类的构造类
 * 功能类要从ReportTool继承，并定义提供的运行时修正函数
 */
public class ToolInfo {
    protected static Logger log = TxnLogger.getLogger(ToolInfo.class.getName());
    
	private String toolName = null;
	private String clazzName = null;
	
	public ToolInfo(String toolName, String clazzName) {
		this.toolName = toolName;
		this.clazzName = clazzName;		
	}
	
	public String getToolName() {
		return toolName;
	}
	
	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public String getClazzName() {
		return clazzName;
	}
	
	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}
		
	public ReportTool getInstance(TxnContext context) {
		try {
			ReportTool tool = (ReportTool)TxnClassFactory.getInstance().getObject(this, clazzName); 
			tool.setContext(context);
			return tool;
		}catch(Exception e) {
		   // Failures in creation, in the cast or in setContext are logged and turned into a null
		   // return.
		   log.warn("创建类["+clazzName+"]时错误", e);	
		}		
		return null;
	}
}
