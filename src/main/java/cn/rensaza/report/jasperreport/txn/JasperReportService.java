/*
 * Transaction service that renders Jasper reports as HTML, PDF, Excel or RTF. doService dispatches
 * incoming transaction codes to public methods that take a TxnContext, looked up in a map built
 * once per class. Both report entry points read the report settings from the input record and
 * assemble a runtime parameter map from the transaction's parameter record, the user, client and
 * control data, and the report tools. They then choose an engine by file type and differ only in
 * the embedded flag passed to the engine.
 */
package cn.rensaza.report.jasperreport.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.report.jasperreport.engine.ExcelReport;
import cn.rensaza.report.jasperreport.engine.HtmlReport;
import cn.rensaza.report.jasperreport.engine.JReport;
import cn.rensaza.report.jasperreport.engine.PdfReport;
import cn.rensaza.report.jasperreport.engine.RtfReport;
import cn.rensaza.report.jasperreport.tools.ReportToolManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class JasperReportService extends TxnService {

    /**
     * Built once at class load; doService looks methods up by name, so createReport and
     * createEmbedReport are reached by their method names.
     */
    private static HashMap txnMethods = getAllMethod(JasperReportService.class, TxnContext.class);

    protected void prepare(TxnContext context) throws TxnException {

    }


    // 报表输出的主要业务处理执行代码，公开特定的入口函数给不同的交易使用
    public void createReport(TxnContext context) throws TxnException {
        VoReportParameter param = new VoReportParameter(context.getRecord(inputNode));

        // 取出运行时参数
        HashMap parameters = prepareParameter(context);
        
        JReport engine = getEngine(param.getFileType());
        engine.createReport(context, param, parameters, false);
    }


    /**
     * 生成嵌入形式的报表时使用该函数
     * @throws TxnException
     */
    public void createEmbedReport(TxnContext context) throws TxnException {
        VoReportParameter param = new VoReportParameter(context.getRecord(inputNode));

        // 取出运行时参数
        HashMap parameters = prepareParameter(context);
        
        JReport engine = getEngine(param.getFileType());
        engine.createReport(context, param, parameters, true);
    }

    private JReport getEngine(String reportType) {
        JReport engine = null;
        // Null and unrecognised types both fall back to HTML; matching is exact and
        // case-sensitive, so PDF in capitals yields the HTML engine.
        if (reportType==null)
            engine = new HtmlReport();
        else if (reportType.compareTo("pdf")==0)
            engine = new PdfReport();
        else if (reportType.compareTo("xls")==0)
            engine = new ExcelReport();
        else if (reportType.compareTo("rtf")==0)
            engine = new RtfReport();			
        else
            engine = new HtmlReport();

        return engine;
    }

    /**
     * 报表输出时的参数 
     * 交易中的parameter参数、用户信息、cust信息、控制信息以及报表工具类都放在返回的HashMap中
     */
    private HashMap prepareParameter(TxnContext context) {
		// 读取交易中的所有参数，放到HashMap parameters中
		DataBus parameterBus = context.getRecord("parameter");
		// The record's get(null) result, cast to HashMap, becomes the map that is returned, and
		// the parameter record is then removed from the context.
		HashMap parameters = (HashMap)parameterBus.get(null);
		context.remove("parameter");
				
		// 系统内置参数
		
		// 当前用户信息
		HashMap user = (HashMap)context.getOperData().get(null);
		
		// Keys are prefixed by source, so a user key name becomes user.name; user, cust and ctrl
		// entries cannot clash with each other, but they overwrite a transaction parameter that
		// has the same prefixed key.
		Iterator keys = user.keySet().iterator();
		while(keys.hasNext()) {
			String keyName = (String)keys.next();
			Object value = user.get(keyName);
			parameters.put("user." + keyName, value);
		}		
		
		// 从前台传入的信息
		HashMap cust = (HashMap)context.getCustData().get(null);
		keys = cust.keySet().iterator();
		while(keys.hasNext()) {
			String keyName = (String)keys.next();
			Object value = cust.get(keyName);
			parameters.put("cust." + keyName, value);
		}		
		
		// 从系统控制信息中获得的信息
		HashMap ctrl = (HashMap)context.getConttrolData().get(null);
		keys = ctrl.keySet().iterator();
		while(keys.hasNext()) {
			String keyName = (String)keys.next();
			Object value = ctrl.get(keyName);
			parameters.put("ctrl." + keyName, value);
		}		

		// 将报表工具类相关的内容放到parameters中，运行时修正代码引用时有用		
		ReportToolManager.getInstance().prepareReportTools(context, parameters);
			
		return parameters;
    }

    protected void doService(String funcName, TxnContext context) throws TxnException {

        Method method = (Method)txnMethods.get(funcName);

        if (method == null) {
            // The name is qualified with the class only for the error message.
            funcName = this.getClass().getName() + "#" + funcName;

            throw new TxnErrorException("103101:类中没有找到该方法",
                    "没有找到交易码[" + txnCode + ":" + funcName + "]的处理函数");

        }

        invoke(method, context);

    }

}
