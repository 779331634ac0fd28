// Stand-in for the framework: a record of named values, records and recordsets.
package cn.rensaza.common.context;

import java.util.HashMap;

public class DataBus extends HashMap<String, Object> {
    /** get(null) gives the record itself. */
    public Object get(Object name) {
        return name == null ? this : super.get(name);
    }

    public String getValue(String name) {
        return (String) get(name);
    }

    public void setValue(String name, String value) {
        put(name, value);
    }

    public Recordset getRecordset(String name) {
        return (Recordset) get(name);
    }
}
