package com.zalvafen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.zalvafen.echo.ui.account.AccountActivity;
import com.zalvafen.echo.ui.address.AddressActivity;
import com.zalvafen.echo.ui.more.MoreActivity;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.ui.register.Whatsnew;
import com.zalvafen.echo.ui.sms.SmsActivity;
import com.zalvafen.echo.ui.talk.TalkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	@Test
	public void launcherShowsIntroThenMainWindowWithFiveTabs() {
		Activity reg = Host.launch(RegActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.idle(1600);
		Activity intro = Host.follow(reg);
		assertTrue(intro instanceof Whatsnew);

		((ViewPager) intro.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(3);
		Host.idle(100);
		intro.findViewById(R.id.start_button).performClick();
		assertTrue(intro.getSharedPreferences("cfg", 0).getBoolean("notfirst", false));
		Activity again = Host.follow(intro);
		assertTrue(again instanceof RegActivity);
		EchoActivity main = (EchoActivity) Host.follow(again);
		assertNotNull(main);

		int[] buttons = { R.id.btn_account, R.id.btn_address, R.id.btn_talk, R.id.btn_info, R.id.btn_more };
		Class<?>[] screens = { AccountActivity.class, AddressActivity.class, TalkActivity.class, SmsActivity.class,
				MoreActivity.class };
		for (int id : buttons)
			assertTrue(((ImageButton) main.findViewById(id)).getDrawable() != null && main.findViewById(id).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.btn_dail).getVisibility());
		for (int i = buttons.length - 1; i >= 0; i--) {
			main.findViewById(buttons[i]).performClick();
			Host.idle(200);
			assertEquals(i, main.tabHost.getCurrentTab());
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
	}
}
