// Stand-in for the framework: the base of the classes that give the front end lists of values.
package cn.rensaza.common.txn.param;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class ParamHelp {
    protected ParamList params = new ParamList();

    /** A list of value/name records. */
    public static class ParamList {
        private final Recordset list = new Recordset();

        public void addParam(String value, String name, String parent, String memo, boolean enabled) {
            DataBus param = new DataBus();
            param.setValue("value", value);
            param.setValue("name", name);
            param.setValue("parent", parent);
            param.setValue("memo", memo);
            param.setValue("enabled", String.valueOf(enabled));
            list.add(param);
        }

        /** Adds the value unless it is listed already. */
        public void addUniqueParam(String value, String name, String parent, String memo, boolean enabled) {
            for (DataBus param : list) {
                if (param.getValue("value").equals(value)) {
                    return;
                }
            }
            addParam(value, name, parent, memo, enabled);
        }

        public Recordset getParamList() {
            return list;
        }
    }
}
