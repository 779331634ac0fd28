/*
 * Holds a single, eagerly created registry of report tools read once from report-tools.xml. Each
 * tool element's name and class become a ToolInfo, and if reading fails or yields nothing, a
 * single codemap tool is registered instead. prepareReportTools then puts one tool instance per
 * entry into the Jasper parameter map under the tool's name, bound to the current transaction
 * context.
 */
package cn.rensaza.report.jasperreport.tools;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReportToolManager {
    protected static Logger log = TxnLogger.getLogger(ReportToolManager.class.getName());
     
    private static String TOOL_FILENAME = "/classes/jasper-report/report-tools.xml";
       
    /**
        报表需要调用的工具类的集合，配置文件格式为
        <root>
            <tool name="工具名" class="util.Util"/>
            ......
        </root>      
     */
    private ArrayList list = new ArrayList();
    
    /** 对象唯一实例 */
    private static ReportToolManager instance = new ReportToolManager();
             
    private ReportToolManager() {
        // 读入工具类配置信息
        try {
            DataBus data = XmlParser.parserXmlFile(TOOL_FILENAME);
            Recordset tools = data.getRecordset("tool");
            for (int ii = 0; ii < tools.size(); ii ++) {
               DataBus tool = tools.get(ii);
               String name = tool.getValue("name");
               String clazzName = tool.getValue("class");
               ToolInfo t = new ToolInfo(name, clazzName);
               list.add(t);
            }
        }catch(Exception e) {
            // The exception is logged without its stack trace, and tools parsed before the failure
            // stay in the list.
            log.warn("解析报表工具的配置文件["+TOOL_FILENAME+"]时错误");
        }
        
        // 至少包括了codemap这个工具
        if (list.size()==0) {
            ToolInfo t = new ToolInfo("codemap", "cn.rensaza.common.txn.report.CodeMap");
            list.add(t);            
        }
    }
    
    public static ReportToolManager getInstance() {
        return instance;
    }
    
    /**
     * 将各报表工具类的实例放入报表参数中
     * @param TxnContext context
     * @param HashMap param Jasper处理时使用的参数HashMap
     */
    public void prepareReportTools(TxnContext context, HashMap param) {        	    
	    for (int ii = 0; ii < list.size(); ii ++) {
	       ToolInfo t = (ToolInfo)list.get(ii);
	       // A tool that fails to instantiate is stored as null under its name, and a later entry
	       // with the same name overwrites an earlier one.
	       param.put(t.getToolName(), t.getInstance(context));	       
	    }
    }
}
