/*
 * Shows four parallel string arrays as list rows: row i puts the i-th entry of mobileNo, dateStr,
 * pressKey and callStatus into textView1 to textView4 of the row layout. The superclass keeps only
 * mobileNo, which sets the row count.
 */
package com.example.ivrcalllogs10_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyAdapter extends ArrayAdapter<String> {

    Context context;
    String[] mobileNo;
    String[] dateStr;
    String[] pressKey;
    String[] callStatus;

    /**
     * Row count comes from mobileNo, so dateStr, pressKey and callStatus must each hold at least
     * as many entries, or getView throws ArrayIndexOutOfBoundsException.
     */
    MyAdapter(Context context, String[] mobileNo, String[] dateStr, String[] pressKey, String[] callStatus){
        // Handing mobileNo to super makes getCount return mobileNo.length.
        super(context, R.layout.row, R.id.textView1, mobileNo);
        this.context=context;
        this.mobileNo= mobileNo;
        this.dateStr = dateStr;
        this.pressKey = pressKey;
        this.callStatus = callStatus;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call and ignores the recycled view; attachToRoot is false
        // because the list attaches the row itself.
        View row = inflater.inflate(R.layout.row, parent, false);
        TextView mobileString = row.findViewById(R.id.textView1);
        TextView dateString = row.findViewById(R.id.textView2);
        TextView pressKeyString = row.findViewById(R.id.textView3);
        TextView callStatusString = row.findViewById(R.id.textView4);
        mobileString.setText(mobileNo[position]);
        dateString.setText(dateStr[position]);
        pressKeyString.setText(pressKey[position]);
        callStatusString.setText(callStatus[position]);

        return row;
    }

}
