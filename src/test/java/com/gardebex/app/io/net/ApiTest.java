/*
 * Robolectric tests that call API directly against a fresh in-process server. Each call's
 * APICallback is a Reply, and await runs the main looper until onSucess or onFailure has fired or
 * ten seconds pass. One test pages through a city's venues; the other swaps the static signing key
 * and expects a refusal.
 */
package com.gardebex.app.io.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.gardebex.app.AppRun;
import com.gardebex.app.model.base.FilterInfo;
import com.wp.gardebex.app.ApplicationEx;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private API api;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		api = new API(RuntimeEnvironment.getApplication());
	}

	/** What one call answered: the reply, or the failure text. */
	static class Reply extends APICallback {
		/**
		 * Exactly one of these is expected to be set; done() treats either as the end of the call.
		 */
		JSONObject response;
		String failure;

		@Override
		public void onSucess(JSONObject resultData, ProgressDialog mProgressBar, Bundle data) {
			response = resultData;
		}

		@Override
		public void onFailure(String result, ProgressDialog mProgressBar, Bundle data) {
			failure = result;
		}

		boolean done() {
			return response != null || failure != null;
		}
	}

	static Reply await(final Reply reply) {
		// Fails with "no reply" if neither callback fires within ten seconds.
		assertTrue("no reply", AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return reply.done();
			}
		}, 10000));
		return reply;
	}

	private JSONArray shopsPage(String city, int row, int size) throws Exception {
		List<FilterInfo> lfi = new ArrayList<FilterInfo>();
		lfi.add(api.iniFilterInfo("cityName", "=", city));
		Reply reply = new Reply();
		// The query filters cityName = city and sorts by id ascending, so pages come in a stable
		// order; row is the 1-based first record and size the page length.
		api.getShops(api.iniMyJsonByFilterList(api.iniPageInfo(row + "", size + ""), lfi, api.iniSortInfo("id", "ASC"), null), reply);
		await(reply);
		// On a failed call the failure text becomes the assertion message.
		assertNotNull(reply.failure, reply.response);
		// success comes back as the string "true", not a JSON boolean.
		assertEquals("true", reply.response.getString("success"));
		return reply.response.getJSONArray("data");
	}

	@Test
	public void shopsOfACityComePageByPage() throws Exception {
		Set<String> seen = new HashSet<String>();
		int row = 1;
		JSONArray page;
		do {
			page = shopsPage("武汉", row, 2);
			assertTrue(page.length() <= 2);
			for (int i = 0; i < page.length(); i++) {
				assertEquals("武汉", page.getJSONObject(i).getString("cityName"));
				assertTrue("a venue came twice", seen.add(page.getJSONObject(i).getString("id")));
			}
			// row advances by the page size: 1, 3, 5 and so on. The loop ends on the first page
			// shorter than 2, so a total divisible by 2 ends with one empty page.
			row += 2;
		} while (page.length() == 2);
		// More than 2 distinct ids proves at least two pages were fetched and none overlapped.
		assertTrue("more than one page", seen.size() > 2);
		// One page of 50 from another city must share no id with the venues seen for the first
		// city.
		JSONArray other = shopsPage("北京", 1, 50);
		for (int i = 0; i < other.length(); i++) {
			assertFalse(seen.contains(other.getJSONObject(i).getString("id")));
		}
	}

	@Test
	public void aWrongSignIsRefused() throws Exception {
		// ApplicationEx.key is static, so it is restored in finally to keep later tests signing
		// with the real key.
		String key = ApplicationEx.key;
		ApplicationEx.key = "not-the-key";
		try {
			Reply reply = new Reply();
			api.getShops(api.iniMyJson(api.iniPageInfo("1", "2"), null, null, null, null), reply);
			await(reply);
			// Either outcome counts as refused: a transport failure, or a reply whose success is
			// "false".
			assertTrue(reply.failure != null || "false".equals(reply.response.getString("success")));
		} finally {
			ApplicationEx.key = key;
		}
	}
}
