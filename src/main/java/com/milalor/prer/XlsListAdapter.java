/*
 * ArrayAdapter that lists FileData rows, each with a check image, the file name, and an info line
 * of modified date and size. The checked state is not stored here: each getView asks
 * XlsListener.currentCheckedList() and marks the row if its file path is in that list. Row views
 * are recycled through a ViewHolder kept in the tag.
 */
package com.milalor.prer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milalor.prer.data.FileData;

import java.util.ArrayList;
import java.util.List;

public class XlsListAdapter extends ArrayAdapter<FileData> {

    private LayoutInflater inflater = null;
    private ArrayList<FileData> resvData = null;
    private ViewHolder viewHolder;
    private Context mContext = null;
    /**
     * Supplies the checked file paths; the adapter reads them again on each row bind and never
     * caches them.
     */
    private XlsListener xlsListener;

    class ViewHolder
    {
        public ImageView check = null;
        public TextView text_filename = null;
        public TextView text_fileinfo = null;
    }

    public XlsListAdapter(Context context, int resource, List<FileData> fileData, XlsListener mXlsListener) {
        super(context, resource, fileData);
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.xlsListener = mXlsListener;
    }

    /**
     * getCount, getItem and getItemId only delegate to ArrayAdapter over the list given to the
     * constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public FileData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null) {
            viewHolder = new ViewHolder();

            v = inflater.inflate(R.layout.xlslistadapter, null);
            v.setTag(viewHolder);

            viewHolder.check = v.findViewById(R.id.xls_adapter_check);
            viewHolder.text_filename = v.findViewById(R.id.xls_adapter_filename);
            viewHolder.text_fileinfo = v.findViewById(R.id.xls_adapter_fileinfo);
        }else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Called once per bound row, so the listener must return a non-null list, possibly empty,
        // each time.
        ArrayList<String> updateList = xlsListener.currentCheckedList();

        // Reset to unchecked first, because a recycled view may still show the previous row's
        // checked image.
        viewHolder.check.setImageResource(R.drawable.filecheckbox);
        for(int i=0; i<updateList.size(); i++){

            // Exact string match on the full file path; a path listed more than once simply sets
            // the checked image again.
            if(getItem(position).getFilePath().equals(updateList.get(i))){
                viewHolder.check.setImageResource(R.drawable.filecheckbox_check);
            }
        }

        viewHolder.text_filename.setText(getItem(position).getFileName());
        // Date and size are joined by two spaces, for example modFileDate "D" and size "S" give "D
        // S".
        viewHolder.text_fileinfo.setText(getItem(position).getModFileDate() + "  " + getItem(position).getFileSize());

        return v;
    }
}
