// Stand-in for the framework: the data of one transaction.
package cn.rensaza.common.context;

import cn.rensaza.common.context.vo.VoCtrl;

public class TxnContext extends DataBus {
    /** The record of that name, created empty when absent. */
    public DataBus getRecord(String name) {
        DataBus record = (DataBus) get(name);
        if (record == null) {
            record = new DataBus();
            put(name, record);
        }
        return record;
    }

    /** The signed-in user's data. */
    public DataBus getOperData() {
        return getRecord("oper");
    }

    /** The data that the front end sends. */
    public DataBus getCustData() {
        return getRecord("cust");
    }

    public VoCtrl getConttrolData() {
        return new VoCtrl(getRecord("ctrl"));
    }
}
