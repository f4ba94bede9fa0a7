// Stand-in for the POS terminal printer SDK's PrintManager, the system service "iboxpay_print" of
// the terminal. There is no printer device here: each job is rendered as text lines (an image
// item becomes one "[image WxH]" line) appended to PRINTED_LINES and to android.util.Log, and its
// status goes to the callback on the main looper: 1 (printing) and then 0 (printed). A test
// registers an instance, made with PrintManager(Context), as the "iboxpay_print" service.
package com.iboxpay.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.iboxpay.print.model.GraphParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintManager {

    private static final String TAG = "PrintManager";

    /** Job status: printed successfully. */
    public static final int STATUS_SUCCESS = 0;
    /** Job status: printing. */
    public static final int STATUS_PRINTING = 1;
    /** Job status: the job could not be printed. */
    public static final int STATUS_FAILED = 2;

    /** Every line printed so far by any PrintManager, in order. */
    public static final List<String> PRINTED_LINES = Collections.synchronizedList(new ArrayList<String>());

    private static int jobCounter;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PrintManager(Context context) {
        this.context = context;
    }

    /**
     * Prints the job and reports its status to callback (may be null). Returns the job's task id.
     */
    public String printLocaleJob(PrintJobInfo job, final IPrintJobStatusCallback callback) {
        final String taskId;
        synchronized (PrintManager.class) {
            taskId = "print-" + (++jobCounter);
        }
        report(callback, STATUS_PRINTING, taskId);
        int status = STATUS_SUCCESS;
        if (job == null) {
            status = STATUS_FAILED;
        } else {
            List<String> lines = render(job);
            synchronized (PRINTED_LINES) {
                for (String line : lines) {
                    PRINTED_LINES.add(line);
                    Log.i(TAG, line);
                }
            }
        }
        report(callback, status, taskId);
        return taskId;
    }

    private static List<String> render(PrintJobInfo job) {
        StringBuilder paper = new StringBuilder();
        for (PrintItemJobInfo item : job.getPrintItemJobTasks()) {
            if (item == null) {
                continue;
            }
            if (item.isGraph()) {
                GraphParams g = item.getGraphParams();
                if (paper.length() > 0 && paper.charAt(paper.length() - 1) != '\n') {
                    paper.append('\n');
                }
                paper.append("[image ")
                        .append(g != null ? g.getWidth() : item.getBitmap().getWidth())
                        .append('x')
                        .append(g != null ? g.getHeight() : item.getBitmap().getHeight())
                        .append("]\n");
            } else if (item.getText() != null) {
                paper.append(item.getText());
            }
        }
        List<String> lines = new ArrayList<String>();
        String text = paper.toString();
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() == 0) {
            return lines;
        }
        for (String line : text.split("\n", -1)) {
            lines.add(line);
        }
        return lines;
    }

    private void report(final IPrintJobStatusCallback callback, final int status, final String taskId) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onPrintJobStatusChange(status, taskId);
                } catch (RemoteException e) {
                    Log.e(TAG, "status callback failed", e);
                }
            }
        });
    }
}
