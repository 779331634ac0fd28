// Stand-in for the framework: its settings, read from report-config.properties on the class path.
package cn.rensaza.common.component;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
    private static final Config instance = new Config();
    private static String rootPath = null;
    private final Properties settings = new Properties();

    private Config() {
        try (InputStream is = Config.class.getResourceAsStream("/report-config.properties")) {
            settings.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("report-config.properties can not be read", e);
        }
    }

    public static Config getInstance() {
        return instance;
    }

    /** A setting, or null when it is unset or empty; a system property of the same name wins. */
    public String getValue(String name) {
        String value = System.getProperty(name, settings.getProperty(name));
        return value == null || value.isEmpty() ? null : value;
    }

    public String getDownloadFilePath() {
        return getValue("download-file-path");
    }

    public String getResourcePath() {
        return getValue("resource-path");
    }

    public static String getTempPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /** The web application's root folder; null outside a web container. */
    public static String getRootPath() {
        return rootPath;
    }

    public static void setRootPath(String path) {
        rootPath = path;
    }
}
