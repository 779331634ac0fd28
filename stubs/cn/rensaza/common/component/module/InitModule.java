// Stand-in for the framework: a module that the front servlet starts.
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnException;

public interface InitModule {
    void initModule() throws TxnException;
}
