/*
 * Callbacks for a task row's scan and complete buttons, and for finished scanning.
 */
package com.milalor.prer;

import com.milalor.prer.data.TaskData;

interface ListViewItemListener {
    void onScanButtonClickListener(TaskData data);
    void onCompleteButtonClickListener(TaskData data);
    void onScanCompletedListener();
}
