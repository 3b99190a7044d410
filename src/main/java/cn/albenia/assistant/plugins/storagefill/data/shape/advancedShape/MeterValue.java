/*
 * Keeps a meter readout as two text pairs, a number with an MB unit and a percentage with a %
 * unit, both derived from the total all. Setters change one value, recompute the other and call
 * update, which lays each pair out around center. getValue and getCompany return whichever pair
 * isPercent selects.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Text;

public class MeterValue {

    private int all;
    private Text value_num;
    private Text value_per;
    private Text company_num;
    private Text company_per;
    private MyPoint center;
    /**
     * false selects the MB pair, true the percent pair.
     */
    private boolean isPercent=false;

    public MeterValue(int all, int now_num, MyPoint center) {
        this.all = all;
        this.center = center;

        int color=Color.rgb(67,173,251);
        // Percent of the starting value: 400 of 1000 gives 40.
        int per=(int)(now_num*100f/all);
        MyPoint p1=new MyPoint(0,0,10000,10000);
        MyPoint p2=new MyPoint(0,0,10000,10000);
        MyPoint p3=new MyPoint(0,0,10000,10000);
        MyPoint p4=new MyPoint(0,0,10000,10000);

        value_num=new Text(""+now_num,p1);
        value_per=new Text(""+per,p2);
        value_num.setSize(80);
        value_per.setSize(80);
        company_num=new Text("MB",p3);
        company_per=new Text("%",p4);
        company_num.setSize(40);
        company_per.setSize(40);
        value_num.setColor(color);
        value_per.setColor(color);
        company_num.setColor(color);
        company_per.setColor(color);
        update();
    }

    private void update(){
        //update num
        int valueWidth=value_num.getWidth();
        int companyWidth=company_num.getWidth();

        // The number is shifted left by half the unit's share of the pair width: a 120-wide value
        // and a 60-wide unit give par 1/3 and x = center.x - 20.
        float par=valueWidth*1.0f/(companyWidth+valueWidth);
        par=1-par;
        float x=center.x-valueWidth*par/2;
        MyPoint point=value_num.getCenter();
        point.x=x;
        point.y=center.y;

        value_num.setCenter(point);
        par=1-par;
        // In that example the unit lands at center.x + (60 - 40 + 60 + 12) * 0.5 = center.x + 46,
        // with 12 px of gap included; it also drops by half its text size to sit low beside the
        // larger number.
        x=center.x+(valueWidth/2.0f-valueWidth*(1-par)+companyWidth+12)*0.5f;
        point=company_num.getCenter();
        point.x=x;
        point.y=center.y+company_num.getSize()/2;
        company_num.setCenter(point);

        //update par
        valueWidth=value_per.getWidth();
        companyWidth=company_per.getWidth();
        par=valueWidth*1.0f/(valueWidth+companyWidth);
        par=1-par;
        // The percent pair shifts the value by the full unit share, not half, and uses half the
        // unit width with no gap: widths 120 and 40 give x = center.x - 30 and put the % at
        // center.x + 25.
        x=center.x-valueWidth*par;
        point=value_per.getCenter();
        point.x=x;
        point.y=center.y;
        value_per.setCenter(point);
        par=1-par;
        x=center.x+(valueWidth/2.0f-valueWidth*(1-par)+companyWidth/2.0f)*0.5f;
        point=company_per.getCenter();
        point.x=x;
        point.y=center.y+company_per.getSize()/2;
        company_per.setCenter(point);
    }

    public Text getValue_num() {
        return value_num;
    }

    public void setValue_num(int num) {
        value_num.setText(""+num);
        // Percent is truncated: 250 of 1000 gives 25.
        int par=(int)(num*1.0f/all*100);
        value_per.setText(""+par);
        update();
    }

    public Text getValue_per() {
        return value_per;
    }

    public void setValue_per(int par) {
        value_per.setText(""+par);
        // Inverse conversion: 25% of 1000 gives 250.
        int num= (int) (all*par/100.0f);
        value_num.setText(""+num);
        update();
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
        // Reads the current number back from its text, so value_num must hold plain integer text,
        // as the setters here write it.
        int num=Integer.parseInt(value_num.getText());
        int par=(int)(num*1f/all*100);
        value_per.setText(""+par);
        update();
    }

    public MyPoint getCenter() {
        return center;
    }

    public void setCenter(MyPoint center) {
        this.center = center;
        update();
    }

    public Text getCompany_num() {
        return company_num;
    }

    public void setCompany_num(Text company_num) {
        // Replacing a unit text does not rerun update, so its position stays as given until the
        // next value change.
        this.company_num = company_num;
    }

    public Text getCompany_per() {
        return company_per;
    }

    public void setCompany_per(Text company_per) {
        this.company_per = company_per;
    }

    public boolean isPercent() {
        return isPercent;
    }

    public void setPercent(boolean percent) {
        isPercent = percent;
    }

    public Text getValue(){
        return isPercent?value_per:value_num;
    }

    public Text getCompany(){
        return isPercent?company_per:company_num;
    }
}
