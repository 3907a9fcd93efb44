package com.zalvafen.echo.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.entity.SMSBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the conversation list off the main thread and posts it to the handler as an ArrayList of
 * SMSBean under "threads": loadThreads with the given message code, search with code 1. Only the
 * newest request's result is posted.
 */
public class ThreadLoader {
	private final Context context;
	private final Handler handler;
	private volatile int generation;

	public ThreadLoader(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	public void loadThreads(int what) {
		start(what, null);
	}

	/** Threads whose number or contact name holds text, then the messages whose body holds it. */
	public void search(String text) {
		start(1, text);
	}

	private void start(final int what, final String text) {
		final int mine = ++generation;
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<SMSBean> list = query(text == null ? "" : text);
				if (mine != generation) {
					return;
				}
				Message msg = handler.obtainMessage(what);
				Bundle data = new Bundle();
				data.putParcelableArrayList("threads", list);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
	}

	private ArrayList<SMSBean> query(String text) {
		ArrayList<SMSBean> list = new ArrayList<SMSBean>();
		ContactDao dao = new ContactDao(context);
		Set<String> numbers = new HashSet<String>();
		// number,date,message_count,unreadcount,snippest,name,imgpath; a number on several
		// contacts comes once per contact, so only its first row is kept.
		Cursor c = dao.getThreadsWithContacts();
		if (c != null) {
			while (c.moveToNext()) {
				String number = c.getString(0);
				String name = c.getString(5);
				if (numbers.contains(number) || !(number != null && number.contains(text)
						|| name != null && name.contains(text))) {
					continue;
				}
				numbers.add(number);
				list.add(bean(number, name, c.getString(6), c.getString(4), c.getLong(1), c.getString(2), c.getString(3)));
			}
			c.close();
		}
		if (text.length() > 0) {
			// vicenumber,number,body,date,name,imgpath
			c = dao.searchMessages(text);
			if (c != null) {
				while (c.moveToNext()) {
					if (!numbers.contains(c.getString(1))) {
						list.add(bean(c.getString(1), c.getString(4), c.getString(5), c.getString(2), c.getLong(3), "1", "0"));
					}
				}
				c.close();
			}
		}
		return list;
	}

	private static SMSBean bean(String number, String name, String img, String snippet, long date, String count,
			String unread) {
		SMSBean b = new SMSBean();
		b.setAddress(number);
		b.setName(name);
		b.setImagPath(img);
		b.setMsg_snippet(snippet == null ? "" : snippet);
		b.setDate(String.valueOf(date));
		b.setMsg_count(count);
		b.setMsg_unReadCount(unread);
		return b;
	}
}
