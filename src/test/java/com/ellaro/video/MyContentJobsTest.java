/*
 * Tests the user's own videos and album: playing and deleting videos, viewing, adding and deleting
 * album photos, publishing a picked picture, and paging with failures. Tests start
 * CloudVideoActivity, CloudAlbumActivity or the camera screen for a uid, act through clicks,
 * dialogs and fed-back activity results, and wait with grid, waitItems or waitCount for the views
 * to match the expected number. Backend.api switches the server off and on between requests, so
 * each test can check what a failed page leaves behind. Assertions read the albums and videos kept
 * in server.store().
 */
package com.ellaro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.ui.CloudAlbumActivity;
import com.ellaro.ui.CloudVideoActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.ellaro.ui.PublishImageActivity;
import com.ellaro.ui.TakePictureUploadActivity;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.ellaro.view.ShowBigAvatarDialog;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import backend.Store;

/** J46 my videos, J47 delete one, J48 view an album, J49 add a photo, J50 delete one, J51 publish a picture. */
public class MyContentJobsTest extends VideoBase {

	/** A picture the gallery hands back. */
	static Intent picked() throws Exception {
		// Writes a blank 40 by 30 PNG into the app's cache directory with ImageIO, and returns an
		// Intent whose data is that file's Uri, the way a gallery result looks.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return new Intent().setData(Uri.fromFile(file));
	}

