/*
 * Draws the image itself rather than through ImageView. onDraw turns the drawable into a bitmap
 * and fits a box inside the padding, a centred square in the circle case. It then paints the
 * bitmap through a BitmapShader whose matrix centre-crops it into that box, as a rounded
 * rectangle. A circle is the rounded rectangle whose radius is half its side. The fields are
 * protected so subclasses can fix the shape or set a border; a border is drawn only when
 * mBorderWidth is above zero, and this class never sets it.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrotia.video.R;

/**
 * ImageView that shows its picture centre-cropped inside a circle or a rounded rectangle.
 * Attributes (R.styleable.RoundImageView): type (0 = circle, 1 = rounded rectangle; default
 * circle) and borderRadius (corner radius of the rounded rectangle; default 10dp).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	protected boolean mCircle;
	protected float mRadius;
	protected float mBorderWidth;
	protected int mBorderColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
		// Any type value other than TYPE_CIRCLE gives the rounded rectangle.
		mCircle = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE) == TYPE_CIRCLE;
		// getDimension gives pixels as a float; the default is 10dp converted for this screen's
		// density.
		mRadius = a.getDimension(R.styleable.RoundImageView_borderRadius,
				10 * getResources().getDisplayMetrics().density);
		a.recycle();
		// The border paint strokes only the outline, leaving the picture inside it visible.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so ImageView's scaleType and image matrix have no effect
		// on what is drawn.
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		float left = getPaddingLeft(), top = getPaddingTop();
		float w = getWidth() - left - getPaddingRight();
		float h = getHeight() - top - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (mCircle) {
			// The circle uses the largest centred square, e.g. a 200×120 box gives d = 120 with
			// left moved in by 40.
			float d = Math.min(w, h);
			left += (w - d) / 2;
			top += (h - d) / 2;
			w = h = d;
		}
		mRect.set(left, top, left + w, top + h);
		// centre crop of the picture into the shape's box
		float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(left + (w - bitmap.getWidth() * scale) / 2,
				top + (h - bitmap.getHeight() * scale) / 2);
		// CLAMP only matters at the edges; the scale always covers the box, so edge pixels are not
		// stretched into view.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		float r = mCircle ? w / 2 : mRadius;
		canvas.drawRoundRect(mRect, r, r, mPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so insetting by half the width keeps the border
			// inside the box; the radius shrinks by the same amount to follow the curve.
			mRect.inset(mBorderWidth / 2, mBorderWidth / 2);
			r = Math.max(0, r - mBorderWidth / 2);
			canvas.drawRoundRect(mRect, r, r, mBorderPaint);
		}
	}

	/** The drawable's bitmap, or the drawable painted into a new bitmap. */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			// A missing or recycled bitmap returns null, and onDraw then draws nothing.
			return b == null || b.isRecycled() ? null : b;
		}
		// Drawables with no intrinsic size, such as a plain colour, are drawn at the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		// A new bitmap is made on every draw for drawables that are not BitmapDrawables.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(b));
		// The drawable's earlier bounds are put back so this temporary drawing leaves no trace on
		// it.
		drawable.setBounds(bounds);
		return b;
	}
}
