package com.pelvedor.gzq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvedor.gzq.entity.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.Store;

/**
 * Base of the tests that run the app against the backend stand-in: one server a test class, every
 * host the code names pointed at it (gzq.host), and the steps the tests share.
 */
public abstract class BackendTest {

	protected static BackendServer backend;
	private static long phone = 13500000000L;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer();
		int port = backend.start(0);
		System.setProperty("gzq.host", "http://127.0.0.1:" + port + "/");
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("gzq.host");
	}

	/** A registered account (phone, password "secret", name), logged in on the server and in the app. */
	protected static Store.User logIn(String phone, String name) {
		Store.User account = backend.store.addUser(phone);
		account.password = AccountEndpoints.hash(account, "secret");
		account.name = name;
		account.cityId = "110100";
		User user = new User();
		user.setUid(account.uid);
		user.setName(name);
		user.setToken(backend.store.newToken(account));
		MyApplication.setCurrentUser(user);
		return account;
	}

	/** A registered user other than the one logged in. */
	protected static Store.User author(String phone, String name) {
		Store.User u = backend.store.addUser(phone);
		u.name = name;
		return u;
	}

	/** A phone number no account has yet. */
	protected static String nextPhone() {
		return "" + (++phone);
	}

	/** A registered user other than the one logged in, with a login on the server. */
	protected static Store.User user(String name) {
		Store.User u = author(nextPhone(), name);
		u.password = "x";
		backend.store.newToken(u);
		return u;
	}

	/** A post as the publish routes store it: the fields the app sent (name, value, ...) and one uploaded picture. */
	protected static Store.Post post(Store.User author, String type, String... fields) {
		Store.Post p = backend.store.addPost(author.uid, type);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			p.fields.put(fields[i], fields[i + 1]);
		}
		p.pictures.add(backend.store.addPicture(author.uid, "", "{host}/files/seed/shop1.png").id);
		return p;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the QR code an image view shows (read as a whole code, as the app draws it). */
	protected static String qrText(ImageView view) throws Exception {
		Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** The rows of a list, without the header row the pull-to-refresh list puts first. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The activity started next by from, once the server's answer has landed on the main looper. */
	protected static Intent next(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the result the picker finished with back to the screen that asked for it. */
	protected static void returnResult(Activity picker, Activity caller, Intent request) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Runs the main looper until done holds (server answers land there), for up to ten seconds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
