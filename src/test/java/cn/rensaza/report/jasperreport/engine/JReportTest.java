/*
 * Tests of JReport.getModelName, which turns a template path into the path of a compiled .jasper
 * file. When the root path is set, the template comes from WEB-INF/classes under the web root and
 * is compiled from its .jrxml when the compiled file is missing or older. Otherwise it comes from
 * the class path and is compiled into the resource-path folder. A missing template, or a path that
 * leaves the template folder, is refused with a code starting rptA02.
 */
package cn.rensaza.report.jasperreport.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.jupiter.api.Test;

class JReportTest {
    /**
     * The tests reach getModelName through a PdfReport.
     */
    private final JReport report = new PdfReport();

    /**
     * Each call makes a new folder, so the tests do not see each other's files.
     */
    private static Path tempFolder() throws Exception {
        Path temp = Path.of(System.getProperty("java.io.tmpdir"));
        return Files.createTempDirectory(Files.createDirectories(temp), "templates");
    }

    private void assertRefused(String fileName) {
        TxnException e = assertThrows(TxnException.class, () -> report.getModelName(fileName));
        assertTrue(e.getCode().startsWith("rptA02"), e.getCode());
    }

    @Test
    void webRootTemplateIsCompiledWhenMissingOrOlder() throws Exception {
        Path web = tempFolder();
        // Only the .jrxml is placed, so the first call must compile it.
        Path source = Files.createDirectories(web.resolve("WEB-INF/classes/jasper-report")).resolve("sample.jrxml");
        try (InputStream is = getClass().getResourceAsStream("/jasper-report/sample.jrxml")) {
            Files.copy(is, source);
        }
        try {
            Config.setRootPath(web.toString());
            File compiled = new File(report.getModelName("/jasper-report/sample.jasper"));
            // Loading the returned file and finding the report name "sample" shows it is a
            // compiled template.
            assertEquals("sample", ((JasperReport) JRLoader.loadObject(compiled)).getName());

            // 1000 ms is older than the source just copied, so the next call recompiles and the
            // timestamp moves forward.
            compiled.setLastModified(1000L);
            report.getModelName("/jasper-report/sample.jasper");
            assertTrue(compiled.lastModified() > 1000L);

            // Source 2000 and compiled 3000: the compiled file is newer, so it is kept and stays
            // at 3000.
            source.toFile().setLastModified(2000L);
            compiled.setLastModified(3000L);
            report.getModelName("/jasper-report/sample.jasper");
            assertEquals(3000L, compiled.lastModified());

            assertRefused("/jasper-report/missing.jasper");
            Files.createFile(web.resolve("WEB-INF/outside.jasper"));
            // From WEB-INF/classes this path resolves to WEB-INF/outside.jasper, which exists, yet
            // it must be refused.
            assertRefused("/jasper-report/../../outside.jasper");
        } finally {
            Config.setRootPath(null);
        }
    }

    @Test
    void classpathTemplateIsCompiledIntoTheResourcePath() throws Exception {
        Path resources = tempFolder();
        // setProperty returns the previous value for the restore below. The stub Config lets a
        // system property win over its file.
        String configured = System.setProperty("resource-path", resources.toString());
        try {
            String name = report.getModelName("/jasper-report/sample.jasper");
            // Compared as canonical files, because the returned name may hold relative parts.
            assertEquals(resources.resolve("jasper-report/sample.jasper").toFile(), new File(name).getCanonicalFile());
            assertEquals("sample", ((JasperReport) JRLoader.loadObject(new File(name))).getName());
            assertRefused("/jasper-report/missing.jasper");
            // Leads to a sibling folder whose name starts with the resource folder's name, e.g.
            // templates123x next to templates123. It must be refused.
            assertRefused("/../" + resources.getFileName() + "x/sample.jasper");
        } finally {
            System.setProperty("resource-path", configured);
        }
    }
}
