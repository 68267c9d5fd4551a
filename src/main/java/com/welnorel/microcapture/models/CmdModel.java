/*
 * Holds one parsed command reply. PullSingleParser fills cmd, status and value, and
 * PullStatusParser fills only cmd and status. Neither parser sets name or arraysR.
 */
package com.welnorel.microcapture.models;

/** One command of the camera's reply: its number, status and value, and the label array it is shown with. */
public class CmdModel {
    private int cmd;
    private int status;
    /**
     * Stays null until a reply carries a Value element.
     */
    private String value;
    private String name;
    private int arraysR;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArraysR() {
        return arraysR;
    }

    public void setArraysR(int arraysR) {
        this.arraysR = arraysR;
    }

    @Override
    public String toString() {
        // arraysR is left out of this text.
        return "CmdModel [cmd=" + cmd + ", status=" + status + ", value=" + value + ", name=" + name + "]";
    }
}
