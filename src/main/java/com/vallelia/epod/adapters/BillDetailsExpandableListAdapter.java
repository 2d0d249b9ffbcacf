/*
 * Feeds an ExpandableListView from a map of customer name to delivery lines. The map's key order
 * is copied once into a list, and that list turns a group position into the key whose lines hold
 * the children. Group rows use the platform's one-line layout and reuse recycled views. Each child
 * row is built by BillDetailsListViewHolder, which is handed this adapter and both positions.
 */
package com.vallelia.epod.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vallelia.epod.beans.ShipmentList;
import com.vallelia.epod.viewHolders.BillDetailsListViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BaseActivity;

/**
 * Delivery lines grouped by customer: a group row shows the customer, each child row is made by a
 * BillDetailsListViewHolder.
 */
public class BillDetailsExpandableListAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    private ArrayList<String> customers;
    private LinkedHashMap<String, ArrayList<ShipmentList>> lines;

    public BillDetailsExpandableListAdapter(BaseActivity activity, LinkedHashMap<String, ArrayList<ShipmentList>> lines) {
        this.activity = activity;
        this.lines = lines;
        // The keys are copied only here, so a key added to the map later gets no group row. A key
        // removed later makes lines.get return null for its group.
        this.customers = new ArrayList<String>(lines.keySet());
    }

    @Override
    public int getGroupCount() {
        return customers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lines.get(customers.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return customers.get(groupPosition);
    }

    @Override
    public ShipmentList getChild(int groupPosition, int childPosition) {
        return lines.get(customers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so the same id can mean a different row once the data changes;
     * hence false here.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered. The text is set on every call, so a
            // reused view shows the current customer.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new holder is made for every child and convertView is ignored, so child rows are never
        // recycled. The data is given first, then the view is built, then it is filled.
        BillDetailsListViewHolder holder = new BillDetailsListViewHolder(activity, this, groupPosition, childPosition);
        holder.setData(getChild(groupPosition, childPosition));
        View view = holder.getConvertView();
        holder.applyData();
        holder.isLastChild(isLastChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
