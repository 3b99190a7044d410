/*
 * Builds an Android Path for the water-filled part of a circle: a sine wave at a height set by the
 * fill percentage, kept to points inside the circle and closed along the circle's arc below it.
 * Update runs a fixed order: getWHeight sets the wave height from the chord width at the water
 * line, getSurfaceOfTheWater samples wave points, getArc derives arc angles from the two end
 * points, and then the path is traced. NextAngle shifts the wave phase and rebuilds, so repeated
 * calls animate the wave. Setters for percent, circle, phase and cycle also rebuild, and callers
 * read the result through getPath.
 */
package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Wave {
	
	private Path  path;//按照顺序连线得到的水面闭合路径
	private List<MyPoint> cirPath;//圆的路径
	private List<MyPoint> facePath;//水面波浪线上落在圆内的点
	private arc arc ;//获取的圆弧的位置情况
	
	private int color = Color.BLUE;
	private int alpha = 0xff;
	private Circular circular;
  	private MyPoint center;//圆心
    private float persent;//水面高度占圆直径的百分比
    private int wHeight;//波纹的高
    private double start_value = 0;//开始的角度
    private double cycle = 4.1887903296220665;//一个周期多少弧度
    private double step = Math.PI/30;//每一次前进多少弧度 ， 角度 = 弧度 * 180/paip
    
	/**
	 * Builds the path at once, so getPath has a value right after construction.
	 */
	public Wave(Circular circular,float persent,int color) {
		this.circular = circular;
		if(this.circular != null)
			this.center = this.circular.getCenter();
		this.persent = persent;
		this.color = color;
		Update();
	}
	
	/**
	 * start_value is never wrapped back into one period; Math.sin accepts any angle.
	 */
	public void NextAngle(){
		start_value+=step;
		Update();
	}
	
	@SuppressLint("NewApi")
	public void Update(){
		
		// Must run first, because getFaceStartAndEnd and the wave amplitude both read wHeight.
		this.getWHeight();//更新波纹高度
		this.getSurfaceOfTheWater();//更新水面
		// getArc reads the first and last entries of facePath, so it has to follow the surface
		// update.
		this.getArc();
		path = new Path();
		if(arc != null){
			RectF r = new RectF(arc.left,arc.top,arc.right,arc.bottom);
			// forceMoveTo starts a new contour at the arc start (the right end of the surface).
			// The arc sweeps clockwise through the bottom to the left end, and the lines below
			// then run left to right along the wave.
			path.arcTo(r, arc.startAngle, arc.endAngle,true);
		}else if(this.facePath.size() != 0){
			path.moveTo(facePath.get(0).x, facePath.get(0).y);
		}
		
		for (MyPoint myPoint : facePath) {
			path.lineTo(myPoint.x, myPoint.y);
		}
		// Closing joins the last wave point back to the start of the contour.
		path.close();
		
	}
	
	/**
	 * 按正弦曲线计算水面波浪线上的点，只保留落在圆内的点
	 */
	private void getSurfaceOfTheWater() {
		//计算开始x轴坐标，和结束x轴的坐标
		float[] getFaceStartAndEnd = getFaceStartAndEnd();
		// Points are sampled 2 px apart, so a 200 px range gives 100 points. A range under 2 px
		// gives stop 0, and the loop never runs.
		int stop = (int)((getFaceStartAndEnd[1]-getFaceStartAndEnd[0])/2);
		// Dividing the cycle by the point count makes the whole surface span exactly one cycle,
		// whatever its width.
		double step = cycle/stop;//每个点之间相差的弧度
		float centery = PersentToPX(persent);
		facePath = null;
		facePath = new ArrayList<MyPoint>();
		
		for(int i = 0;i<stop;i++){
			double sin = Math.sin(start_value+i*step);
			// Half the wave height on each side of the water line, so crest to trough spans
			// wHeight.
			double offset = (wHeight/2.0f)*sin;
			double m_y = centery + offset;
			MyPoint myPoint = new MyPoint((float)(getFaceStartAndEnd[0]+i*2), (float)m_y, 100000, 10000, -10000, -10000);
			// Only points inside the circle are kept, so facePath's first and last entries are the
			// wave's end points inside the circle.
			if(this.circular.IsInCircular(myPoint)){
				facePath.add(myPoint);
			}
		}
	}
	
	/**
	 * 根据水面两端的点计算圆弧的起始角度和扫过的角度
	 */
	private void getArc(){
		if(facePath == null || circular == null)
			return;
		if(arc == null)
			arc = new arc();
		// The circle's bounding box, as arcTo needs.
		arc.top = circular.getCenter().y - circular.getR();
		arc.left = circular.getCenter().x - circular.getR();
		arc.right = circular.getCenter().x + circular.getR();
		arc.bottom = circular.getCenter().y + circular.getR();
		
		if(persent == 100){
			// Wave points are still appended after this full circle in Update.
			arc.startAngle = 0;//水满：整个圆
			arc.endAngle = 360;
			return;
		}else if(persent == 0){
			// No return here, so the method ends with arc null and Update falls back to moveTo.
			arc=null;
		}else{
			int size = facePath.size();
			if(size == 0){
				arc = null;
				return;
			}
			// x grows with the index, so the last point is the right end of the surface and the
			// first is the left end.
			MyPoint myPoint1 = facePath.get(size-1);
			MyPoint myPoint2 = facePath.get(0);
			float arc1,arc2;
			//y在中心之上
			if(myPoint1.y < center.y){
				 arc1 = (float) Math.asin((center.y - myPoint1.y)/circular.getR());
				 arc2 = arc1;
				 // The angle is measured clockwise from the 3 o'clock direction, so a point above
				 // the center sits at 360 minus its elevation. Multiplying by 57.29578 turns
				 // radians into the degrees that arcTo takes.
				 arc.startAngle = 360-arc1*57.29578f;
			}else{
				 arc1 = (float) Math.asin((myPoint1.y - center.y)/circular.getR());
				 arc.startAngle = arc1*57.29578f;
				 // arc2 keeps the right end's signed elevation: positive above the center,
				 // negative below.
				 arc1 = arc1*-1;
				 arc2  = arc1;
			}
			
			if(myPoint2.y < center.y){
				 arc1 = (float) Math.asin((center.y - myPoint2.y)/circular.getR());
				 // Sweep is 180 plus both elevations. Example: R 100 with both ends 50 px above
				 // the center gives an elevation of 30 degrees, so start is 330 and the sweep is
				 // 240. With both ends at center height, start is 0 and the sweep is 180.
				 arc.endAngle = 180 + (arc2+arc1)*57.29578f;
			}else{
				 arc1 = (float) Math.asin((myPoint2.y - center.y)/circular.getR());
				 arc.endAngle = 180 + (arc2-arc1)*57.29578f;
			}
			
			
		}
		
	}
	
	/**
	 * Maps a percent to a y coordinate. With center y 200 and R 100: 0 gives 300, 100 gives 100,
	 * 75 gives 150, and 25 gives 250.
	 */
	private float PersentToPX(float persent){
		float pos_y = circular.getCenter().y;
		if(persent == 0){
			pos_y = pos_y + circular.getR();
		}else if(persent == 100){
			pos_y = pos_y - circular.getR();
		}else{
			
			// At exactly 50, pos_y stays at the center.
			if(persent == 50){
				
			}else if(persent > 50){
				int all_hight  = circular.getR();
				float now_hight = all_hight * (persent - 50f )*2 /100;
				pos_y = pos_y - now_hight;
			}else if(persent < 50){
				int all_hight  = circular.getR();
				float now_hight = all_hight*(persent)*2/100;
				pos_y = pos_y + all_hight - now_hight;
			}
		}
		return pos_y;
	}
	
	/**
	 * Moves a point lying outside the circle vertically onto the circle at the same x. A point at
	 * exactly center height is left unchanged.
	 */
	private MyPoint correct(MyPoint point){
		if(point != null){
			
			if(!circular.IsInCircular(point)){
			
				if(point.x == circular.getCenter().x - circular.getR()){
					point.y = circular.getCenter().y;
					
				}else if(point.x == circular.getCenter().x + circular.getR() ){
					point.y = circular.getCenter().y;
				}else{
					if(point.y > circular.getCenter().y){
						float fx = Math.abs(point.x - circular.getCenter().x);
						float m_y = (float)(Math.sqrt(Math.pow(circular.getR(), 2)-Math.pow(fx, 2)));
						point.y = circular.getCenter().y + m_y;
					}else if(point.y < circular.getCenter().y){
						float fx = Math.abs(point.x - circular.getCenter().x);
						float m_y = (float)(Math.sqrt(Math.pow(circular.getR(), 2)-Math.pow(fx, 2)));
						point.y = circular.getCenter().y - m_y;
					}
				}
				
			}
			
		}
		return point;
	}
	
	/**
	 * 获取x轴开始于结束的坐标点
	 * @return
	 */
	private float[] getFaceStartAndEnd(){
		// For the fuller half, the x range is the chord at the water line lowered by half the wave
		// height. If that level reaches the center, the full diameter is used. Example: R 100, 75
		// percent, wHeight 28 gives 50 minus 14, which is 36, so s_x is about 93.3.
		float[] faceStartAndEnd = new float[2];
		if(persent > 50){
			int all_hight  = circular.getR();
			float now_hight = all_hight*(persent - 50f)*2/100;
			if((now_hight-(float)wHeight/2) <= 0){
				faceStartAndEnd[0] = circular.getCenter().x-circular.getR();
				faceStartAndEnd[1] = circular.getCenter().x+circular.getR();
			}else{
				float s_x =(float)Math.sqrt(Math.pow(all_hight, 2)-Math.pow(now_hight-wHeight/2, 2));
				faceStartAndEnd[0] = circular.getCenter().x-s_x;
				faceStartAndEnd[1] = circular.getCenter().x+s_x;
			}
			
		}else if(persent == 50){
			faceStartAndEnd[0] = circular.getCenter().x-circular.getR();
			faceStartAndEnd[1] = circular.getCenter().x+circular.getR();
		}else{
			// now_hight becomes a distance below the center; the range widens to the full diameter
			// once the tested level reaches the center.
			int all_hight  = circular.getR();
			float now_hight = all_hight*(persent)*2/100;
			now_hight = all_hight - now_hight - wHeight/2 ;
			if((now_hight-(float)wHeight/2) <= 0){
				faceStartAndEnd[0] = circular.getCenter().x-circular.getR();
				faceStartAndEnd[1] = circular.getCenter().x+circular.getR();
			}else{
				float s_x =(float)Math.sqrt(Math.pow(all_hight, 2)-Math.pow(now_hight,2));
				faceStartAndEnd[0] = circular.getCenter().x-s_x;
				faceStartAndEnd[1] = circular.getCenter().x+s_x;
			}
		}
		return faceStartAndEnd;
	}
	
	@SuppressWarnings("unused")
	private void getCirPaht(){
		if(circular != null){
			int AllHeight = circular.getR();
			float NowHeight = AllHeight*persent*2/100;
			float fillNow = NowHeight - wHeight/2;
			if(fillNow <= 0)
				return;
			fillNow /= AllHeight*2;
			if(cirPath == null){
				cirPath = new ArrayList<MyPoint>();
			}
			Stack<MyPoint> stacMyPoint = new Stack<MyPoint>();
			float circular_top = circular.getCenter().x;
			float circular_left = circular.getCenter().y;
			for(float f = fillNow ; f >=0 ; f = f - 1){
				
				MyPoint myPoint_1 = new MyPoint(0f,0f,10000f,10000f,-1000f,-10000f);//左侧的点
				MyPoint myPoint = new MyPoint(0f,0f,10000f,10000f,-1000f,-10000f);//右侧的点
				if(f == 50){
					myPoint_1.x = circular_top-circular.getR();
					myPoint_1.y = circular_left;
					myPoint.x = circular_top+circular.getR();
					myPoint.y = circular_left;
				}else if(f > 50){
					int f_h = circular.getR();
					float f_now_h = f_h * (f - 50f)*2/100;
					float f_s =(float )(Math.sqrt(Math.pow(f_h, 2)-Math.pow(f_now_h,2)));
					myPoint_1.x = circular_top-f_s;
					myPoint_1.y = circular_left-f_now_h;
					myPoint.x = circular_top+f_s;
					myPoint.y = circular_left-f_now_h;
				}else if(f < 50){
					int f_h = circular.getR();
					float f_now_h = f_h*f*2/100;
					float f_s =(float )(Math.sqrt(Math.pow(f_h, 2)-Math.pow(f_h-f_now_h,2)));
					myPoint_1.x = circular_top-f_s;
					myPoint_1.y = f_h-f_now_h+circular_left;
					myPoint.x = circular_top+f_s;
					myPoint.y = myPoint_1.y;
				}
				cirPath.add(myPoint);
				stacMyPoint.push(myPoint_1);

			}
			while(!stacMyPoint.empty()){
				cirPath.add(stacMyPoint.pop());
			}
		}
	}
	
	/**
	 * Dropping the list makes the next getCirPaht call start a new one.
	 */
	private void clearCirPath(){
		if(cirPath != null){
			cirPath = null;
		}
	}
	
	/**
	 * The wave height is one sixth of the chord width at the water line. For R 100 at 75 percent,
	 * the chord is 173 and wHeight is 28. At 0 and 100 percent the chord is 0, so the wave is
	 * flat. With no circle, wHeight keeps its old value.
	 */
	private void getWHeight(){
		if(circular != null){
			float Width = 0;
			if(persent == 50){
				Width = circular.getR()*2 ;
			}else if(persent > 50){
				int AllHeight = circular.getR() ;
				float now_hight = AllHeight*(persent - 50f)*2/100;
				Width = (int)(2* (Math.sqrt( Math.pow(AllHeight, 2) - Math.pow(now_hight, 2))));
			}else if(persent < 50){
				int AllHeight = circular.getR() ;
				float now_hight = AllHeight*persent*2/100;
				Width =(float) (2*(Math.sqrt( Math.pow(AllHeight, 2) - Math.pow(AllHeight-now_hight, 2))));
			}
			wHeight = (int)(1f*Width/6);
		}
	}
	
	public MyPoint getCenter() {
		return center;
	}

	public Circular getCircular() {
		return circular;
	}

	public double getStep() {
		return step;
	}

	/**
	 * Not rebuilt here; the new step applies from the next NextAngle.
	 */
	public void setStep(double step) {
		this.step = step;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * Dereferences the argument, so a non-null circle is required.
	 */
	public void setCircular(Circular circular) {
		this.circular = circular;
		this.center = this.circular.getCenter();
		this.Update();
	}

	public float getPersent() {
		return persent;
	}

	public void setPersent(float persent) {
		this.persent = persent;
		this.Update();
	}

	public int getColor() {
		return color;
	}

	/**
	 * Color and alpha do not affect the geometry, so no rebuild is needed.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public Path getPath() {
		return path;
	}

	public double getStart_value() {
		return start_value;
	}

	public void setStart_value(double start_value) {
		this.start_value = start_value;
		this.Update();
	}

	public double getCycle() {
		return cycle;
	}

	public void setCycle(double cycle) {
		this.cycle = cycle;
		this.Update();
	}
	
}
