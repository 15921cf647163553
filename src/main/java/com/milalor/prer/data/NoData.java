/*
 * Plain holder for an int no_id, a name and an int tl_id; the no-arg constructor leaves them at 0,
 * null and 0.
 */
package com.milalor.prer.data;

public class NoData {

    private int no_id;
    private String no_name;
    private int tl_id;

    public NoData(){

    }
    public NoData(int id, String no_name, int tl_id){
        this.no_id = id;
        this.no_name = no_name;
        this.tl_id = tl_id;
    }

    public int getNo_id() {
        return no_id;
    }

    public void setNo_id(int no_id) {
        this.no_id = no_id;
    }

    public String getNo_name() {
        return no_name;
    }

    public void setNo_name(String no_name) {
        this.no_name = no_name;
    }

    public int getTl_id() {
        return tl_id;
    }

    public void setTl_id(int tl_id) {
        this.tl_id = tl_id;
    }
}
