// Stand-in for the framework: its loggers.
package cn.rensaza.common.component.logger;

import org.apache.log4j.Logger;

public class TxnLogger {
    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
