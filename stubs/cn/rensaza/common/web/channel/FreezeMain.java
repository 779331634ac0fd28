// Stand-in for the framework: its front servlet, the host that starts the modules and runs their
// servlets (/<action>/...), transactions (/<function>.do) and lists (/param/<class>/<method>).
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.InitModule;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.common.txn.param.ParamHelp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FreezeMain extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Map<String, UserServlet> servlets = new ConcurrentHashMap<>();

    public static void registerServlet(UserServlet servlet) {
        servlets.put(servlet.getActionName(), servlet);
    }

    /** Sets the root path, then starts the modules named by the init-parameter "modules". */
    public void init() throws ServletException {
        Config.setRootPath(getServletContext().getRealPath("/"));
        try {
            for (String name : getInitParameter("modules").split(",")) {
                newInstance(name.trim(), InitModule.class).initModule();
            }
        } catch (TxnException e) {
            throw new ServletException(e.getCode() + " " + e.getMessage(), e);
        }
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath();
        try {
            if (path.endsWith(".do")) {
                runTxn(path.substring(1, path.length() - 3), request, response);
            } else if (path.equals("/param")) {
                sendParamList(request, response);
            } else if (servlets.containsKey(path.substring(1))) {
                servlets.get(path.substring(1)).doService(request, response);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (TxnException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            send(response, "text/plain; charset=UTF-8", (e.getCode() + " " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs the function of the service named by the init-parameter "service", then sends the
     * download recorded in the control data or, when there is none, the context value "jasper-report".
     */
    private void runTxn(String funcName, HttpServletRequest request, HttpServletResponse response) throws TxnException, IOException {
        TxnContext context = getContext(request);
        newInstance(getInitParameter("service"), TxnService.class).execute(funcName, context);
        VoCtrl ctrl = context.getConttrolData();
        String file = ctrl.getValue(VoCtrl.DOWNLOAD_FILE);
        if (file == null) {
            send(response, "text/html; charset=GBK", context.getValue("jasper-report").getBytes("GBK"));
            return;
        }
        response.setHeader("Content-Disposition", "attachment; filename=\"" + ctrl.getValue(VoCtrl.DOWNLOAD_NAME) + "\"");
        byte[] data = file.startsWith("@") ? context.getValue(file.substring(1)).getBytes(StandardCharsets.ISO_8859_1)
                : Files.readAllBytes(Paths.get(file));
        send(response, ctrl.getValue(VoCtrl.DOWNLOAD_TYPE), data);
    }

    /** Sends the list that the method of the ParamHelp class gives, one "value<TAB>name" a line. */
    private void sendParamList(HttpServletRequest request, HttpServletResponse response) throws TxnException, IOException {
        String[] names = request.getPathInfo().substring(1).split("/");
        ParamHelp help = newInstance(names[0], ParamHelp.class);
        Recordset list;
        try {
            list = (Recordset) help.getClass().getMethod(names[1], TxnContext.class).invoke(help, getContext(request));
        } catch (ReflectiveOperationException e) {
            throw new TxnErrorException("103101:类中没有找到该方法", "不能调用[" + request.getPathInfo() + "]", e);
        }
        StringBuilder text = new StringBuilder();
        for (DataBus param : list == null ? new Recordset() : list) {
            text.append(param.getValue("value")).append('\t').append(param.getValue("name")).append('\n');
        }
        send(response, "text/plain; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A request parameter "<record>:<item>" becomes item <item> of record <record>. */
    private static TxnContext getContext(HttpServletRequest request) {
        TxnContext context = new TxnContext();
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            int ptr = param.getKey().indexOf(':');
            if (ptr > 0) {
                context.getRecord(param.getKey().substring(0, ptr)).setValue(param.getKey().substring(ptr + 1), param.getValue()[0]);
            }
        }
        return context;
    }

    private static <T> T newInstance(String className, Class<T> type) throws TxnErrorException {
        try {
            return Class.forName(className).asSubclass(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new TxnErrorException("103100:类不能创建", "不能创建类[" + className + "]", e);
        }
    }

    private static void send(HttpServletResponse response, String contentType, byte[] data) throws IOException {
        response.setContentType(contentType);
        response.setContentLength(data.length);
        response.getOutputStream().write(data);
    }
}
