// Stand-in for the framework: reads its XML settings files.
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlParser {
    /**
     * Parses WEB-INF + fileName: each child element of the document's root becomes a record of its
     * attributes in the recordset of its tag name.
     */
    public static DataBus parserXmlFile(String fileName) throws TxnErrorException {
        File file = new File(Config.getRootPath() + "/WEB-INF" + fileName);
        try {
            Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            DataBus data = new DataBus();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                DataBus record = new DataBus();
                NamedNodeMap attributes = node.getAttributes();
                for (int ii = 0; ii < attributes.getLength(); ii++) {
                    record.setValue(attributes.item(ii).getNodeName(), attributes.item(ii).getNodeValue());
                }
                Recordset recordset = data.getRecordset(node.getNodeName());
                if (recordset == null) {
                    recordset = new Recordset();
                    data.put(node.getNodeName(), recordset);
                }
                recordset.add(record);
            }
            return data;
        } catch (Exception e) {
            throw new TxnErrorException("xml01:配置文件解析错误", "解析文件[" + file + "]时错误", e);
        }
    }
}
