// Stand-in for the framework: creates objects by class name.
package cn.rensaza.common.component.classloader;

public class TxnClassFactory {
    private static final TxnClassFactory instance = new TxnClassFactory();

    public static TxnClassFactory getInstance() {
        return instance;
    }

    /** A new instance of the class, loaded through the caller's class loader. */
    public Object getObject(Object caller, String className) throws ReflectiveOperationException {
        return Class.forName(className, true, caller.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
    }
}
