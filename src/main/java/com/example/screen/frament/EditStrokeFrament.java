/*
 * Shows two lists, one of stroke widths and one of opacity percentages, and reports the chosen
 * values to a registered OnStrokeChangeListener. The constructor builds both item lists once with
 * 40 and 80 preselected, and onCreateView binds them to their adapters. Each click handler marks
 * only the tapped row as selected, stores its value, notifies the listener and refreshes the list.
 * SetOnStrokeChangeListener has to be called before the user taps a row, because both click
 * handlers call the listener directly.
 */
package com.example.screen.frament;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.screen.R;
import com.example.screen.adapter.AlphaAdapter;
import com.example.screen.adapter.NewStrokeAdapter;
import com.example.screen.data.Alpha;
import com.example.screen.data.Stroke;
import com.example.screen.listener.OnStrokeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EditStrokeFrament extends Fragment {
    private OnStrokeChangeListener listener; 
    NewStrokeAdapter strokeAdapter;
    AlphaAdapter alphaAdapter;

    private ListView strokeListview;
    private ListView alphaListview;

    /**
     * The constructor preselects the entry equal to 40 and the alpha entry equal to 80, matching
     * the stroke and alpha defaults below, so changing a default means changing that check too.
     */
    private final int[] strokeArr = {50,40, 30, 20, 10};
    private final int[] alphaArr = {20,50, 80, 100};
    private int stroke = 40;
    private int alpha = 80;
    /**
     * Clears the selected flag on every other row so exactly one stroke stays highlighted, then
     * reports the new width through getStroke.
     */
    private AdapterView.OnItemClickListener strokeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i= 0; i < strokeList.size(); i++) {
                strokeList.get(i).setSelected(i == position);
            }
            stroke = strokeList.get(position).getHeight();
            listener.OnStrokeChange(getStroke());
            strokeAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same single-selection rule as for strokes, but the value is reported through getAlpha, so
     * the listener receives 0-255 rather than the percentage kept in alpha.
     */
    private AdapterView.OnItemClickListener alphaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for(int i=0;i<alphaList.size();i++){
                alphaList.get(i).setSelected(i==position);
            }
            alpha = alphaList.get(position).getPercent();
            listener.OnAlphaChange(getAlpha());
            alphaAdapter.notifyDataSetChanged();
        }
    };

    private List<Stroke> strokeList = new ArrayList<>();
    private List<Alpha> alphaList = new ArrayList<>();

    /**
     * Field initializers have already run here, so strokeList and alphaList exist; because the
     * lists live on the instance, a recreated view on the same fragment shows the last selection.
     */
    public EditStrokeFrament(){
        for(int i=0;i< strokeArr.length;i++){
            Stroke stroke = new Stroke(strokeArr[i]);
            if(strokeArr[i]==40) stroke.setSelected(true);
            strokeList.add(stroke);
        }
        for(int i=0;i< alphaArr.length;i++){
            Alpha alpha = new Alpha(alphaArr[i]);
            if(alphaArr[i]==80) alpha.setSelected(true);
            alphaList.add(alpha);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.screenhot_stroke_frament,container,false);

        strokeListview = (ListView) view.findViewById(R.id.stoke_list);
        alphaListview = (ListView) view.findViewById(R.id.alpha_list);

        strokeAdapter = new NewStrokeAdapter(getActivity(),strokeList);
        alphaAdapter = new AlphaAdapter(alphaList);

        alphaListview.setAdapter(alphaAdapter);
        alphaListview.setOnItemClickListener(alphaItemClickListener);

        strokeListview.setAdapter(strokeAdapter);
        strokeListview.setOnItemClickListener(strokeItemClickListener);

        return view;
    }

    public void SetOnStrokeChangeListener(OnStrokeChangeListener listener){
        this.listener = listener;
    }
    public int getStroke(){
        return stroke;
    }
    /**
     * Turns the stored percentage into a 0-255 alpha with integer division: 80 gives 80*255/100 =
     * 204, 50 gives 12750/100 = 127, 100 gives 255.
     */
    public int getAlpha(){
        return alpha*255/100;
    }
}
