package com.drarano.epccp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarano.epccp.R;

/**
 * @Description ： 圆形头像控件，图片居中裁成圆形，可带外、内两圈边框
 * (xml 属性 border_thickness、border_outside_color、border_inside_color)
 */
public class RoundImageView extends ImageView {

	/** 边框宽度，0 为无边框 */
	private int borderThickness;
	/** 外圈边框颜色，未设置(0)则不画 */
	private int borderOutsideColor;
	/** 内圈边框颜色，未设置(0)则不画 */
	private int borderInsideColor;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// There is nothing to draw before layout gives the view a size.
		if (width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		// The circle fits the shorter side, e.g. 100×80 gives radius 40.
		float radius = Math.min(width, height) / 2f;

		// 先画外圈，再画内圈，图片画在边框以内
		if (borderThickness > 0 && borderOutsideColor != 0) {
			drawBorder(canvas, cx, cy, radius, borderOutsideColor);
			// Each drawn ring takes borderThickness off the radius. For example, radius 40,
			// thickness 4 and both colors leave an image radius of 32.
			radius -= borderThickness;
		}
		if (borderThickness > 0 && borderInsideColor != 0) {
			drawBorder(canvas, cx, cy, radius, borderInsideColor);
			radius -= borderThickness;
		}

		Bitmap bitmap = getBitmap(getDrawable());
		// Thick borders can use up the whole radius, and then no image is drawn.
		if (bitmap == null || radius <= 0) {
			return;
		}
		// 按短边缩放到圆的直径并居中
		float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For example, radius 32 and a 200×100 bitmap give scale 0.64, so 128×64 is centred and
		// the 64 px height covers the circle's diameter.
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		// Cleared so a later stroke is not filled with this bitmap.
		paint.setShader(null);
	}

	/**
	 * 画一圈宽为 borderThickness、外半径为 radius 的边框
	 */
	private void drawBorder(Canvas canvas, float cx, float cy, float radius, int color) {
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		paint.setColor(color);
		// A stroke is centred on its path. Placing the path half a stroke inside radius keeps the
		// ring within radius.
		canvas.drawCircle(cx, cy, radius - borderThickness / 2f, paint);
	}

	/**
	 * 取图片的位图；不是位图的图片先画到一张位图上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// 没有固有大小(如纯色)时按控件大小画
			w = getWidth();
			h = getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		// The old bounds are restored because the ImageView still draws this drawable with them.
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}
