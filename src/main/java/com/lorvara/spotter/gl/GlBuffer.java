/*
 * Wraps one OpenGL buffer object for GlResource's attach and release cycle. load creates the
 * buffer and uploads the data once per context, bind and unbind switch it in and out, and delete
 * frees it. Types 1 and 2 use the array target and type 3 the element array target.
 */
package com.lorvara.spotter.gl;

import android.opengl.GLES20;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

public class GlBuffer extends GlResource {
	/*define ID that may be allocated in glContext*/
	protected int bufferId;
	protected int bufferType;
	protected Buffer data;
	
	public GlBuffer(int type, Buffer data) {
		bufferType = type;
		this.data = data;
	}
	
	@Override
	protected boolean unbind() {
		if (bufferType == 1){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		} else if (bufferType == 2)	{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		} else {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		return true;
	}

	@Override
	protected boolean bind() {		
		if (bufferType == 1)		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		} else if (bufferType == 2)		{			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		} else {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId);
		}		
		return true;
	}

	@Override
	protected boolean load(GL11 gl){
		int[] id = new int[1];
		GLES20.glGenBuffers(1, id, 0);
		if (bufferType == 1)
		{
		      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0]);
		      // capacity counts elements, so float data takes capacity times 4 bytes; a 45-float
		      // vertex buffer uploads 180 bytes.
		      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.capacity() * 4, data, GLES20.GL_STATIC_DRAW);
		}
		else if (bufferType == 2)
		{
		      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0]);
		      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.capacity() * 4, data, GLES20.GL_STATIC_DRAW);
		}
		else if (bufferType ==3)
		{
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, id[0]);
			// Index data holds shorts, so its byte size is capacity times 2.
			gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, data.capacity() * 2, data, GL11.GL_STATIC_DRAW);
		}
		else
		{
			String message = new String("GBVBO----Unsupport type");
			throw new RuntimeException(message);
		}
		
	    if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("GLVBO--GL error");
	    }
		
		// The id is stored only after the upload passes the error check; a throwing load leaves
		// the previous id in place.
		bufferId = id[0];
		return true;
	}

	@Override
	public boolean delete() {
		//release resource bind in current GlContext
		int[] tid = new int[1];
		// Until a load succeeds bufferId is 0, which glDeleteBuffers ignores.
		tid[0] = bufferId;
		GLES20.glDeleteBuffers(1, tid, 0);
		return true;
	}
}
