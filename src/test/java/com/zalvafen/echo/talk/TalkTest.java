package com.zalvafen.echo.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.CallColumns;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 6: the Talk tab's jobs, from the main window with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TalkTest {
	private EchoActivity main;

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	/** Signs in with calls ("number,type") and contacts ("name|number") stored, opens the Talk tab. */
	private Activity talkTab(String phone, String[] calls, String... contacts) throws Exception {
		Host.signIn(phone);
		ContactDao dao = new ContactDao(RuntimeEnvironment.getApplication());
		for (String c : contacts) {
			String[] p = c.split("\\|");
			dao.insertContact(null, p[0], new JSONArray(p[1].split(",")), null);
		}
		long t = 1700000000000L;
		for (String c : calls) {
			ContentValues v = new ContentValues();
			v.put(CallColumns.NUMBER, c.split(",")[0]);
			v.put(CallColumns.TYPE, c.split(",")[1]);
			v.put(CallColumns.DATE, t += 60000);
			RuntimeEnvironment.getApplication().getContentResolver().insert(CallColumns.CONTENT_URI, v);
		}
		main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(500);
		Host.runServices();
		main.findViewById(R.id.btn_talk).performClick();
		Host.idle(500);
		return main.getCurrentActivity();
	}

	@Test
	public void explore() throws Exception {
		Activity talk = talkTab("13800000601", new String[] { "13900000001,1", "13900000001,1", "13900000002,2",
				"13900000003,3" }, "张三|13900000001");
		System.out.println("SCREEN: " + Host.screen(talk));
		System.out.println("MAIN: " + Host.screen(main));
		android.widget.ListView l = (android.widget.ListView) talk.findViewById(R.id.lv_talkrecords);
		System.out.println("ADAPTER: " + l.getAdapter() + " " + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()) + " children " + l.getChildCount() + " h " + l.getHeight() + " vis " + l.getVisibility());
	}
}
