/*
 * Callbacks for update progress, completion and errors, plus the list of checked file paths that
 * XlsListAdapter reads.
 */
package com.milalor.prer;

import java.util.ArrayList;

interface XlsListener {
    void setCurrentStatus(int length, int progress);
    void setUpdateFinished();
    void setError();
    ArrayList<String> currentCheckedList();
}
