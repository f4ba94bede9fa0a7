// Stand-in for the POS terminal printer SDK's IPrintJobStatusCallback: the binder callback through
// which the printer reports a job's status. Status 1 means the job is printing, 0 that it printed
// successfully, and any other value that it failed (see PrintManager).
package com.iboxpay.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintJobStatusCallback extends IInterface {

    void onPrintJobStatusChange(int status, String taskid) throws RemoteException;

    /** Local implementation base: subclass it and implement onPrintJobStatusChange. */
    abstract class Stub extends Binder implements IPrintJobStatusCallback {

        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
