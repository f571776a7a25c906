package com.gardebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.ui.activity.SetServer;
import com.gardebex.app.ui.activity.UserLogin;
import com.wp.gardebex.app.ApplicationEx;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;

/** Test support: the server stand-in in-process, the app pointed at it through SetServer's screen, and the main looper pumped. */
public class AppRun {
	/**
	 * Polled on the test thread after each idle of the main looper.
	 */
	public interface Condition {
		boolean done();
	}

	private static ApiServer server;

	/**
	 * Started lazily and reused until pointAppAtServer stops it. The -Dserver.port property sets
	 * the port, which defaults to 0.
	 */
	public static synchronized String serverUrl() {
		if (server == null) {
			server = ApiServer.start(Integer.getInteger("server.port", 0));
		}
		return server.getBaseUrl();
	}

	/**
	 * Starts a server stand-in fresh from its seed, so no test sees another's writes, then adds its address on
	 * SetServer's screen and picks it, as a person would.
	 */
	public static void pointAppAtServer() {
		// Stopped under the class lock, so serverUrl cannot return the old server's address
		// meanwhile.
		synchronized (AppRun.class) {
			if (server != null) {
				server.stop();
				server = null;
			}
		}
		String url = serverUrl();
		Activity setServer = Robolectric.buildActivity(SetServer.class).setup().get();
		View add = setServer.findViewById(R.id.tv_add);
		((SetServer) setServer).BtnAddOnClick(add);
		((EditText) setServer.findViewById(R.id.et_serverIP)).setText(url);
		((SetServer) setServer).BtnAddOnClick(add);
		ListView list = (ListView) setServer.findViewById(R.id.server_list);
		// Every row equal to the address is clicked. If none matches, nothing is picked and
		// nothing fails here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (url.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// This lets work posted by the click run.
		pump(100);
	}

	/** Logs in on UserLogin's screen, as a person would; the seeded user is test / 123456. */
	public static void loginAs(String userName, String password) {
		// Cleared first so the wait sees this login, not an earlier one. After ten seconds it
		// returns without failing.
		ApplicationEx.userId = null;
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.user_edt)).setText(userName);
		((EditText) login.findViewById(R.id.passwd_edt)).setText(password);
		login.BtnLoginOnClick(login.findViewById(R.id.btn_login));
		pumpUntil(new Condition() {
			public boolean done() {
				return ApplicationEx.userId != null;
			}
		}, 10000);
	}

	/** Waits up to ten seconds for the latest toast to say the text. */
	public static boolean toast(final String text) {
		return pumpUntil(new Condition() {
			public boolean done() {
				// Only the latest toast counts; a matching toast that a later one replaced is
				// missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	private static ByteArrayOutputStream sms;

	/** From now on keeps what is written to the console, where the server stand-in writes its text messages. */
	public static synchronized void watchSms() {
		// Installed once per JVM. Every byte goes both to the real console and to the buffer, and
		// the buffer is never cleared.
		if (sms == null) {
			sms = new ByteArrayOutputStream();
			final PrintStream out = System.out;
			final PrintStream copy = new PrintStream(sms, true);
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					out.write(b);
					copy.write(b);
				}
			}, true));
		}
	}

	/** The last code the server stand-in texted to the phone since watchSms, waiting up to ten seconds for one. */
	public static String smsTo(String phone) {
		// watchSms must have run first. The loop keeps the last match, so the newest code wins.
		// Returns null on timeout.
		final Pattern p = Pattern.compile("\\[SMS to " + phone + "\\] \\D*(\\d{6})");
		final String[] code = new String[1];
		pumpUntil(new Condition() {
			public boolean done() {
				Matcher m = p.matcher(sms.toString());
				while (m.find()) {
					code[0] = m.group(1);
				}
				return code[0] != null;
			}
		}, 10000);
		return code[0];
	}

	/** Runs the main looper until the condition holds or the time is up; true when it held. */
	public static boolean pumpUntil(Condition condition, long millis) {
		// Wall-clock deadline. The 20 ms sleep lets background threads make progress between
		// idles. An interrupt returns false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last idle and check, so work finished during the final sleep still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.done();
	}

	public static void pump(long millis) {
		// The condition never holds, so this pumps for the whole time.
		pumpUntil(new Condition() {
			public boolean done() {
				return false;
			}
		}, millis);
	}

	/** The texts of every shown TextView under the view, in order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, 0, false);
		return sb.toString();
	}

	public static String tree(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, 0, true);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb, int depth, boolean tree) {
		// Views that are INVISIBLE or GONE are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (tree) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(view.getClass().getSimpleName());
			// Ids not in the resources make getResourceEntryName throw, so the raw number is
			// printed instead.
			if (view.getId() > 0) {
				try {
					sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
				} catch (Exception e) {
					sb.append(" #").append(view.getId());
				}
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// texts puts each non-empty text on its own line; tree quotes it on the node's line.
			sb.append(tree ? " \"" : "").append(((TextView) view).getText()).append(tree ? "\"" : "\n");
		}
		if (tree) {
			sb.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb, depth + 1, tree);
			}
		}
	}
}
