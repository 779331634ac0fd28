// Stand-in for the framework: the control data of a transaction.
package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

public class VoCtrl extends VoBase {
    private static final long serialVersionUID = 1L;
    public static final String DOWNLOAD_NAME = "download-name";
    public static final String DOWNLOAD_FILE = "download-file";
    public static final String DOWNLOAD_TYPE = "download-type";

    public VoCtrl(DataBus value) {
        super(value);
    }

    /**
     * Records the download that the front servlet sends after the transaction: file is a file's
     * path, or "@name" for the context value that holds the bytes as ISO-8859-1 text.
     */
    public void addDownloadFile(String fileName, String file, String contentType) {
        setValue(DOWNLOAD_NAME, fileName);
        setValue(DOWNLOAD_FILE, file);
        setValue(DOWNLOAD_TYPE, contentType);
    }
}
