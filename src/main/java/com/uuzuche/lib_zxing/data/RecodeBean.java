/*
 * Holds one day's scan results: a yyyy-MM-dd date string and its records, newest first because
 * putRecode inserts at the front. toString renders the group as the JSON object RecodeManager
 * writes and later reads back. compareTo orders groups so a sort puts the newest date first.
 */
package com.uuzuche.lib_zxing.data;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public  class RecodeBean implements Comparable {
    private String data;
    private List<String> recodelist;

    /**
     * Keeps the given list itself, not a copy, and dates the group today.
     */
    public RecodeBean(List<String> recodelist){
        this.recodelist = recodelist;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        data = sdf.format(new java.util.Date());
    }
    public RecodeBean(String data){
        recodelist = new ArrayList<>();
        this.data = data;
    }
    public RecodeBean(){
        recodelist = new ArrayList<>();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        data = sdf.format(new java.util.Date());
    }
    public List<String> getRecode(){
        return recodelist;
    }
    public void setRecode(List<String> recodelist){
        this.recodelist = recodelist;
    }
    public String getData(){
        return data;
    }
    public void setData(String data){
        this.data = data;
    }
    /**
     * Does nothing if setRecode left the list null.
     */
    public void putRecode(String recode){
        if(recodelist!=null){
            recodelist.add(0,recode);
        }
    }
    @Override
    public String toString() {
        StringBuffer resutl = new StringBuffer();
        resutl.append("{\n\"data\":\""+data+"\",\n\"recordes\":[\n");
        boolean first = true;
        for (String recode : recodelist){
            if (first) {
                // Records are escaped with JSONObject.quote; the date is inserted as is.
                resutl.append(JSONObject.quote(recode));
            }else {
                resutl.append(","+JSONObject.quote(recode));
            }
            first = false;
        }
        resutl.append("\n]\n}");
        return resutl.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Arguments are swapped, so the order is descending; yyyy-MM-dd strings compare like
        // dates, putting the latest day first. A non-RecodeBean argument throws
        // ClassCastException.
        return ((RecodeBean) o).getData().compareTo(getData());
    }
}
