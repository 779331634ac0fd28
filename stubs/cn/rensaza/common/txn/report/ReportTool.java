// Stand-in for the framework: the base of the tools that reports call.
package cn.rensaza.common.txn.report;

import cn.rensaza.common.context.TxnContext;

public abstract class ReportTool {
    protected TxnContext context = null;

    public void setContext(TxnContext context) {
        this.context = context;
    }
}
