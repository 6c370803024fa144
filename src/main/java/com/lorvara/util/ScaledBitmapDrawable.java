package com.lorvara.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A drawable whose bitmap can arrive later; it draws nothing until then and fills its bounds
 * like an ImageView with the given scale type (CENTER_CROP crops, any other type fits).
 */
public class ScaledBitmapDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap bitmap;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		invalidateSelf();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (bitmap == null || b.isEmpty()) {
			return;
		}
		Matrix m = new Matrix();
		RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(b);
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
			m.setScale(scale, scale);
			m.postTranslate(dst.left + (dst.width() - src.width() * scale) / 2,
					dst.top + (dst.height() - src.height() * scale) / 2);
			canvas.save();
			canvas.clipRect(b);
			canvas.drawBitmap(bitmap, m, paint);
			canvas.restore();
		} else {
			m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			canvas.drawBitmap(bitmap, m, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
