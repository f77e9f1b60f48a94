/*
 * Adapts an UploadTask to the Job interface: call starts the wrapped task and returns that same
 * task, and getTask returns it without starting it.
 */
package org.teldanix.bean;

import org.teldanix.ui.activity.module.cloud.engine.Job;
import org.teldanix.ui.activity.module.cloud.engine.UploadTask;

public class MyJob implements Job {

    private UploadTask task;


    public MyJob(UploadTask task) {

        this.task = task;

    }

    @Override
    public UploadTask call() {

        // Each invocation of call calls start again, so invoking call twice starts the task twice.
        task.start();
        return task;
    }

    @Override
    public UploadTask getTask() {
        
        return task;
    }

}
