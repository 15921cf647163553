/*
 * ArrayAdapter that shows one row per XLSProgressData, with the file name and a progress bar.
 * getView reuses recycled row views through a ViewHolder kept in the view's tag. It tints the bar
 * green once progress reaches 100 and red below that. Counts and items come from the list given to
 * the constructor, so changes to that list show after notifyDataSetChanged.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milalor.prer.data.XLSProgressData;

import java.util.ArrayList;
import java.util.List;

public class XLSUpdateAdapter extends ArrayAdapter<XLSProgressData> {

    private LayoutInflater inflater = null;
    private ArrayList<XLSProgressData> progData = null;
    /**
     * Holds the holder of whichever row was bound last, and is reassigned on every getView.
     */
    private ViewHolder viewHolder;
    private Context mContext = null;

    class ViewHolder
    {
        public TextView text_filename = null;
        public ProgressBar progressBar = null;
    }

    public XLSUpdateAdapter(Context context, int resource, List<XLSProgressData> progData) {
        super(context, resource, progData);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * getCount, getItem and getItemId only delegate to ArrayAdapter.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public XLSProgressData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int tmpProgress;
        if(v == null) {
            viewHolder = new ViewHolder();

            v = inflater.inflate(R.layout.xls_updateadapter, null);
            // The tag is set before the holder's views are filled in; this works because the tag
            // holds the same holder object.
            v.setTag(viewHolder);

            viewHolder.text_filename = v.findViewById(R.id.xls_update_adapter_filename);
            viewHolder.progressBar = v.findViewById(R.id.updateProgress);
        }else {
            viewHolder = (ViewHolder) v.getTag();
        }
        tmpProgress = getItem(position).getProgress();

        viewHolder.text_filename.setText(getItem(position).getFileName());
        // The tint is set on every bind because a recycled bar may carry the other colour. For
        // example, 100 gives green and 99 gives red.
        if(tmpProgress >= 100){
            viewHolder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
        } else {
            viewHolder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
        }

        viewHolder.progressBar.setProgress(tmpProgress);

        return v;
    }
}
