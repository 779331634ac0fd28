// Stand-in for the framework: where its chart component writes chart files.
package cn.rensaza.common.web.jchart;

import cn.rensaza.common.component.Config;

public class JChartConstants {
    public static final String jChartPath = Config.getTempPath() + "/jchart";
}
