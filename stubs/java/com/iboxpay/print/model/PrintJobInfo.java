// Stand-in for the POS terminal printer SDK's PrintJobInfo: one print job (a receipt), an ordered
// list of items printed top to bottom.
package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintJobInfo {

    private final List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

    public PrintJobInfo() {
    }

    public void addPrintItemJobTask(PrintItemJobInfo item) {
        items.add(item);
    }

    public List<PrintItemJobInfo> getPrintItemJobTasks() {
        return Collections.unmodifiableList(items);
    }
}
