/*
 * A place row, holding an id and a name. The empty constructor and setters let a row be filled
 * field by field; the tests build places with the two-argument form.
 */
package com.milalor.prer.data;

public class SSData {

    private int ss_id;
    private String ss_name;

    public SSData(){

    }
    public SSData(int ss_id, String ss_name){
        this.ss_id = ss_id;
        this.ss_name = ss_name;
    }

    public int getSs_id() {
        return ss_id;
    }

    public void setSs_id(int ss_id) {
        this.ss_id = ss_id;
    }

    public String getSs_name() {
        return ss_name;
    }

    public void setSs_name(String ss_name) {
        this.ss_name = ss_name;
    }
}
