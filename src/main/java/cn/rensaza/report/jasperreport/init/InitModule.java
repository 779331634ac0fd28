/*
 * Module start-up hook: it wipes and recreates the generated-report directory, then registers the
 * report and chart download servlets with the web channel.
 */
package cn.rensaza.report.jasperreport.init;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.channel.FreezeMain;
import cn.rensaza.report.jasperreport.Constants;
import cn.rensaza.report.jasperreport.servlet.JasperReportServlet;
import cn.rensaza.report.jasperreport.servlet.JchartServlet;

public class InitModule implements cn.rensaza.common.component.module.InitModule {

    public void initModule() throws TxnException {

        // 清空重新生成的报表文件存放目录
        try {
            // Deleting then recreating leaves an empty directory, and any exception is swallowed
            // so that servlet registration below still runs.
            FileUtil.deleteFile(Constants.htmlReportPath);
            FileUtil.createPath(Constants.htmlReportPath);
        } catch (Exception e) {        	
        }

        // 注册报表相关的servlet
        FreezeMain.registerServlet(new JasperReportServlet());
        FreezeMain.registerServlet(new JchartServlet());        
    	
    }
    
}
