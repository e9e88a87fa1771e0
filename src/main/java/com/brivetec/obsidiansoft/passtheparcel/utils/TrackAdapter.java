/*
 * List adapter that shows Task names in rows, each with a remove button. It works directly on the
 * caller's task list and removed-task list, so a removal moves the task from one list to the other
 * where the caller can see it, and then the list is refreshed. Rows are recycled, and each bind
 * sets the text, size, typeface and a new click listener for the current position.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;

import java.util.ArrayList;

public class TrackAdapter extends BaseAdapter implements ListAdapter {

    /**
     * The constructor replaces this with the caller's list; the adapter keeps that reference, not
     * a copy.
     */
    private ArrayList<Task> tasks = new ArrayList<Task>();
    private ArrayList<Task> removedTasks;
    private Context context;
    private Typeface typeface;
    private int textSize;
    public TrackAdapter(ArrayList<Task> listData, Context context, Typeface typeface, ArrayList<Task> removedTasks, int textSize) {
        this.tasks = listData;
        this.context = context;
        this.typeface = typeface;
        this.removedTasks = removedTasks;
        this.textSize = textSize;
    }
    

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row above is removed.
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so the list does not apply layout parameters
            // from the row's root.
            convertView = inflater.inflate(R.layout.row, null);
        }
        //Handle TextView and display string from your list
        TextView taskName= convertView.findViewById(R.id.tvTitle);
        taskName.setText(tasks.get(position).getName());
        taskName.setTextSize(textSize);
        taskName.setTypeface(typeface);

        ImageButton remove=convertView.findViewById(R.id.crossChk);
        // A new listener on each bind captures this call's position, so a recycled row never
        // removes the task it showed before.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the task rather than discarding it: it is added to removedTasks before
                // being removed from the visible list.
                removedTasks.add(tasks.get(position));
                tasks.remove(position);
                // The refresh rebinds the rows so later rows get their shifted positions. For
                // example, removing position 1 of 3 makes the task that was at position 2 bind at
                // 1.
                TrackAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
