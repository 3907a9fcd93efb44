package com.zalvafen.echo.address;

import android.app.Activity;
import android.content.Intent;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class AddressTest {

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	@Test
	public void explore() throws Exception {
		Host.signIn("13800000501");
		ContactDao dao = new ContactDao(org.robolectric.RuntimeEnvironment.getApplication());
		dao.insertContact(null, "张三", new JSONArray("[\"13900000001\",\"13900000011\"]"), null);
		dao.insertContact(null, "李四", new JSONArray("[\"13900000002\"]"), null);
		dao.insertContact(null, "Bob", new JSONArray("[\"13900000003\"]"), null);
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(500);
		main.findViewById(R.id.btn_address).performClick();
		Host.idle(1500);
		Activity address = main.getCurrentActivity();
		System.out.println("SCREEN: " + Host.screen(address));
		android.widget.ListView lv = (android.widget.ListView) address.findViewById(R.id.acbuwa_list);
		System.out.println("CACHE " + com.zalvafen.echo.MyApplication.getInstance().getContacts().size() + " adapter " + lv.getAdapter() + " h=" + lv.getHeight() + " kids=" + lv.getChildCount() + " root h=" + address.getWindow().getDecorView().getHeight());
		dump(address.getWindow().getDecorView(), "");
		System.out.println("SERVICES: " + org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedService());
	}

	static void dump(android.view.View v, String ind) {
		System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " lr=" + v.isLayoutRequested());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
