/*
 * Drives the venue-review flow against the server AppRun points the app at. A logged-in user
 * writes a rated review with a gallery picture in CGAddCommentActivity, and the test reads it back
 * as the first row of ShopReview and of LoginShopReview. Each screen is built from the same extras
 * the app passes, and open() waits after setup so the first page has arrived before rows are
 * inflated. setUp leaves every test logged out, and only the first test logs in.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A review written from a used order, with a photo, then read in the venue's reviews and in "my reviews". */
@RunWith(RobolectricTestRunner.class)
public class ShopReviewTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// userId on ApplicationEx is static and is what the screens use to tell logged in from
		// out, so clearing it keeps one test's login out of the next.
		ApplicationEx.userId = null;
	}

	/** Opens the review screen as the order list's review button does (shop 2, order 2 of user test). */
	private static CGAddCommentActivity write() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CGAddCommentActivity.class);
		intent.putExtra("shopId", "2");
		intent.putExtra("orderId", "2");
		return Robolectric.buildActivity(CGAddCommentActivity.class, intent).setup().get();
	}

	/** Taps the picture button, chooses the album and hands back a picture file as the gallery does. */
	static void pickFromGallery(Activity a) throws Exception {
		// Reflection lets the helper accept any Activity; getMethod finds only a public
		// clickGetOrCaptureImage(View) and throws NoSuchMethodException on a screen without one.
		a.getClass().getMethod("clickGetOrCaptureImage", View.class).invoke(a, (View) null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "court.png");
		// A real file must exist behind the returned Uri, so an app drawable is copied into the
		// cache dir, replacing any earlier copy.
		Files.copy(new File("src/main/res/drawable/big_default_cg.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		// Delivering RESULT_OK with the file Uri to the exact intent that was started routes it to
		// the activity's result handling for that request.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static ListView open(Class<? extends Activity> screen, Intent intent) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		// Setup only starts the first page's request; pumping before the list is read gives the
		// reply time to fill the adapter.
		AppRun.pump(1500);
		return (ListView) a.findViewById(R.id.lv_shopreviewlist);
	}

	private static Intent venueReviews() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopReview.class);
		intent.putExtra("shopId", "2");
		intent.putExtra("shopName", "街道口篮球公园");
		intent.putExtra("ratings", "4.2");
		return intent;
	}

	@Test
	public void aReviewWithAPhotoIsSeenInTheVenuesReviewsAndInMine() throws Exception {
		AppRun.loginAs("test", "123456");
		final CGAddCommentActivity w = write();
		((EditText) w.findViewById(R.id.et_acgc_comment)).setText("篮筐很新，地面防滑，值得再来。");
		((RatingBar) w.findViewById(R.id.comment_rate)).setRating(4);
		pickFromGallery(w);
		w.clickSubmit(null);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return w.isFinishing();
			}
		}, 15000));
		assertEquals("添加评论成功", ShadowToast.getTextOfLatestToast());
		// 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so this pins the screen's
		// custom result code.
		assertEquals(1, shadowOf(w).getResultCode());

		// the venue's reviews, newest first: the new one with its score and picture
		ListView list = open(ShopReview.class, venueReviews());
		// A null convertView makes the adapter inflate row 0 fresh, so the row is checked without
		// laying out the ListView.
		View first = list.getAdapter().getView(0, null, list);
		String row = AppRun.texts(first);
		assertTrue(row, row.startsWith("test\n") && row.contains("篮筐很新,地面防滑"));
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratings)).getRating(), 0);
		ImageView picture = (ImageView) first.findViewById(0);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The tag holds the picture's URL; it must start with the server address, so the picture
		// was uploaded and is served from there, not from the local file.
		assertTrue(picture.getTag().toString().startsWith(AppRun.serverUrl()));

		// "my reviews" lists it too, and a tap on its picture opens it large
		ListView mine = open(LoginShopReview.class, new Intent(RuntimeEnvironment.getApplication(), LoginShopReview.class));
		View mineFirst = mine.getAdapter().getView(0, null, mine);
		assertTrue(AppRun.texts(mineFirst).contains("篮筐很新,地面防滑"));
		ImageView minePicture = (ImageView) mineFirst.findViewById(0);
		((LoginShopReview) mine.getContext()).ImageOnClick(minePicture);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof IImageDialog && big.isShowing());
	}

	@Test
	public void anEmptyReviewOrALoggedOutWriterIsStopped() {
		CGAddCommentActivity w = write();
		// Submitting with the comment still empty is refused before the login check, so the order
		// of the two toasts checks the order of validation.
		w.clickSubmit(null);
		assertEquals("评论内容不允许为空", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.et_acgc_comment)).setText("不错");
		w.clickSubmit(null);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		// With text but no userId, the screen sends the writer to UserLogin instead of posting.
		assertEquals(UserLogin.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVenuesReviewsEndAfterTheLastPage() {
		ListView list = open(ShopReview.class, venueReviews());
		int count = list.getAdapter().getCount();
		assertTrue(count > 0);
		((ShopReview) list.getContext()).onFooterRefresh(null);
		AppRun.pump(1500);
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(count, list.getAdapter().getCount());
	}
}
