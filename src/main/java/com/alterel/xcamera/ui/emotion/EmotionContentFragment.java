/*
 * Shows one emotion group's keywords as a tappable list inside a pager page, getting its data and
 * current selection from an EmotionSelectionListener. A tap forwards the row's keyword to the
 * listener's selectKey, and the owner then calls refreshItems to redraw. refreshItems only touches
 * the adapter when this fragment's group index equals the listener's current group position, so
 * only the visible page reloads. setMappingListener and setGroup must be called before onStart for
 * anything to load. Each row is highlighted when its keyword matches the listener's selected key,
 * ignoring case.
 */
package com.alterel.xcamera.ui.emotion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.fragment.BaseFragment;
import com.alterel.xcamera.ui.adapter.BaseListAdapter;
import com.alterel.xcamera.util.AppLog;

public class EmotionContentFragment extends BaseFragment {

	EmotionContentAdapter adapter;
	ListView listView;
	/**
	 * Supplies the data and selection state; while null, taps are ignored and refreshItems does
	 * nothing.
	 */
	private EmotionSelectionListener listener;

	private EmotionGroup group;
	/**
	 * Index of this fragment's group in the pager, compared with the listener's current position
	 * in refreshItems.
	 */
	private int groupPosition;
	/**
	 * Kept here because the adapter only exists after onViewCreated; refreshItems pushes it to the
	 * adapter on a forced refresh.
	 */
	private int itemPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateContent(inflater);
	}

	private View inflateContent(LayoutInflater inflater) {
		// Inflated without a parent, so the layout root's layout_* attributes are not applied.
		return inflater.inflate(R.layout.fragment_emotion_content, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new EmotionContentAdapter(getActivity().getApplicationContext());
		listView = (ListView) view.findViewById(R.id.emotion_listtView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag is read as its EmotionItemHolder, whose keyword was filled in by
				// bindItem.
				EmotionItemHolder holder = (EmotionItemHolder)view.getTag();
				applyKeyword(holder.keyword);
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();

		// Each start forces a reload, so the list picks up the group's current data when the page
		// comes back.
		refreshItems(true);
	}

	public void setMappingListener(EmotionSelectionListener listener) {
		this.listener = listener;
	}

	private void applyKeyword(String keyword) {
		if(listener != null){
			listener.selectKey(keyword);
		}
	}

	private int getGroupPosition() {
		int position;
		if (listener == null) {
			AppLog.warn("mMappingListener is null. return current group position.");
			position = groupPosition;
		} else {
			position = listener.getGroupPosition();
		}
		return position;
	}

	public void setGroup(int groupPosition, EmotionGroup emotionGroup) {
		this.groupPosition = groupPosition;
		group = emotionGroup;
	}

	public void setItemPosition(int position) {
		itemPosition = position;
		if (adapter != null) {
			// The position is compared first, so a repeated call with the same value leaves the
			// adapter untouched.
			if (adapter.getItemPosition() != position) {
				adapter.setItemPosition(position);
			}
		}

	}

	/**
	 * force=true pushes the item position and a fresh list; force=false only redraws the bound
	 * rows, for example so the highlight follows a new selected key. If the listener is on page 2
	 * and this fragment holds group 1, it returns early.
	 */
	public void refreshItems(boolean force) {
		if(listener == null || adapter == null) {
			return;
		}
		if(groupPosition != getGroupPosition()) {
			return;
		}

		if (force){
			adapter.setItemPosition(itemPosition);
			adapter.setData(listener.getEmotions(group));
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class EmotionItemHolder extends BaseListAdapter.BaseViewHolder {

        TextView label;
		String keyword;

		public EmotionItemHolder(View convertView) {
			super(convertView);

			label = (TextView) convertView.findViewById(R.id.tvContent);
		}
	}


	class EmotionContentAdapter extends BaseListAdapter {


		@Override
		protected BaseViewHolder createViewHolder(int position, View convertView) {
			return newHolder(position, convertView);
		}

		@Override
		protected void bindViewHolder(int position, BaseViewHolder holder) {
			bindItem(position, (EmotionItemHolder)holder);
		}

		public EmotionContentAdapter(Context context) {
			super(context);
		}

		protected void bindItem(int position, EmotionItemHolder holder) {
			// Rows past the end of the data are hidden instead of bound, e.g. position 3 with
			// three keywords becomes GONE.
			if (dataList.size() <= position) {
				if(holder != null) {
					holder.itemView.setVisibility(View.GONE);
				}
			} else {
				holder.itemView.setVisibility(View.VISIBLE);

				holder.keyword = (String) getItem(position);
				holder.label.setText(holder.keyword);

				// When nothing is selected the key is "", so only an empty keyword would match.
				if (holder.keyword.equalsIgnoreCase(listener.getSelectedKey())) {
					holder.label.setBackgroundResource(R.drawable.emotion_item_selected_bg);
				} else {
					// Recycled rows may still carry the selected background, so unselected rows
					// clear it explicitly.
					holder.label.setBackground(null);
				}
			}
		}

		protected EmotionItemHolder newHolder(int position, View convertView) {
			return new EmotionItemHolder(convertView);
		}

		@Override
		protected View createItemView(int position, ViewGroup parent) {
			return View.inflate(context, R.layout.fragment_emotion_content_item, null);
		}
	}
}
