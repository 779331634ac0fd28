// Stand-in for the framework: a list of records.
package cn.rensaza.common.context;

import java.util.ArrayList;

public class Recordset extends ArrayList<DataBus> {
}
