// Stand-in for the framework: its file utilities.
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil {
    private static final String FILE_ERROR = "file01:文件读写错误";

    public static void copy(InputStream is, String fileName) throws IOException, TxnException {
        try (OutputStream os = openWriteFile(fileName)) {
            copy(is, os);
        }
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        is.transferTo(os);
    }

    /** Opens the file for writing, creating its missing parent folders. */
    public static OutputStream openWriteFile(String fileName) throws TxnException {
        try {
            createPath(new File(fileName).getAbsoluteFile().getParent());
            return new FileOutputStream(fileName);
        } catch (IOException e) {
            throw new TxnDataException(FILE_ERROR, "文件[" + fileName + "]不能写入", e);
        }
    }

    public static void closeInputStream(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static void closeOutputStream(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** The file's text; the framework's text files, the HTML reports among them, are GBK. */
    public static String readFile(String fileName) throws TxnException {
        try {
            return new String(Files.readAllBytes(Paths.get(fileName)), "GBK");
        } catch (IOException e) {
            throw new TxnDataException(FILE_ERROR, "文件[" + fileName + "]不能读取", e);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String fileName) throws IOException {
        Path path = Paths.get(fileName);
        if (Files.exists(path)) {
            try (Stream<Path> all = Files.walk(path)) {
                for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    public static void createPath(String path) throws IOException {
        Files.createDirectories(Paths.get(path));
    }

    /** The names in the folder that end in ".extension"; null when the folder is missing. */
    public static String[] getFileList(String folder, String extension) {
        return new File(folder).list((dir, name) -> name.endsWith("." + extension));
    }
}
