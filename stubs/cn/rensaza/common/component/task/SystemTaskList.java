// Stand-in for the framework: runs tasks in the background.
package cn.rensaza.common.component.task;

import java.util.Timer;

public class SystemTaskList {
    private static final Timer timer = new Timer("system-task-list", true);

    public static void addTask(DeleteTempFile task) {
        timer.schedule(task, task.delay);
    }
}
