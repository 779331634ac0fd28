// Stand-in for the framework: a transaction service, whose functions the front servlet runs.
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public abstract class TxnService {
    /** The record that holds the transaction's input. */
    protected String inputNode = "root";
    /** The transaction being run. */
    protected String txnCode = null;

    /** The public methods of the class that take just one parameter of that class, by name. */
    public static HashMap<String, Method> getAllMethod(Class<?> serviceClass, Class<?> parameterClass) {
        HashMap<String, Method> methods = new HashMap<>();
        for (Method method : serviceClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1 && types[0] == parameterClass && !Modifier.isStatic(method.getModifiers())) {
                methods.put(method.getName(), method);
            }
        }
        return methods;
    }

    protected void invoke(Method method, TxnContext context) throws TxnException {
        try {
            method.invoke(this, context);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof TxnException) {
                throw (TxnException) e.getCause();
            }
            throw new TxnErrorException("103102:交易执行错误", "执行交易[" + txnCode + "]时错误", e.getCause());
        } catch (IllegalAccessException e) {
            throw new TxnErrorException("103102:交易执行错误", "执行交易[" + txnCode + "]时错误", e);
        }
    }

    protected abstract void prepare(TxnContext context) throws TxnException;

    protected abstract void doService(String funcName, TxnContext context) throws TxnException;

    /** Runs the function of this service on the context. */
    public void execute(String funcName, TxnContext context) throws TxnException {
        txnCode = funcName;
        prepare(context);
        doService(funcName, context);
    }
}
