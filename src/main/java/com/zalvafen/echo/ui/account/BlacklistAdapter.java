package com.zalvafen.echo.ui.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.util.PrefsStore;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the black or white list (maps with "name" and "mobile"). A row's delete button stores its
 * number as the selected one and sends the "com.zalvafen.echo.blacklist" broadcast, on which
 * BlackContentActivity asks the server to remove it. One delete runs at a time; its row shows
 * progress until the list reloads.
 */
public class BlacklistAdapter extends BaseAdapter {

	private final Context context;
	private final List<HashMap<String, String>> rows;

	public BlacklistAdapter(Context context, List<HashMap<String, String>> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.black_item, null);
		}
		final String mobile = rows.get(position).get("mobile");
		final PrefsStore store = PrefsStore.getInstance();
		((TextView) convertView.findViewById(R.id.name)).setText(rows.get(position).get("name"));
		((TextView) convertView.findViewById(R.id.phone)).setText(mobile);
		boolean deleting = store.getDeleteState(context) && mobile.equals(store.getSelectedNum(context));
		convertView.findViewById(R.id.pb_delete).setVisibility(deleting ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.black_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!store.getDeleteState(context)) {
					store.setSelectedNum(context, mobile);
					store.setDeleteState(context, true);
					notifyDataSetChanged();
					context.sendBroadcast(new Intent("com.zalvafen.echo.blacklist"));
				}
			}
		});
		return convertView;
	}
}
