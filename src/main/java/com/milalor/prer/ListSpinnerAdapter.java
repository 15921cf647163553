package com.milalor.prer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the names of one spinner. type is one of Constants.SPINNER_LOC, SPINNER_WHITE and
 * SPINNER_BLACK; the names show alike for each.
 */
public class ListSpinnerAdapter extends ArrayAdapter<String> {

    public ListSpinnerAdapter(Context context, List<String> items, int type) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
