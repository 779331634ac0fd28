// Stand-in for the framework: the default report tool "codemap".
package cn.rensaza.common.txn.report;

public class CodeMap extends ReportTool {
}
