/*
 * Animates a turn about the view's vertical axis using a Camera, with the angle moving linearly
 * from fromDegrees to toDegrees. initialize stores the view's centre and creates the Camera, so it
 * must run before applyTransformation is called.
 */
package com.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical centre line, from one angle to another (in degrees).
 */
public class RotateAnimation extends Animation {

    final float fromDegrees, toDegrees;
    float centerX, centerY;
    Camera camera;

    public RotateAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The centre is half the view's own size, so 200 by 100 gives 100, 50.
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        // At interpolatedTime 0.5, going from 0 to 90 gives 45 degrees.
        camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the centre before the camera matrix and back by the centre after it
        // puts the axis through the middle instead of the left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
