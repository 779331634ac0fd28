// Stand-in for the framework: where a servlet sends the request on; the report servlets answer themselves.
package cn.rensaza.common.web.util;

public class TxnForward {
}
