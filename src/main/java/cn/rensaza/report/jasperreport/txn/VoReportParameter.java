package cn.rensaza.report.jasperreport.txn;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

public class VoReportParameter extends VoBase {
    /*
    <record id="root">
       <valueitem id="report-name"/> <!-- 报表打印的抬头名称，在某些报表形式中会用，在重复报表的情况下用于自动添加页码 -->
       <valueitem id="file-type"/> <!-- 报表输出类型，html|pdf|xls|rtf  其中html为网页展示时使用 -->
       <valueitem id="model-file" default=""/> <!-- 报表文件名，根据file-type的不同进行调整 -->
       <valueitem id="db-name" default=""/> <!-- 报表使用的数据连接池的名称，在动态查询的报表中使用，如ReportDataForReport -->       
       <valueitem id="output-image"/> <!-- 动态查询的方式下，是否输出图表 -->       
       <record id="report-data">  <!-- 报表打印的数据内容，一般只在非动态查询的情况下才会存在 -->
           <recordset id="report-data-array">
              <record id="report-data-element">
    	          <valueitem id="labelName"/> <!-- 标签显示的字符串名称 -->
                  <valueitem id="labelValue"/> <!-- 标签显示的字符值 -->
    	          <valueitem id="cellName"/> <!-- 单元格名称，格式为列表名.行号.字段名， 需要根据每一个模板的定义来生成 -->
    	          <valueitem id="cellValue"/> <!-- 单元格显示的值,根据不同模板不同的字段而不同，注意都是字符形式 -->
              </data>
      	      <extra/> <!-- 自由格式的额外参数，根据具体模板而定，在sub-report模板中会用到，因为与数据需要出现在界面中，要自由定义 -->
           </recordset>
       </data>
    </data>
     */
    private static final long serialVersionUID = 200511110101002001L;
    
    /** 报表打印的抬头名称，在某些报表形式中会用，在重复报表的情况下用于自动添加页码 */
	public static final String ITEM_REPORT_NAME = "report-name";
    /** 报表输出类型，html|pdf|xls|rtf  其中html为网页展示时使用 */
	public static final String ITEM_FILE_TYPE = "file-type";
	/** 报表文件名，根据file-type的不同进行调整 */
	public static final String ITEM_MODEL_FILE = "model-file";
	/** 报表使用的数据连接池的名称，在动态查询的报表中使用，如ReportDataForReport */	
	public static final String ITEM_DB_NAME = "db-name";
	/** 动态查询的方式下，是否输出图表 */
	public static final String ITEM_OUTPUT_IMAGE = "output-image";
	
    /**
    * Default Constructor，生成一个VoBase的新实例。
    */
    public VoReportParameter() {
    }

    /**
    * Constructor，生成一个VoBase的新实例。
    * @param value 用来初始化本Vo的DataBus数据对象
    */
    public VoReportParameter(DataBus value) {
        super(value);
    }

    public String getReportName() {
        return getValue(ITEM_REPORT_NAME);
    }
	
    public void setReportName(String reportName) {
        setValue(ITEM_REPORT_NAME, reportName);
    }
	
    public String getFileType() {
        return getValue(ITEM_FILE_TYPE);
    }
    
    public void setFileType(String fileType) {
        setValue(ITEM_FILE_TYPE, fileType);
    }
    
    public String getModelFile() {
    	String modelFile = getValue(ITEM_MODEL_FILE);
    	if (!modelFile.startsWith("/"))
    		modelFile = "/" + modelFile;
        return modelFile;
    }

    public void setModelFile(String modelFile) {
        setValue(ITEM_MODEL_FILE, modelFile);
    }

    public String getDbName() {
        return getValue(ITEM_DB_NAME);
    }
    
    public void setDbName(String dbName) {
        setValue(ITEM_DB_NAME, dbName);
    }
    
    public boolean getOutputImage() {
    	return getBoolean(ITEM_OUTPUT_IMAGE);
    }
    
    public void setOutputImage(boolean outputImage) {
    	setValue(ITEM_OUTPUT_IMAGE, outputImage);
    }
}
