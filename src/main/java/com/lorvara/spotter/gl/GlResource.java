package com.lorvara.spotter.gl;

import javax.microedition.khronos.opengles.GL11;

public abstract class GlResource {
	/*define a GlContext that resource is bind*/
	protected GL11 gl = null;
	
	/**
	 * Reloads only when a different GL object is passed. The same one just rebinds.
	 */
	public void attach(GL11 gl){
		if (gl != this.gl)
		{
			//Release last current binded GlContext
			delete();
			//Recreate for new GlContext
			if (load(gl)){
				// gl is stored only after a successful load, so a failed load is tried again on
				// the next attach.
				this.gl = gl;
				bind();
			}			
		}
		else
		{
			//Resource is bind outside; just bind resource 
			bind();
		}
	}
	
	public void release(){
		unbind();
	}
	
	public boolean delete(){
		return true;
	}
		
	protected abstract boolean bind();
	protected abstract boolean unbind();
	
	protected abstract boolean load(GL11 gl);
}
