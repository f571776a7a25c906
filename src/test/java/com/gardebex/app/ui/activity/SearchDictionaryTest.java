/*
 * Tests the venue search screen: suggestions for the typed word in the current city, the search
 * history it keeps and clears, and the word it hands back, then the venue list opened with that
 * word, and the separate SearchList screen. rows joins each list item's name with a trailing
 * comma, so "A,B," means two rows in that order, and waitFor pumps the looper until the list reads
 * exactly so.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Shop;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The venue search, its suggestions and history, into the venue list; and SearchList. */
@RunWith(RobolectricTestRunner.class)
public class SearchDictionaryTest {

	@Before
	public void setUp() {
		// Each test starts with no location and the same city name and id.
		AppRun.pointAppAtServer();
		ApplicationEx.location = null;
		ApplicationEx.cityName = "武汉";
		ApplicationEx.cityPid = "1";
	}

	/**
	 * An item is either a venue, read by its name, or a history map, read by its "search" entry;
	 * an empty list gives the empty string.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			sb.append(item instanceof Shop ? ((Shop) item).getShopName() : ((Map<?, ?>) item).get("search")).append(',');
		}
		return sb.toString();
	}

	private static boolean waitFor(final ListView list, final String rows) {
		return AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// The adapter may not be set yet, so it is checked before the rows are read; the
				// method gives false after ten seconds without a match.
				return list.getAdapter() != null && rows(list).equals(rows);
			}
		}, 10000);
	}

	@Test
	public void aSuggestionOfTheCityIsSearchedInTheVenueListAndKeptInTheHistory() {
		SearchDictionary search = Robolectric.buildActivity(SearchDictionary.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lv_history_show);
		// With no history the clear line shows the no-records text.
		assertEquals("无搜索记录！", ((TextView) search.findViewById(R.id.tv_history_clear)).getText().toString());
		((EditText) search.findViewById(R.id.etSearch)).setText("篮球");
		assertTrue(waitFor(list, "街道口篮球公园,"));
		// Choosing a suggestion finishes the screen with RESULT_OK and the venue name as
		// "searchName".
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		ShadowActivity shadow = shadowOf(search);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String word = shadow.getResultIntent().getStringExtra("searchName");
		assertEquals("街道口篮球公园", word);

		// the home tab opens the venue list with the word
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopList.class).putExtra("searchName", word);
		ShopList shops = Robolectric.buildActivity(ShopList.class, intent).setup().get();
		assertTrue(waitFor((ListView) shops.findViewById(R.id.lv_shoplist), "街道口篮球公园,"));
		assertEquals(word, ((TextView) shops.findViewById(R.id.tv_search)).getText().toString());

		// Only the city name changes; the history still holds the earlier pick, while the same
		// word now suggests the other city's venue.
		ApplicationEx.cityName = "北京";
		search = Robolectric.buildActivity(SearchDictionary.class).setup().get();
		list = (ListView) search.findViewById(R.id.lv_history_show);
		assertEquals("街道口篮球公园,", rows(list));
		((EditText) search.findViewById(R.id.etSearch)).setText("篮球");
		assertTrue(waitFor(list, "望京篮球馆,"));
	}

	/** Types the word and presses the keyboard's search key on the search screen the activity shows. */
	private static SearchDictionary search(SearchDictionary search, String word) {
		EditText text = (EditText) search.findViewById(R.id.etSearch);
		text.setText(word);
		// onEditorAction with the search action runs the field's editor listener as the keyboard's
		// search key would.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	@Test
	public void theTypedWordIsSearchedNewestFirstAndTheHistoryClears() {
		// Three searches with one word twice leave two history entries, the repeated word moved to
		// the front.
		SearchDictionary search = search(Robolectric.buildActivity(SearchDictionary.class).setup().get(), "游泳");
		assertEquals("游泳", shadowOf(search).getResultIntent().getStringExtra("searchName"));
		search(Robolectric.buildActivity(SearchDictionary.class).setup().get(), "网球");
		search(Robolectric.buildActivity(SearchDictionary.class).setup().get(), "游泳");

		search = Robolectric.buildActivity(SearchDictionary.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lv_history_show);
		assertEquals("游泳,网球,", rows(list));
		TextView clear = (TextView) search.findViewById(R.id.tv_history_clear);
		clear.performClick();
		// Clearing empties the list and puts the no-records text back, and a search after that
		// starts a new history with one entry.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("无搜索记录！", clear.getText().toString());
		search(search, "足球");
		search = Robolectric.buildActivity(SearchDictionary.class).setup().get();
		assertEquals("足球,", rows((ListView) search.findViewById(R.id.lv_history_show)));
	}

	@Test
	public void searchListFindsTheTypedWord() {
		SearchList search = Robolectric.buildActivity(SearchList.class).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("球");
		// The field is given focus as it would have after typing.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.etSearch));
		search.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_shoplist);
		assertTrue(waitFor(list, "光谷羽毛球馆,街道口篮球公园,积玉桥网球俱乐部,"));
		// Row 2 is the third venue, whose detail screen gets shop id 5 as an int extra.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ChangGuanDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, detail.getIntExtra("shopId", 0));
	}
}
