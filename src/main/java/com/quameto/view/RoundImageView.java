/*
 * Draws the view's bitmap as a circle by filling a circle with a bitmap shader. The shader matrix
 * scales and centres the bitmap so that it covers the circle.
 */
package com.quameto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture, a BitmapDrawable, cropped to a circle.
 */
public class RoundImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side of the view and is centred in it.
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		// centre-crop the bitmap into the circle's square
		float diameter = radius * 2;
		// The larger of the two ratios makes the bitmap cover the circle's square: a 200x100
		// bitmap in a 100 px circle gets max(0.5, 1) = 1, and its extra width is cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		// Centres the scaled bitmap on the view: in that example, with cx = 50, the 200 px width
		// starts at 50 - 100 = -50.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only affects drawing outside the bitmap, and the covering scale keeps that area
		// outside the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}
}
