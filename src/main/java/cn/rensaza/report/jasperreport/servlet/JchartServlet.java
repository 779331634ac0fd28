/*
 * Serves generated chart files under the non-public jchart action, reading from the JChart output
 * directory rather than the report directory. The request path info is appended to that directory,
 * the file is opened and copied to the response, and null is returned so no forward follows.
 * Unlike the report servlet, the content type is looked up from the file name, and errors reuse
 * the report-file-not-exist code.
 */
package cn.rensaza.report.jasperreport.servlet;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.jchart.JChartConstants;
import cn.rensaza.common.web.util.DownloadFileInfo;
import cn.rensaza.common.web.util.TxnForward;
import cn.rensaza.report.jasperreport.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表文件下载处理
 */
public class JchartServlet extends UserServlet {
    /* (non-Javadoc)
     * @see cn.rensaza.common.web.channel.UserServlet#getActionName()
     */
    private static final String ACTION_NAME = "jchart";

    public String getActionName() {
        return ACTION_NAME;
    }

    /* (non-Javadoc)
     * @see cn.rensaza.common.web.channel.UserServlet#isPublic()
     */
    public boolean isPublic() {
        return false;
    }

    /**
     * 将图表文件内容写入响应，返回null；文件不存在或输出出错时抛出异常。
     */
    public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {        
        String fileName = request.getPathInfo();
        String fullName = JChartConstants.jChartPath + fileName;
        // 检查文件是否存在
        InputStream is = null;
        try {
            // 不允许访问图表目录之外的文件
            if (fileName == null || fileName.indexOf("..") < 0)
                is = new FileInputStream(new File(fullName));      	
        }catch(Exception e) {
        }
        // A null stream covers both a name containing .. and a file that could not be opened.
        if (is==null)
            throw new TxnDataException(Constants.REPORT_FILE_NOTEXIST,
                    "图表文件["+fileName+"]不存在");

        try {
            // The MIME type is looked up from the requested name through DownloadFileInfo, so each
            // chart file gets a type chosen by its name rather than a fixed HTML type.
            String mimeType = DownloadFileInfo.getFileMapping(fileName);
            response.setContentType(mimeType);
            OutputStream os = response.getOutputStream();
                    
            FileUtil.copy(is, os);
        } catch (Exception e) {
            log.error("下载图表文件["+fileName+"]时错误", e);
            throw new TxnDataException(Constants.REPORT_FILE_NOTEXIST,
                    "下载图表文件["+fileName+"]时错误", e);
        }finally {
            // Closing in finally releases the file whether the copy succeeded or threw.
            FileUtil.closeInputStream(is);
        }

        return null;
    }
}
