/*
 * A test helper that starts the front servlet with mocked servlet objects and then sends requests
 * through it. The class initializer creates the temp folder and starts one servlet that every call
 * shares; start can also make further servlets, which run the module start again. call builds a
 * mocked request from a servlet path, a path info and alternating parameter names and values. It
 * runs the shared servlet and collects what it writes into a byte array. Reply returns the mock
 * response, so tests can verify headers, together with those bytes.
 */
package cn.rensaza.report.jasperreport;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cn.rensaza.common.web.channel.FreezeMain;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The module started by the front servlet as web.xml names it, and requests to it. */
public class Front {
    /**
     * The servlet shared by every call; it is built once, when the class is first used.
     */
    static final FreezeMain front;

    static {
        try {
            // createDirectories does nothing when java.io.tmpdir already exists, so this only
            // guards a missing temp folder before the module starts.
            Files.createDirectories(tempPath());
            front = start(null);
        } catch (Exception e) {
            // After this error the JVM marks the class as failed, so every later use of Front in
            // the run gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    static Path tempPath() {
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }

    /** A new front servlet on that web root (null: none), after it started the module. */
    static FreezeMain start(String webRoot) throws Exception {
        // getRealPath("/") yields webRoot, so null makes the servlet see no web root. Other
        // unstubbed mock methods return Mockito's defaults, such as null.
        ServletContext servletContext = mock(ServletContext.class);
        when(servletContext.getRealPath("/")).thenReturn(webRoot);
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(servletContext);
        // Only these two init parameters are stubbed; any other name the servlet asks for gets
        // null.
        when(config.getInitParameter("modules")).thenReturn("cn.rensaza.report.jasperreport.init.InitModule");
        when(config.getInitParameter("service")).thenReturn("cn.rensaza.report.jasperreport.txn.JasperReportService");
        FreezeMain servlet = new FreezeMain();
        servlet.init(config);
        return servlet;
    }

    /** The reply to servletPath + pathInfo with the parameters given as name, value, name, value... */
    static Reply call(String servletPath, String pathInfo, String... params) throws Exception {
        Map<String, String[]> map = new HashMap<>();
        // Parameters are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. A
        // repeated name keeps its last value, e.g. ("a","1","a","2") gives {a:["2"]}.
        for (int ii = 0; ii < params.length; ii += 2) {
            map.put(params[ii], new String[] { params[ii + 1] });
        }
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getServletPath()).thenReturn(servletPath);
        when(request.getPathInfo()).thenReturn(pathInfo);
        when(request.getParameterMap()).thenReturn(map);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Bytes are copied one at a time into body. isReady is always true and the write listener
        // is ignored, so output never waits.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });
        // service runs synchronously, so body is complete once it returns.
        front.service(request, response);
        return new Reply(response, body.toByteArray());
    }

    record Reply(HttpServletResponse response, byte[] body) {
        /**
         * Charset.forName throws for an unknown charset name.
         */
        String text(String charset) {
            return new String(body, Charset.forName(charset));
        }
    }
}
