/*
 * Draws printable label bitmaps. label paints a white canvas, puts a QR code of the code string in
 * a square at the left, centred top to bottom, and writes each text line to its right, shrinking
 * any line that is too wide for the space left. turn rotates a finished label 90° clockwise, which
 * swaps its width and height. The four public methods only choose the pixel size and whether the
 * label is turned.
 */
package Jack.WewinPrinterHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;
import java.util.List;

/**
 * Label bitmaps at 8 dots per mm: a white label with the code as a QR code at its left and the
 * text lines beside it. The V variants (P30) are the same label turned 90° clockwise.
 */
public class MyBarcode {

    /** 40×30 mm */
    public static Bitmap QS_02F(List<String> textList, String code) {
        return label(textList, code, 320, 240);
    }

    /** 75×25 mm */
    public static Bitmap Q25_75(List<String> textList, String code) {
        // Worked: margin 200/16 = 12, QR side 176 placed at (12, 12), text from x 212 with 376 px
        // of room.
        return label(textList, code, 600, 200);
    }

    public static Bitmap VQS_02F(List<String> textList, String code) {
        // The turned result is 240×320.
        return turn(QS_02F(textList, code));
    }

    public static Bitmap V25_75(List<String> textList, String code) {
        return turn(Q25_75(textList, code));
    }

    private static Bitmap label(List<String> textList, String code, int width, int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        int margin = height / 16;
        // Capping at half the width keeps the QR code in the left half on wide labels, and the two
        // margins come off whichever limit wins.
        int side = Math.min(height, width / 2) - 2 * margin;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            int[] pixels = new int[side * side];
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    pixels[y * side + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The stride equals side, the row length of pixels, and the top offset centres the
            // square vertically.
            bm.setPixels(pixels, 0, side, margin, (height - side) / 2, side, side);
        } catch (WriterException e) {
            // If encoding fails, the label is still returned with its text, and stays white where
            // the QR code would be.
            e.printStackTrace();
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        int left = side + 3 * margin;
        float room = width - left - margin;
        // Dividing by at least 3 keeps one or two lines at the size of three, while four or more
        // lines get thinner.
        float lineHeight = (float) (height - 2 * margin) / Math.max(textList.size(), 3);
        for (int i = 0; i < textList.size(); i++) {
            String text = textList.get(i);
            paint.setTextSize(lineHeight * 0.8f);
            float textWidth = paint.measureText(text);
            if (textWidth > room) {
                // Scales the size by room / textWidth so the line comes out about room wide. The
                // size is set again for each line, so one long line does not shrink the next.
                paint.setTextSize(lineHeight * 0.8f * room / textWidth);
            }
            canvas.drawText(text, left, margin + lineHeight * (i + 0.8f), paint);
        }
        return bm;
    }

    private static Bitmap turn(Bitmap bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The filter flag smooths the rotated pixels.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
