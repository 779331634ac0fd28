// Stand-in for the framework: a task that deletes a file or folder once its delay has passed.
package cn.rensaza.common.component.task;

import cn.rensaza.common.component.util.FileUtil;

import java.io.IOException;
import java.util.TimerTask;

public class DeleteTempFile extends TimerTask {
    private final String path;
    final long delay;

    public DeleteTempFile(String path, long delay) {
        this.path = path;
        this.delay = delay;
    }

    public void run() {
        try {
            FileUtil.deleteFile(path);
        } catch (IOException e) {
            // left for the next start, which empties the folder
        }
    }
}