	/**
	 * Counts the RecyclerView's attached children, not the adapter's items. It suits small albums
	 * where every cell is on screen.
	 */
	private static RecyclerView grid(final Activity album, final int cells) throws Exception {
		final RecyclerView rv = (RecyclerView) album.findViewById(R.id.recyclerview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getChildCount() == cells;
			}
		});
		return rv;
	}

	/**
	 * Counts adapter items instead, for pages of 20 or more that may not all be laid out.
	 */
	private static void waitItems(final RecyclerView rv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
			}
		});
	}

	private static void waitCount(final GridView grid, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == n;
			}
		});
	}

	@Test
	public void j46j47MyVideosPlayOneAndDeleteOneAfterConfirming() throws Exception {
		// User 1 owns the video, so signing in as 1 shows the edit controls.
		Backend.signIn(server, "1");
		CloudVideoActivity list = start(CloudVideoActivity.class, "uid", "1");
		GridView grid = first(list.findViewById(R.id.refresh_header_gridview), GridView.class);
		View row = row(waitText(grid, "淡妆教程"), grid);
		// An item click on the video's row opens PlayVideoActivity.
		grid.performItemClick(row, grid.getPositionForView(row), 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// 编辑 switches the rows to edit mode, where each row shows 删除. Deletion happens only after
		// the dialog is confirmed.
		find(root(list), "编辑").performClick();
		waitText(row, "删除").performClick();
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(confirm, "确定删除该视频？");
		confirm.findViewById(R.id.confirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(grid, "淡妆教程") == null;
			}
		});
		// The server no longer has video v4 once the row is gone.
		assertEquals(null, server.store().video("v4"));
	}

	@Test
	public void j48ViewAnotherUsersAlbumAndEnlargeAPhoto() throws Exception {
		Activity album = start(CloudAlbumActivity.class, "uid", "1");
		// Another user's album has two cells here, and tapping the second shows the enlarged-photo
		// dialog.
		grid(album, 2).getChildAt(1).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof ShowBigAvatarDialog && big.isShowing());
	}

	@Test
	public void j49AddAPhotoToMyAlbum() throws Exception {
		Activity album = start(CloudAlbumActivity.class, "uid", "4");
		// An empty album of the user's own shows only the add cell. Tapping it opens a chooser,
		// and the gallery option starts the picker.
		grid(album, 1).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		// Feeding the picked file back uploads it, and the grid grows to two cells.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK, picked());
		grid(album, 2);
		Store.AlbumRec added = server.store().albums.get(server.store().albums.size() - 1);
		assertEquals("4", added.uid);
		assertTrue(added.image_url.startsWith(server.getBase() + "/files/"));
	}

	@Test
	public void j50DeleteAPhotoAfterConfirming() throws Exception {
		// One photo is seeded for user 4, so the grid shows that photo and the add cell.
		Store.AlbumRec mine = new Store.AlbumRec();
		mine.album_id = "901";
		mine.uid = "4";
		mine.image_url = server.getBase() + "/files/seed/album1.png";
		server.store().albums.add(mine);
		Activity album = start(CloudAlbumActivity.class, "uid", "4");
		// A long click on the owner's own photo asks for confirmation before deleting.
		grid(album, 2).getChildAt(0).performLongClick();
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(confirm, "确定要删除吗?");
		confirm.findViewById(R.id.confirm).performClick();
		grid(album, 1);
		assertFalse(server.store().albums.contains(mine));
	}

	@Test
	public void j51PickAPictureAndPublishItWithACaption() throws Exception {
		Activity camera = start(TakePictureUploadActivity.class);
		// The picked picture leads to PublishImageActivity, where tv_right_title publishes it with
		// the caption.
		camera.findViewById(R.id.iv_select_pic).performClick();
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, picked());
		Activity publish = next(camera, PublishImageActivity.class);
		((EditText) publish.findViewById(R.id.et_content)).setText("今日穿搭");
		publish.findViewById(R.id.tv_right_title).performClick();
		waitToast("上传成功！极速审核中...");
		// After success the page starts MainActivity and finishes.
		assertEquals(MainActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(publish.isFinishing());
		Store.AlbumRec added = server.store().albums.get(server.store().albums.size() - 1);
		assertEquals("4 今日穿搭", added.uid + " " + added.content);
	}

	/** A user's videos, 20 a page: a pull-up that failed asks for the same page again. */
	@Test
	@SuppressWarnings("unchecked")
	public void aFailedPullUpOfVideosAsksTheSamePageAgain() throws Exception {
		// Twenty-one more videos push user 2 past one page of 20.
		Backend.addVideos(server, "2", "x", "穿搭 ", 1600000000, 21);
		int all = server.store().videosOf("2").size();
		CloudVideoActivity list = start(CloudVideoActivity.class, "uid", "2");
		PullToRefreshBase<GridViewWithHeaderAndFooter> pull = (PullToRefreshBase<GridViewWithHeaderAndFooter>) list
				.findViewById(R.id.refresh_header_gridview);
		// The refresh listener is read by reflection so that a pull-up can be triggered directly,
		// without a gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter> listener =
				(PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>) f.get(pull);
		GridView grid = pull.getRefreshableView();
		waitCount(grid, 20);
		Backend.api(server, false);
		// The first pull-up fails. The second, with the API back on, must bring the grid to the
		// full count, which only happens if the failed attempt did not advance the page.
		listener.onPullUpToRefresh(pull);
		waitToast(list.getString(R.string.not_active_network));
		Backend.api(server, true);
		listener.onPullUpToRefresh(pull);
		waitCount(grid, all);
	}

	/**
	 * An album, 20 photos a page: a failed refresh ends its spinner, a failed pull-up asks for the
	 * same page again, and a refresh that finds no photos left empties the grid.
	 */
	@Test
	public void albumPagesGetOverFailuresAndAnEmptyRefreshEmptiesThem() throws Exception {
		// Twenty-one photos for user 1, with ids 900 to 9020, push the album past one page of 20.
		for (int i = 0; i < 21; i++) {
			Store.AlbumRec mine = new Store.AlbumRec();
			mine.album_id = "90" + i;
			mine.uid = "1";
			mine.image_url = server.getBase() + "/files/seed/album1.png";
			server.store().albums.add(mine);
		}
		int all = server.store().albumsOf("1").size();
		CloudAlbumActivity album = start(CloudAlbumActivity.class, "uid", "1");
		RefreshLayout refresh = (RefreshLayout) album.findViewById(R.id.refreshlayout);
		final View spinner = refresh.findViewById(R.id.refreshView);
		final RecyclerView rv = (RecyclerView) album.findViewById(R.id.recyclerview);
		waitItems(rv, 20);
		Backend.api(server, false);
		// The spinner shows at once and must hide again after the failed refresh.
		refresh.openRefresh();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getVisibility() != View.VISIBLE;
			}
		});
		// The failed load of the next page shows nothing, so there is no condition to wait on,
		// only a fixed idle time.
		album.onloading();
		// A failed network request shows nothing here: time for its answer.
		idle(1000);
		Backend.api(server, true);
		album.onloading();
		waitItems(rv, all);
		// Removing every photo of user 1 and refreshing must end the spinner and leave the adapter
		// empty.
		server.store().albums.removeAll(server.store().albumsOf("1"));
		refresh.openRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getVisibility() != View.VISIBLE && rv.getAdapter().getItemCount() == 0;
			}
		});
	}

	@Test
	public void anotherUsersVideosAndAlbumOfferNoEditAddOrDelete() throws Exception {
		// Viewing another user's videos hides the edit title.
		assertEquals(View.GONE, start(CloudVideoActivity.class, "uid", "2").findViewById(R.id.tv_right_title).getVisibility());
		// A long click on another user's photo leaves whatever dialog came last not showing.
		grid(start(CloudAlbumActivity.class, "uid", "1"), 2).getChildAt(0).performLongClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
