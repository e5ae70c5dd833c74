/*
 * Backs an expandable list in which each question opens to show its answer lines. Headers come
 * from the list, in order. Each header's lines are looked up in the map by the header string
 * itself, so every header needs an entry there. Group and child ids are simply positions.
 */
package com.fenreren.tmps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Question-and-answer list: each header is a question, its children are the answer lines.
 */
public class TpmsQandAAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;

	/**
	 * It keeps references to the caller's list and map and reads them each time the list view asks
	 * for data.
	 */
	public TpmsQandAAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The header text is the key, so two questions with the same text share one answer list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since every group's first child is 0. The expandable
		// list combines them with the group id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so each id stays tied to its row only while the header list keeps its
		// order.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			// A layout is inflated only when no recycled view is offered. The title is set on
			// every call, because a recycled row still shows its old question.
			convertView = LayoutInflater.from(this._context).inflate(R.layout.setting_group, null);
		}
		TextView lblListHeader = convertView.findViewById(R.id.setting_tv_group);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String childText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			// This is Android's built-in one-line row, and text1 is its TextView. The text is set
			// white on every call, recycled rows included.
			convertView = LayoutInflater.from(this._context).inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView txtListChild = convertView.findViewById(android.R.id.text1);
		txtListChild.setTextColor(Color.WHITE);
		txtListChild.setText(childText);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers are read-only, so tapping an answer line does nothing.
		return false;
	}
}
