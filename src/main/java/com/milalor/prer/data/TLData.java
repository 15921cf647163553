/*
 * A device-name row: its id, its name and ss_id, the id of the SSData place it belongs to. The
 * enrolment tests rely on ss_id so that a place's spinner lists only that place's device names.
 */
package com.milalor.prer.data;

public class TLData {

    private int tl_id;
    private String tl_name;
    private int ss_id;

    public TLData(){

    }
    public TLData(int tl_id, String tl_name, int ss_id){
        this.tl_id = tl_id;
        this.tl_name = tl_name;
        this.ss_id = ss_id;
    }

    public int getTl_id() {
        return tl_id;
    }

    public void setTl_id(int tl_id) {
        this.tl_id = tl_id;
    }

    public String getTl_name() {
        return tl_name;
    }

    public void setTl_name(String tl_name) {
        this.tl_name = tl_name;
    }

    public int getSs_id() {
        return ss_id;
    }

    public void setSs_id(int ss_id) {
        this.ss_id = ss_id;
    }
}
