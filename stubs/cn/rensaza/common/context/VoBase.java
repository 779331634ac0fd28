// Stand-in for the framework: a value object over a record.
package cn.rensaza.common.context;

import java.io.Serializable;

public class VoBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DataBus data;

    public VoBase() {
        this(new DataBus());
    }

    public VoBase(DataBus value) {
        data = value;
    }

    public Object get(String name) {
        return data.get(name);
    }

    public String getValue(String name) {
        return data.getValue(name);
    }

    public void setValue(String name, String value) {
        data.setValue(name, value);
    }

    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getValue(name));
    }
}
