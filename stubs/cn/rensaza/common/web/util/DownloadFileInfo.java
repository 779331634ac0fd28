// Stand-in for the framework: the content types of downloads.
package cn.rensaza.common.web.util;

import java.net.URLConnection;

public class DownloadFileInfo {
    /** The content type of the name's extension. */
    public static String getFileMapping(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }
}
