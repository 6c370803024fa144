/*
 * Wraps one OpenGL 2D texture filled from a raw resource or from a given bitmap, for GlResource's
 * attach and release cycle. load decodes or takes the bitmap, creates a texture with linear
 * filtering, uploads the bitmap and recycles it. bind and unbind switch the texture on the 2D
 * target, and delete frees it.
 */
package com.lorvara.spotter.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

public class GlTexture extends GlResource {
	protected int resourceId;
	/*define texureId that may be allocated in glContext*/
	protected int textureId;
	protected Bitmap bitmap;
	protected Context context;
	protected boolean autoRecycle;
	
	public GlTexture(Context context, int resId, boolean autoRecycle) {
		this.context = context;
		this.resourceId = resId;
		this.autoRecycle = autoRecycle;
	}
	
	public GlTexture(Context context, Bitmap bitmap){
		this.context = context;
		this.bitmap = bitmap;
		this.resourceId = 0;
		this.autoRecycle = false;
	}

	@Override
	protected boolean load(GL11 gl) {
		boolean success = false;
		
		Bitmap tex = null;
		if (resourceId != 0){
				// The stream is closed in finally even if decoding throws; a failed decode yields
				// null, and load then returns false.
				InputStream is = context.getResources().openRawResource(resourceId);
				try {
					tex = BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (IOException e){}
				}
		} else if (bitmap != null){
			tex = bitmap;
		}
		if (tex != null){
	        int[] textures_ = new int[1];
	        GLES20.glGenTextures(1, textures_, 0);
	        textureId = textures_[0];

	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tex, 0);	        

	        if (tex != null){
	        	// The bitmap is recycled after upload, including one given to the constructor, and
	        	// the field is cleared. A bitmap-based texture can therefore load only once, and a
	        	// later load returns false.
	        	tex.recycle();
	        }
	        if (bitmap != null){
	        	bitmap = null;
	        }
	        success = true;
		}	
		return success;
	}

	@Override
	protected boolean bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		return true;
	}
	
	@Override
	protected boolean unbind(){
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return true;
	}

	@Override
	public boolean delete() {
	    int[] tid = new int[1];
	    // textureId is 0 until a load succeeds, and glDeleteTextures ignores 0.
	    tid[0] = textureId;
	    GLES20.glDeleteTextures(1, tid, 0);
	    return true;
	}
	
	
}
