// Stand-in for the framework: a transaction error.
package cn.rensaza.common.component.exception;

public class TxnDataException extends TxnException {
    private static final long serialVersionUID = 1L;

    public TxnDataException(String code, String message) {
        super(code, message);
    }

    public TxnDataException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
