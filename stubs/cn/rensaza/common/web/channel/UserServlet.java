// Stand-in for the framework: a servlet that the front servlet hands the requests of its action to.
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class UserServlet {
    protected Logger log = TxnLogger.getLogger(getClass().getName());

    /** The first part of the paths it serves: /<action name>/... */
    public abstract String getActionName();

    /** Whether it serves users who have not signed in; sign-in is not part of the stand-in. */
    public abstract boolean isPublic();

    public abstract TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException;
}
