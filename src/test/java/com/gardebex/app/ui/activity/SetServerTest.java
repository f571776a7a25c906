/*
 * Tests the screen that keeps a list of server addresses: adding, editing and deleting entries
 * through a long-press dialog, and choosing one, which sets the app's API address; all three
 * addresses come back when the application is created again. Every change is checked again on a
 * freshly built screen, so it must have been stored. tearDown points the app back at the test
 * server after each test, since choosing a server changes the app-wide addresses.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server list — add, edit, delete, choose; the choice comes back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SetServerTest {
	private static final String A = "http://10.0.0.2:8080/gardeBex/";
	private static final String B = "http://10.0.0.3:8080/gardeBex/";

	@After
	public void tearDown() {
		AppRun.pointAppAtServer();
	}

	private static SetServer open() {
		SetServer screen = Robolectric.buildActivity(SetServer.class).setup().get();
		AppRun.pump(100);
		return screen;
	}

	private static ListView list(SetServer screen) {
		return (ListView) screen.findViewById(R.id.server_list);
	}

	/**
	 * The text is set between the two clicks and the second click stores the entry; in the edit
	 * test the input is already open, so one click stores it there.
	 */
	private static void add(SetServer screen, String url) {
		View add = screen.findViewById(R.id.tv_add);
		screen.BtnAddOnClick(add);
		((EditText) screen.findViewById(R.id.et_serverIP)).setText(url);
		screen.BtnAddOnClick(add);
	}

	/**
	 * Rows are compared to the address string, and -1 comes back when no row has it.
	 */
	private static int rowOf(SetServer screen, String url) {
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			if (url.equals(list(screen).getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** A finger held on the row until the long press, then lifted. */
	private static void longPress(ListView list, int i) {
		// Lets the list lay out its rows so the child for position i has a size and place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are counted from the first visible position, not from the adapter's position
		// 0.
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the press for 1.5 seconds goes well past the platform's long-press timeout, so
		// the list's long-click handler runs before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppRun.pump(100);
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must ask whether to edit or delete; the positive button edits and the
		// negative deletes.
		assertEquals("编辑还是删除?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		AppRun.pump(100);
	}

	@Test
	public void aChosenServerIsUsedAndComesBackAtTheNextStart() {
		SetServer screen = open();
		add(screen, A);
		int i = rowOf(screen, A);
		assertTrue(i >= 0);
		list(screen).performItemClick(null, i, i);
		assertTrue(screen.isFinishing());
		// Choosing a row finishes the screen and sets the API address to the chosen one with "api"
		// appended.
		assertEquals(A + "api", ApplicationEx.ipOfAPI);

		// The three addresses are overwritten so that only stored data can bring A back when the
		// application is created again.
		ApplicationEx.ipOfServer = ApplicationEx.ipOfIMG = ApplicationEx.ipOfAPI = "http://elsewhere/";
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(A, ApplicationEx.ipOfServer);
		assertEquals(A, ApplicationEx.ipOfIMG);
		assertEquals(A + "api", ApplicationEx.ipOfAPI);
		// the list marks the server in use
		screen = open();
		// A freshly built row for A shows the current-server radio image.
		View row = list(screen).getAdapter().getView(rowOf(screen, A), null, list(screen));
		assertEquals(R.drawable.radio_current, shadowOf(((ImageView) row.findViewById(R.id.server_ip_radio)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aLongPressEditsOrDeletesAnEntryForGood() {
		SetServer screen = open();
		add(screen, A);
		longPress(list(screen), rowOf(screen, A));
		// The long press must not close the screen, since the edit happens on it.
		assertFalse("the screen stays for the edit", screen.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE); // 编辑
		EditText input = (EditText) screen.findViewById(R.id.et_serverIP);
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals(A, input.getText().toString());
		input.setText(B);
		screen.BtnAddOnClick(screen.findViewById(R.id.tv_add));
		// Editing replaces A with B rather than adding a second entry.
		assertEquals(-1, rowOf(screen, A));
		assertTrue(rowOf(screen, B) >= 0);

		screen = open();
		assertEquals(-1, rowOf(screen, A));
		longPress(list(screen), rowOf(screen, B));
		answer(DialogInterface.BUTTON_NEGATIVE); // 删除
		assertEquals(-1, rowOf(screen, B));
		// The deletion holds on a freshly opened screen.
		assertEquals(-1, rowOf(open(), B));
	}
}
