/*
 * Shows the teacher's name and avatar from MainActivity.userMap when it is loaded. Below them is a
 * 220 dp QR code that createQRCode builds from MainActivity.uid. An encoding failure is only
 * logged, and the image view keeps what the layout gave it.
 */
package com.zenreren.instrumentpracticeteacher;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

/**
 * The teacher's own QR code, which a student scans to bind this teacher: it holds the teacher's uid.
 */
public class TwoCodeActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_code);
		((TextView) findViewById(R.id.title)).setText(R.string.my_two_code);
		findViewById(R.id.back).setOnClickListener(this);
		// When userMap is not loaded yet, the name and head keep their layout defaults.
		if (MainActivity.userMap != null) {
			((TextView) findViewById(R.id.name)).setText((String) MainActivity.userMap.get("name"));
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
			// A head_icon that fails to load shows default_head.
			bitmapUtils.display((CircularImage) findViewById(R.id.head), (String) MainActivity.userMap.get("head_icon"));
		}
		// 220 dp is converted to pixels so the code has the same physical size at any screen
		// density; uid is encoded as decimal text.
		try {
			((ImageView) findViewById(R.id.my_two_code)).setImageBitmap(
					createQRCode(String.valueOf(MainActivity.uid), DipUtil.getIntDip(220)));
		} catch (WriterException e) {
			MyLog.e(TAG, "createQRCode: " + e);
		}
	}

	/**
	 * @return a size x size black on white QR code of the text
	 */
	public static Bitmap createQRCode(String text, int size) throws WriterException {
		// BitMatrix.get takes the column x first, then the row y.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Pixels go row by row at index y * size + x; with size 3, the point x=2, y=1 is
				// pixels[5]. Set bits become opaque black and clear bits opaque white.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
