/*
 * Draws a bitmap rotated in 3D about its own center, taking the place of ImageView's normal
 * drawing. The bitmap comes from the drawable at construction or from setShowBmp, and either path
 * creates the Camera and Matrix. rotate stores three angles and invalidates. onDraw then turns
 * them into a matrix on each frame. Until a bitmap is set the camera is null and nothing is drawn.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Rotate3DImageView extends ImageView {

	private Camera camera;
	private Matrix matrix;
	private float deltaX;
	private float deltaY;
	private float deltaZ;
	private float centerX;
	private float centerY;
	private Bitmap showBmp;
	private float scale = 1;

	public Rotate3DImageView(Context context) {
		super(context);
		initData();
	}

	public Rotate3DImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public Rotate3DImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	private void initData() {
		if (getDrawable() != null) {
			// The cast requires a BitmapDrawable; any other drawable type throws here.
			showBmp = ((BitmapDrawable) getDrawable()).getBitmap();
			initShowBmp();
		}
	}

	public void setShowBmp(Bitmap showBmp) {
		this.showBmp = showBmp;
		initShowBmp();
	}

	void initShowBmp() {
		// Integer division before the float store: a 101-pixel-wide bitmap gives a centerX of 50,
		// not 50.5.
		centerX = showBmp.getWidth() / 2;
		centerY = showBmp.getHeight() / 2;
		matrix = new Matrix();
		camera = new Camera();
	}

	/**
	 * The arguments are applied crosswise in onDraw: deltaY turns about the X axis, deltaZ about Y
	 * and deltaX about Z.
	 */
	public void rotate(float deltaXInput, float deltaYInput, float deltaZInput) {
		this.deltaX = deltaXInput;
		this.deltaY = deltaYInput;
		this.deltaZ = deltaZInput;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (camera != null) {
			camera.save();
			camera.rotateX(deltaY);
			camera.rotateY(deltaZ);
			camera.rotateZ(deltaX);
			camera.getMatrix(matrix);
			camera.restore();
			// Pre-translating by the negative center and post-translating back makes the scale and
			// rotation pivot on the bitmap center; for a 200x100 bitmap the pivot is (100, 50).
			matrix.preScale(scale, scale);
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			canvas.drawBitmap(showBmp, matrix, null);
		}
	}

	/**
	 * No invalidate here, so a new scale shows only on the next redraw, such as one caused by
	 * rotate.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

}
