/*
 * Builds a parameter list of the compiled report names found in the web application's
 * jasper-report directory. Both .jasper files and .jrxml sources are scanned, and each source
 * contributes the .jasper name derived from it. The inherited params list gathers all entries and
 * its list is returned.
 */
package cn.rensaza.report.jasperreport.param;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;

/**
 * 报表打印方面参数
 */

public class ParamReport extends ParamHelp {

    /**
     * 获取报表文件列表(Recordset)
     * @param TxnContext data
     * @return Recordset 可用参数列表，为null表示系统参数错误
     */
    public Recordset getReportFileList(TxnContext data) {
        String rootPath = Config.getRootPath();
        if (rootPath==null)
            return null;
        
        String reportPath = rootPath+"/WEB-INF/classes/jasper-report";
       
        // 取得目录下的所有报表相关文件
        String [] jasperFiles = FileUtil.getFileList(reportPath, "jasper");
        String [] jrxmlFiles = FileUtil.getFileList(reportPath, "jrxml");
                
        if (jasperFiles!=null) {
            for(int ii = 0; ii < jasperFiles.length; ii ++) {
                params.addParam(jasperFiles[ii], jasperFiles[ii], "", "", true);
            }
        }
       
        if (jrxmlFiles!=null) {
            for(int ii = 0; ii < jrxmlFiles.length; ii ++) {
                // Drops the last five characters and appends jasper, so a.jrxml becomes a.jasper;
                // it is added through addUniqueParam, unlike the plain addParam used for compiled
                // files above.
                String fn = jrxmlFiles[ii].substring(0, jrxmlFiles[ii].length()-5)+"jasper";
                params.addUniqueParam(fn, fn, "", "", true);
            }
        }

        return params.getParamList();
    }

}
