/*
 * Feeds an array of definition names into a ListView, one row of a single type per name, and
 * colors the row at position mCurrentDefinition differently from the rest. setListView attaches
 * the adapter. setDataList and setCurrentDefinition only replace fields and never call
 * notifyDataSetChanged, so the list shows changes only when the caller refreshes it.
 */
package com.tencent.news.videopluginapplication.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.news.videopluginapplication.R;

public class DefinitionListAdapter
  extends BaseAdapter
{
  private Context mContext;
  private String[] mDefinitionList;
  /**
   * A row position to highlight, not an id; the default 0 highlights the first row.
   */
  private int mCurrentDefinition = 0;
  private ListView mListView;
  
  public DefinitionListAdapter(Context context)
  {
    this.mContext = context;
  }
  
  public int getViewTypeCount()
  {
    return 1;
  }
  
  public int getCount()
  {
    // A null array counts as an empty list.
    return this.mDefinitionList != null ? this.mDefinitionList.length : 0;
  }
  
  public Object getItem(int position)
  {
    if ((this.mDefinitionList == null) || (position < 0) || (position >= this.mDefinitionList.length)) {
      return null;
    }
    return this.mDefinitionList[position];
  }
  
  public long getItemId(int position)
  {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0L;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    String item = (String)getItem(position);
    ViewHolder viewHolder = null;
    
    View view = convertView;
    // Recycled rows reuse the ViewHolder stored in their tag; only new rows are inflated and
    // looked up.
    if (view == null)
    {
      view = LayoutInflater.from(this.mContext).inflate(R.layout.definition_list_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.mDefinitionText = ((TextView)view.findViewById(R.id.definition_name));
      view.setTag(viewHolder);
    }
    viewHolder = (ViewHolder)view.getTag();
    // getItem returns null only for out-of-range positions, in which case the row keeps its old
    // text.
    if (item != null) {
      viewHolder.mDefinitionText.setText(item);
    }
    // highlight the currently selected definition
    if (position == this.mCurrentDefinition) {
      viewHolder.mDefinitionText.setTextColor(Color.parseColor("#69a9ff"));
    } else {
      viewHolder.mDefinitionText.setTextColor(Color.parseColor("#ffffff"));
    }
    return view;
  }
  
  public void setCurrentDefinition(int definition)
  {
    this.mCurrentDefinition = definition;
  }
  
  public void setDataList(String[] list)
  {
    this.mDefinitionList = list;
  }
  
  public int getCurrentDefinition()
  {
    return this.mCurrentDefinition;
  }
  
  public void setListView(ListView listView)
  {
    // A null ListView is ignored and any earlier one is kept.
    if (listView != null)
    {
      this.mListView = listView;
      this.mListView.setAdapter(this);
    }
  }
  
  private class ViewHolder
  {
    private TextView mDefinitionText;
    
    private ViewHolder() {}
  }
}
