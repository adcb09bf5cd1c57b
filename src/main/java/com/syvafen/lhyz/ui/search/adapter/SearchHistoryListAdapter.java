/*
 * Loads the search history, stored in shared preferences as one comma-separated string, into a
 * full item list. It then narrows that list to items containing the current filter text and hands
 * the subset to the base list adapter for display. initSearchHistory re-reads storage and
 * reapplies the remembered filter, so a refresh keeps what the user typed. clearHistory blanks the
 * stored string and re-reads it, which leaves both lists empty.
 */
package com.syvafen.lhyz.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.SearchHistoryItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 搜索历史列表：记录存在 "sp_key_search_history_data" 中，以","隔开，最近的在前
 */
public class SearchHistoryListAdapter extends ListViewAdapter<SearchHistoryItem> {

	/**
	 * Preference key holding the whole history as a single comma-joined string.
	 */
	private static final String SP_KEY = "sp_key_search_history_data";

	/** 全部历史记录 */
	private ArrayList<SearchHistoryItem> allHistory = new ArrayList<SearchHistoryItem>();
	/** 当前过滤的文字 */
	private String filterText = "";

	public SearchHistoryListAdapter(Context context) {
		super(context);
		initSearchHistory();
	}

	/**
	 * 重新读取历史记录，并按当前文字过滤
	 */
	public void initSearchHistory() {
		// Cleared first so that re-reading does not append duplicates to the items already loaded.
		allHistory.clear();
		String history = SharedPreferencesUtil.getSharedPreferences(mContext, SP_KEY, "");
		// For example, "a,,b" splits into "a", "" and "b"; the empty piece is skipped, and because
		// ids are split positions, "b" gets id "2", not "1".
		String[] words = history.split(",");
		for (int i = 0; i < words.length; i++) {
			if (words[i].length() > 0) {
				allHistory.add(new SearchHistoryItem().setId(String.valueOf(i)).setContent(words[i]));
			}
		}
		// Reapplies the last filter so a reload does not reset the visible list to everything.
		performFiltering(filterText);
	}

	/**
	 * 只显示包含该文字的记录，文字为空时显示全部
	 */
	public void performFiltering(String text) {
		// Null becomes "", and contains("") is true for any string, so an empty filter shows every
		// item.
		filterText = text == null ? "" : text;
		ArrayList<SearchHistoryItem> list = new ArrayList<SearchHistoryItem>();
		for (SearchHistoryItem item : allHistory) {
			// Case-sensitive substring match; the item order from storage is kept.
			if (item.getContent().contains(filterText)) {
				list.add(item);
			}
		}
		setList(list);
	}

	/**
	 * 清空历史记录
	 */
	public void clearHistory() {
		SharedPreferencesUtil.saveSharedPreferences(mContext, SP_KEY, "");
		initSearchHistory();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_history_item, parent, false);
			textView = (TextView) convertView.findViewById(R.id.search_history_text);
			// The tag caches the TextView so a recycled row skips findViewById.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(mList.get(position).getContent());
		return convertView;
	}
}
