/*
 * Supplies the rows of a ListView of video definition names, one TextView row per array entry, and
 * colours the row whose index equals the current definition. setDataList and setCurrentDefinition
 * only replace fields and do not notify the list. Rows change only when the list next asks for
 * views. setListView binds this adapter to the given list.
 */
package com.tencent.news.videopluginapplication.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.news.videopluginapplication.R;

public class DefinitionListAdapter  extends BaseAdapter {
    private Context mContext = null;
    private String []mDefinitionList;
    /**
     * An index into mDefinitionList, not a definition name; 0 highlights the first row.
     */
    private int mCurrentDefinition = 0;
    private ListView mListView;
    private class ViewHolder {
        private TextView mDefinitionText;
    }

    public DefinitionListAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // No array set means an empty list instead of a failure.
        return null != mDefinitionList? mDefinitionList.length:0;
    }

    @Override
    public Object getItem(int index) {

        // Returns null for a missing array or an out-of-range index instead of throwing.
        return (null != mDefinitionList&&index >= 0&& index < mDefinitionList.length)?mDefinitionList[index]:null;
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        String item = (String) getItem(position);
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle; the holder saved in the
            // tag avoids repeating findViewById.
            view  = LayoutInflater.from(mContext).inflate(R.layout.definition_list_item,parent,false);
            ViewHolder holder = new ViewHolder();
            holder.mDefinitionText = (TextView) view.findViewById(R.id.definition_name);
            view.setTag(holder);
        }
        else {
            view = convertView;
        }

        ViewHolder viewholder = (ViewHolder) view.getTag();

        // A null item leaves whatever text a recycled row already showed.
        if (item != null) {
            viewholder.mDefinitionText.setText(item);
        }
        // Colour is recomputed on every bind because recycled rows carry the previous colour. For
        // example, with current definition 1 the second row is blue (#69a9ff) and all others
        // white.
        if (position == mCurrentDefinition) {
            viewholder.mDefinitionText.setTextColor(Color.parseColor("#69a9ff"));
        } else {
            viewholder.mDefinitionText.setTextColor(Color.parseColor("#ffffff"));
        }
        return view;
    }

    public void setCurrentDefinition(int currentDefinition) {

        mCurrentDefinition = currentDefinition;
    }

    public void setDataList(String []definitionList) {
        mDefinitionList = definitionList;
    }

    public int getCurrentDefinition() {
        return mCurrentDefinition;
    }

    public void setListView(ListView listView) {
        // A null list is ignored and the previously bound list stays.
        if (null != listView) {
            mListView = listView;
            mListView.setAdapter(this);
        }
    }
}
