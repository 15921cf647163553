/*
 * A work-type row with an id and a name. Enrolment's fourth spinner lists the rows in insertion
 * order. An empty constructor and setters allow filling field by field.
 */
package com.milalor.prer.data;

public class TypeData {

    private int type_id;
    private String type_name;

    public TypeData(){

    }
    public TypeData(int type_id, String type_name){
        this.type_id = type_id;
        this.type_name = type_name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
