package com.melnevik.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The surface that a camera's video is drawn on.
 */
public class GLFrameSurface extends GLSurfaceView {
	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
