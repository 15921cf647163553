/*
 * Serializable value for one task: its own id, the id of its work, its order within that work, a
 * tag, first and last flags, and a type code. Being Serializable, it can be put into an Intent
 * extra or a Bundle. It has only getters and setters, with no checks on the values.
 */
package com.milalor.prer.data;

import java.io.Serializable;

public class TaskData implements Serializable {

    private long taskId;
    private long workId;
    private int taskOrder;
    private String tag;
    /**
     * isFirst and isLast are separate flags, so a task can have both set.
     */
    private boolean isFirst;
    private boolean isLast;

    private int taskType;

    /**
     * This constructor leaves isFirst false and taskType 0.
     */
    public TaskData(long taskId, long workId, int taskOrder, String tag, boolean isLast){
        super();
        this.taskId = taskId;
        this.workId = workId;
        this.taskOrder = taskOrder;
        this.tag = tag;
        this.isLast = isLast;
    }

    /**
     * Full constructor that sets every field, including isFirst and taskType.
     */
    public TaskData(long taskId, long workId, int taskOrder, String tag, boolean isFirst, boolean isLast, int taskType){
        super();
        this.taskId = taskId;
        this.workId = workId;
        this.taskOrder = taskOrder;
        this.tag = tag;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.taskType = taskType;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getWorkId() {
        return workId;
    }

    public void setWorkId(long workId) {
        this.workId = workId;
    }

    public int getTaskOrder() {
        return taskOrder;
    }

    public void setTaskOrder(int taskOrder) {
        this.taskOrder = taskOrder;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
