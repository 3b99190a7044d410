/*
 * Keeps the scan history in memory as date groups, newest first, and persists it as JSON in the
 * app's files directory. One shared instance loads the file on first access. It then maps the
 * groups onto a flat row sequence where each group contributes one header row followed by its
 * records. The titles list holds the header positions plus one trailing entry equal to the row
 * count. addRecode and remove change the groups, rebuild titles and count, and rewrite the whole
 * file, while the position lookups read titles on behalf of the list adapter.
 */
package com.uuzuche.lib_zxing.conf;

import android.content.Context;
import android.util.Log;

import com.uuzuche.lib_zxing.data.RecodeBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：历史记录管理
 */
public class RecodeManager {
    private List<RecodeBean> recodeList = new ArrayList<>();
    /**
     * Created on first request; the Context passed on later calls is ignored, so the first caller
     * fixes the history path.
     */
    private static RecodeManager scanResult;
    private String  historyPath;
    /**
     * Header positions in ascending order plus a trailing entry equal to count. Example: groups of
     * 2 and 3 records give [0, 3, 7] with count 7, so rows 0 and 3 are headers, 1 to 2 and 4 to 6
     * are records.
     */
    private List<Integer> titles;
    private int count;

    public static RecodeManager getScanResult(Context context){
        if (scanResult==null){
            scanResult = new RecodeManager(context);
        }
        return scanResult;
    }
    private RecodeManager(Context context){
        initRecodeList(context);
        titles = new ArrayList<>();
        count = 0;
        for (int i = 0;i<recodeList.size();i++){
            // The first group's header at 0 is added up front; each group then adds its size plus
            // one and records the position just after it, which is the next header or, for the
            // last group, the trailing entry.
            if (i==0){
                titles.add(0);
                count++;
            }
            count+= recodeList.get(i).getRecode().size()+1;
            titles.add(count-1);
        }
        // count carries one extra from the initial header increment, so it is reduced; an empty
        // history skips this and keeps 0.
        if (count>0){
            count--;
        }
    }

    /**
     * 描述：获取历史记录
     */
    public List<RecodeBean> getRecodeList(){
        return recodeList;
    }

    /**
     * 描述：添加历史记录
     */
    public void addRecode(String result){
        // Today's date picks the group: an existing group with that date gets the record at its
        // front, otherwise a new group dated today is added.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String data = sdf.format(new java.util.Date());
        Boolean haveAdd = false;
        for (RecodeBean recodeBean:recodeList){
            if(recodeBean.getData().equals(data)){
                recodeBean.putRecode(result);
                haveAdd = true;
                break;
            }
        }
        if(!haveAdd){
            RecodeBean recodeBean = new RecodeBean();
            recodeBean.putRecode(result);
            recodeList.add(recodeBean);
        }
        // Sorting keeps the newest date first, the order the header layout and the file both use.
        Collections.sort(recodeList);
        titles = new ArrayList<>();
        count = 0;
        for (int i = 0;i<recodeList.size();i++){
            if (i==0){
                titles.add(0);
                count++;
            }
            count+= recodeList.get(i).getRecode().size()+1;
            titles.add(count-1);
        }
        // No guard needed here because at least one group exists after adding.
        count--;
        // The whole file is rewritten on every change; a failed write only prints a stack trace
        // and the in-memory change stays.
        saveRecode();
    }

    /**
     * 描述：根据历史记录文件路径初始化
     */
    private void initRecodeList(Context context){
        historyPath=context.getFilesDir().getPath()+File.separator+"history"+File.separator+"history.json";
        JSONObject jsonObject=getJsonStr(historyPath);
        // A missing or unparsable file yields null and an empty history.
        if (jsonObject!=null){
            try {
                JSONArray resultJSONArray = jsonObject.getJSONArray("result");
                for (int i=0;i<resultJSONArray.length();i++){
                    JSONObject resultJSONObject = resultJSONArray.getJSONObject(i);
                    RecodeBean recodeBean = new RecodeBean(resultJSONObject.getString("data"));
                    JSONArray recodeJSONArray = resultJSONObject.getJSONArray("recordes");
                    // putRecode插到最前，倒着读才保持保存时的顺序
                    for (int j = recodeJSONArray.length()-1;j>=0;j--){
                        recodeBean.putRecode(recodeJSONArray.getString(j));
                    }
                    recodeList.add(recodeBean);
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop; groups read before it are kept.
                e.printStackTrace();
            }
        }
        Collections.sort(recodeList);
    }

    private static JSONObject getJsonStr(String filePath){
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject = null;
        try {
            BufferedReader buf=new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
            String line;
            // Lines are joined without their line breaks; the saved file only breaks lines between
            // JSON tokens, so the text still parses.
            while ((line=buf.readLine())!=null){
                stringBuilder.append(line);
            }
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void saveRecode(){
        StringBuffer stringBuffer = new StringBuffer();
        Log.d("writeStringbuffer",recodeList.toString());
        // Produces an object whose result array holds each group's toString output, the shape
        // initRecodeList reads back.
        stringBuffer.append("{\n\"result\":[\n");
        boolean isFirst = true;
        for (RecodeBean recodeBean : recodeList){
            if (!isFirst){
                stringBuffer.append(",\n");
            }else {
                isFirst = false;
                stringBuffer.append("\n");
            }
            stringBuffer.append(recodeBean.toString());
        }
        stringBuffer.append("]\n}");
        try {
            File file = new File(historyPath);
            // Creates the history directory on the first save.
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            FileWriter fw = new FileWriter(historyPath);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(stringBuffer.toString());
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public  boolean isTitle(int position){
        // Linear scan over the headers; the trailing entry also matches, but it equals count and
        // so lies outside the valid rows.
        for (int i:titles){
            if (i == position){
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first titles entry above the position and subtracts the header before it plus one.
     * With [0, 3, 7], position 5 gives 5 - 3 - 1 = 1; a header position gives -1, and a position
     * at or past count falls through to -1.
     */
    public int getIndex(int position){
        for (int i = 1;i<titles.size();i++){
            if (position < titles.get(i)){
                return position - titles.get(i-1)-1;
            }
        }
        return -1;
    }
    /**
     * A header position maps to the group that follows it, which lets getData label header rows;
     * returns null past the end.
     */
    public RecodeBean getItem(int position){
        for (int i =1;i<titles.size();i++){
            if (position < titles.get(i)) {
                 return recodeList.get(i - 1);
            }
        }
        return null;
    }

    public void remove(int position){
        // Expects a record row, since getIndex gives -1 for a header. A group left empty is
        // dropped so no header without records remains.
        for (int i =1;i<titles.size();i++){
            if (position < titles.get(i)) {
                // getIndex returns an int, so this removes by index rather than by value.
                recodeList.get(i-1).getRecode().remove(getIndex(position));
                if (recodeList.get(i-1).getRecode().size()==0){
                    recodeList.remove(i-1);
                }
                break;
            }
        }
        titles = new ArrayList<>();
        count = 0;
        for (int i = 0;i<recodeList.size();i++){
            if (i==0){
                titles.add(0);
                count++;
            }
            count+= recodeList.get(i).getRecode().size()+1;
            titles.add(count-1);
        }
        if (count>0){
            count--;
        }
        saveRecode();
    }
    public int getCount(){
        return count;
    }
    public String getRecode(int position){
        // Only meaningful for record rows; a header row yields index -1.
        return getItem(position).getRecode().get(getIndex(position));
    }
    public String getData(int position){
        return getItem(position).getData();
    }


}
