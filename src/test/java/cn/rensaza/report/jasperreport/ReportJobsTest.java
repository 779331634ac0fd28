/*
 * End-to-end tests of the report module, run through the shared front servlet. They cover module
 * start, PDF, Excel, RTF and HTML downloads, embedded reports, serving of report and chart files,
 * the template list, report tools and an unknown function. Request parameters are keyed
 * "record:name", e.g. root:file-type or oper:name. NORTH is the base request, and report() extends
 * it. All tests share one servlet and the HTML report folder, so checks on that folder compare
 * listings from before and after a call rather than absolute contents. Errors are recognised by
 * the code at the start of the reply body, such as rptA05 or 103101.
 */
package cn.rensaza.report.jasperreport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.report.CodeMap;
import cn.rensaza.common.txn.report.ReportTool;
import cn.rensaza.common.web.jchart.JChartConstants;
import cn.rensaza.report.jasperreport.param.ParamReport;
import cn.rensaza.report.jasperreport.tools.ReportToolManager;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class ReportJobsTest {
    /**
     * Base request: template sample.jasper, region north and operator Alice. The tests expect
     * north rows such as Widget and 华东样品.
     */
    private static final String[] NORTH = { "root:model-file", "sample.jasper", "parameter:region", "north", "oper:name", "Alice" };

    /**
     * Appends extra pairs after NORTH; e.g. report("root:file-type", "pdf") gives eight strings
     * with NORTH first.
     */
    private static String[] report(String... more) {
        String[] params = Arrays.copyOf(NORTH, NORTH.length + more.length);
        System.arraycopy(more, 0, params, NORTH.length, more.length);
        return params;
    }

    /**
     * Sorted because File.list gives no fixed order. list returns null for a missing folder, which
     * makes Arrays.stream throw.
     */
    private static List<String> htmlPages() {
        return Arrays.stream(new File(Constants.htmlReportPath).list((dir, name) -> name.endsWith(".html"))).sorted().toList();
    }

    @Test
    void moduleStartEmptiesReportFolderAndRegistersServlets() throws Exception {
        // The stale file sits in a subfolder, so the check covers the removal of folders, not only
        // of files.
        Path stale = Path.of(Constants.htmlReportPath, "img-0", "old.png");
        Files.createDirectories(stale.getParent());
        Files.write(stale, new byte[1]);
        // This starts a separate servlet to run the module start again; the shared front servlet
        // stays as it is.
        Front.start(null);
        assertFalse(Files.exists(stale.getParent()));
        assertTrue(new File(Constants.htmlReportPath).isDirectory());
        // Missing files on both paths must give a reply beginning with rptA05.
        assertTrue(Front.call("/jasper-report", "/none.html").text("UTF-8").startsWith("rptA05"));
        assertTrue(Front.call("/jchart", "/none.png").text("UTF-8").startsWith("rptA05"));
    }

    @Test
    void pdfReportIsDownloadedWithTheRows() throws Exception {
        // The download name is report-name plus the file type: sales.pdf.
        Front.Reply reply = Front.call("/createReport.do", null, report("root:file-type", "pdf", "root:report-name", "sales"));
        verify(reply.response()).setHeader("Content-Disposition", "attachment; filename=\"sales.pdf\"");
        verify(reply.response()).setContentType("application/pdf");
        String text = new PdfTextExtractor(new PdfReader(reply.body())).getTextFromPage(1);
        // The operator line shows that oper data reaches the report.
        assertTrue(text.contains("Widget") && text.contains("printed by Alice"), text);
    }

    @Test
    void excelReportHasAllRowsOnOneSheetAndTheTemplateName() throws Exception {
        // An empty report-name falls back to the template name with the extension appended:
        // sample.jasper.xls.
        Front.Reply reply = Front.call("/createReport.do", null, report("root:file-type", "xls", "root:report-name", ""));
        verify(reply.response()).setHeader("Content-Disposition", "attachment; filename=\"sample.jasper.xls\"");
        verify(reply.response()).setContentType("application/msexcel");
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(reply.body()))) {
            // Exactly one sheet means all rows were put on one sheet.
            assertEquals(1, book.getNumberOfSheets());
            String text = new ExcelExtractor(book).getText();
            assertTrue(text.contains("Widget") && text.contains("华东样品"), text);
        }
    }

    @Test
    void rtfReportIsDownloaded() throws Exception {
        Front.Reply reply = Front.call("/createReport.do", null, report("root:file-type", "rtf", "root:report-name", "sales"));
        verify(reply.response()).setHeader("Content-Disposition", "attachment; filename=\"sales.rtf\"");
        verify(reply.response()).setContentType("application/rtf");
        // ISO-8859-1 maps every byte to a character, so the raw "{\rtf" header can be checked
        // without decoding errors.
        String text = reply.text("ISO-8859-1");
        assertTrue(text.startsWith("{\\rtf") && text.contains("Gadget"), text);
    }

    @Test
    void htmlReportIsWrittenToTheReportFolderWithItsImages() throws Exception {
        // No file-type is given, yet the download is sales.html, so HTML is the default.
        Front.Reply reply = Front.call("/createReport.do", null, report("root:report-name", "sales", "root:output-image", "true"));
        verify(reply.response()).setHeader("Content-Disposition", "attachment; filename=\"sales.html\"");
        String page = reply.text("GBK");
        assertTrue(page.contains("华东样品"), page);
        // Extracts the image folder from the first matching src, e.g. src="jasper-report/img-7/px"
        // gives "jasper-report/img-7/". With no match the whole page is left, and the file check
        // below fails.
        String imageUri = page.replaceFirst("(?s).*?src=\"(jasper-report/img-\\d+/)px\".*", "$1");
        assertTrue(new File(Constants.htmlReportPath, imageUri.substring("jasper-report/".length()) + "px").isFile(), imageUri);
        // Keeps only the digits, "jasper-report/img-7/" gives "7", so the saved page must be
        // report-7.html with the same bytes as the reply.
        String id = imageUri.replaceAll("\\D", "");
        assertArrayEquals(reply.body(), Files.readAllBytes(Path.of(Constants.htmlReportPath, "report-" + id + ".html")));

        // With output-image false, images point at the fixed module/report/img path and no
        // per-report image folder is used.
        page = Front.call("/createReport.do", null, report("root:file-type", "html", "root:output-image", "false")).text("GBK");
        assertTrue(page.contains("src=\"module/report/img/px\"") && !page.contains("jasper-report/img-"), page);
    }

    @Test
    void embeddedReportGivesTheBodyAndLeavesNoFile() throws Exception {
        // The page listing is compared before and after, because other tests leave pages in the
        // shared folder.
        List<String> before = htmlPages();
        String body = Front.call("/createEmbedReport.do", null, NORTH).text("GBK");
        // The embedded reply is a fragment that starts with a table and has no body or closing
        // html tag.
        assertTrue(body.contains("华东样品") && body.trim().startsWith("<table"), body);
        assertFalse(body.contains("<body") || body.contains("</html>"), body);
        assertEquals(before, htmlPages());
    }

    @Test
    void reportFilesAreServedFromTheReportFolderOnly() throws Exception {
        Files.writeString(Path.of(Constants.htmlReportPath, "page.html"), "<p>page</p>");
        assertEquals("<p>page</p>", Front.call("/jasper-report", "/page.html").text("GBK"));
        // The file is written where a ".." step could lead. The request must still get rptA05
        // instead of the file's text.
        Files.writeString(Front.tempPath().resolve("outside.html"), "secret");
        assertTrue(Front.call("/jasper-report", "/../outside.html").text("UTF-8").startsWith("rptA05"));
        assertTrue(Front.call("/jasper-report", "/missing.html").text("UTF-8").startsWith("rptA05"));
    }

    @Test
    void chartFilesAreServedWithTheirContentType() throws Exception {
        // The chart folder may not exist yet in a fresh run.
        Files.createDirectories(Path.of(JChartConstants.jChartPath));
        Files.write(Path.of(JChartConstants.jChartPath, "c1.png"), new byte[] { 1, 2, 3 });
        Front.Reply reply = Front.call("/jchart", "/c1.png");
        // The content type follows the .png extension.
        verify(reply.response()).setContentType("image/png");
        assertArrayEquals(new byte[] { 1, 2, 3 }, reply.body());
        Files.writeString(Front.tempPath().resolve("outside.html"), "secret");
        assertTrue(Front.call("/jchart", "/../outside.html").text("UTF-8").startsWith("rptA05"));
        assertTrue(Front.call("/jchart", "/missing.png").text("UTF-8").startsWith("rptA05"));
    }

    @Test
    void templateListNamesEachTemplateOnce() throws Exception {
        // a.jasper and a.jrxml must collapse into one entry, b.jrxml must be listed as b.jasper,
        // and c.txt must be dropped. Each line is "name<TAB>name".
        Path folder = Files.createDirectories(Files.createTempDirectory(Front.tempPath(), "web").resolve("WEB-INF/classes/jasper-report"));
        for (String name : new String[] { "a.jasper", "a.jrxml", "b.jrxml", "c.txt" }) {
            Files.createFile(folder.resolve(name));
        }
        try {
            // Three parents up from WEB-INF/classes/jasper-report is the temp web root. It is
            // reset in finally because the root path is static and shared by every test.
            Config.setRootPath(folder.getParent().getParent().getParent().toString());
            // The path info names the class and the method to call.
            String list = Front.call("/param", "/" + ParamReport.class.getName() + "/getReportFileList").text("UTF-8");
            assertEquals("a.jasper\ta.jasper\nb.jasper\tb.jasper\n", list);
        } finally {
            Config.setRootPath(null);
        }
        // Once the root path is back to null, the list is null.
        assertNull(new ParamReport().getReportFileList(new TxnContext()));
    }

    @Test
    void reportGetsRequestAndUserData() throws Exception {
        // The template name has a leading slash here. Region south must give Sprocket and no
        // Widget, with Bob as the operator.
        String body = Front.call("/createEmbedReport.do", null, "root:model-file", "/sample.jasper", "parameter:region", "south",
                "oper:name", "Bob").text("GBK");
        assertTrue(body.contains("Sprocket") && body.contains("printed by Bob") && !body.contains("Widget"), body);
    }

    /**
     * Exposes the inherited context field, so the test can check which context the manager handed
     * to the tool.
     */
    public static class ProbeTool extends ReportTool {
        TxnContext context() {
            return context;
        }
    }

    @Test
    void reportToolsComeFromTheirFileWithCodemapAsDefault() throws Exception {
        // The constructor is opened by reflection so that each step gets a new manager.
        Constructor<ReportToolManager> manager = ReportToolManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        TxnContext context = new TxnContext();
        HashMap<String, Object> params = new HashMap<>();
        // With no root path there is no tools file, and only the codemap default is expected.
        manager.newInstance().prepareReportTools(context, params);
        assertInstanceOf(CodeMap.class, params.get("codemap"));

        Path web = Files.createTempDirectory(Front.tempPath(), "web");
        Path tools = Files.createDirectories(web.resolve("WEB-INF/classes/jasper-report")).resolve("report-tools.xml");
        // One tool element: its name becomes the parameter key and its class is instantiated.
        Files.writeString(tools, "<root><tool name=\"probe\" class=\"" + ProbeTool.class.getName() + "\"/></root>");
        params.clear();
        try {
            Config.setRootPath(web.toString());
            manager.newInstance().prepareReportTools(context, params);
        } finally {
            Config.setRootPath(null);
        }
        // Size 1 means that, with a tools file present, the codemap default is not added.
        assertEquals(1, params.size());
        // The tool must hold the very context passed to prepareReportTools.
        assertSame(context, ((ProbeTool) params.get("probe")).context());
    }

    @Test
    void unknownFunctionIsRefused() throws Exception {
        // dropReport is not a function of the service, so the reply starts with 103101.
        assertTrue(Front.call("/dropReport.do", null, NORTH).text("UTF-8").startsWith("103101"));
    }
}
