package com.brivora.banner;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animación que gira la vista sobre su eje vertical, de fromDegrees a toDegrees, alrededor de
 * (centerX, centerY). Con SCALE_UP la vista crece de scale a 1, con SCALE_DOWN decrece de 1 a
 * scale y con SCALE_NONE conserva su tamaño.
 */
public class FlipAnimation extends Animation {

	public enum ScaleUpDownEnum { SCALE_UP, SCALE_DOWN, SCALE_NONE }

	private final float fromDegrees, toDegrees, centerX, centerY, scale;
	private final ScaleUpDownEnum scaleType;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float scale, ScaleUpDownEnum scaleType) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.scaleType = scaleType;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here rather than in the constructor. applyTransformation needs initialize to
		// have run.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in time: from 0 to 90 degrees, halfway gives 45.
		float grados = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(grados);
		camera.getMatrix(matrix);
		camera.restore();
		// Rotation happens about (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		float escala = 1f;
		// With scale 0.5 at a quarter of the time, SCALE_UP gives 0.625 and SCALE_DOWN gives
		// 0.875.
		if (scaleType == ScaleUpDownEnum.SCALE_UP) escala = scale + (1f - scale) * interpolatedTime;
		else if (scaleType == ScaleUpDownEnum.SCALE_DOWN) escala = 1f - (1f - scale) * interpolatedTime;
		// preScale applies the scale before the rotation, about the same centre.
		matrix.preScale(escala, escala, centerX, centerY);
	}
}
