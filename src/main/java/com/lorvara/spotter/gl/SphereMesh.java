/*
 * Builds a UV sphere mesh on the CPU and draws it with OpenGL ES 2. The constructor fills the
 * position, index and texture-coordinate buffers, rewinds them and wraps each one in a GlBuffer.
 * draw attaches up to two textures and the three buffers, points the shader attributes at them,
 * issues one indexed triangle draw and releases everything. Call setAttributeLocations with the
 * shader's locations before draw.
 */
package com.lorvara.spotter.gl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public class SphereMesh  {
	
	private float radius;
	private int rings;
	private int segments;
	private int vertexCount;

	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private FloatBuffer texCoordBuffer;

	private GlBuffer vertexObject;
	private GlBuffer indexObject;
	private GlBuffer texCoordObject;

	int positionLocation;
	int texCoordLocation;
	
	public SphereMesh(float radius, int rings, int segments){
		this(new Vector3(), radius, rings, segments);
	}
	
	public SphereMesh(Vector3 center, float radius, int rings, int segments){
		this.radius = radius;
		this.rings = rings;
		this.segments = segments;		
		// Each ring repeats its first vertex at the end so u can reach 1 at the seam; rings 2 and
		// segments 4 give 3 by 5 = 15 vertices.
		this.vertexCount = (rings + 1) * (segments + 1);
		
		allocateBuffers();
		buildVertices(center);		
		fillTexCoords(0.0f);
		
		((Buffer) vertexBuffer).position(0);
		((Buffer) indexBuffer).position(0);
		((Buffer) texCoordBuffer).position(0);
		
		// The buffers were rewound just above because every put advanced their position, and the
		// upload reads from that position.
		this.vertexObject = new GlBuffer(1, vertexBuffer);
		this.indexObject = new GlBuffer(3, indexBuffer);
		this.texCoordObject = new GlBuffer(2, texCoordBuffer);				
	}
	
	private void allocateBuffers(){
		vertexBuffer = BufferUtils.createFloatBuffer(vertexCount * 3);
		// Each quad between neighbouring rings is two triangles of three indices, so rings 2 and
		// segments 4 give 48 indices. Indices are shorts drawn as GL_UNSIGNED_SHORT, so
		// vertexCount must stay at or below 65536.
		indexBuffer = BufferUtils.createShortBuffer(rings * segments * 6);
		texCoordBuffer = BufferUtils.createFloatBuffer(vertexCount * 2);		
	}
	
	private void buildVertices(Vector3 origin){
		int ring, segment;		
		
		Vector3 ringVertex = new Vector3();
		Vector3 vertex = new Vector3();
		
		for (ring = 0; ring <= rings; ring++){
			// phi runs from 0 to pi, so rotating the up vector about Z sweeps it from the top pole
			// to the bottom pole; theta then turns that point a full circle about Y.
			float phi = ((float)ring / (float)rings) * (float)Math.PI;
			//create ring
			ringVertex.set(0, 1, 0);
			ringVertex.rotateZ(phi);
			
			for (segment = 0; segment <= segments; segment++){
				//rotate based on rotation point
				float theta = ((float)segment / (float)segments) * (float)Math.PI * 2;
				vertex.set(ringVertex);
				vertex.rotateY(theta);
				//scale and position
				vertex.scale(this.radius);
				vertex.add(origin);
				//add to array
				vertexBuffer.put(vertex.x);
				vertexBuffer.put(vertex.y);
				vertexBuffer.put(vertex.z);
			}
		}
		
		for (ring = 0; ring < rings; ring++){
			int indexRing = 0;
			int indexRingNext = 0;
			// Each ring takes segments+1 consecutive vertices. With segments 4, ring 0 starts at 0
			// and ring 1 at 5, and the first quad gives triangles 0,6,1 and 0,5,6; the fifth index
			// equals indexRingNext + segment.
			indexRing = ring * (segments + 1);
			indexRingNext = (ring + 1) * (segments + 1);
			
			for (segment = 0; segment < segments; segment++){				
				indexBuffer.put((short)(indexRing + segment));
				indexBuffer.put((short)(indexRingNext + segment + 1));
				indexBuffer.put((short)(indexRing + segment + 1));
				
				indexBuffer.put((short)(indexRing + segment));									
				indexBuffer.put((short)(indexRing + segment + segments + 1));
				indexBuffer.put((short)(indexRingNext + segment + 1));
			}
		}		
	}

	private void fillTexCoords(float coordOffset){
		
		int ring = 0;
		int segment = 0;
		float v = 0.0f;
		float u = 0.0f;
		
		for (ring = 0; ring <= rings; ring++){
			v = (float)ring / (float)rings;
			// With offset 0 neither wrap fires, since v and u end at exactly 1.
			if (v > 1.0f) v -= 1.0f;
			
			for (segment = 0; segment <= segments; segment++){
				u = (float)segment / (float)segments + coordOffset;
				if (u > 1.0f) u -= 1.0f;				

				texCoordBuffer.put(u);
				texCoordBuffer.put(v);
			}
		}
	}
	
	public void setAttributeLocations(int position, int texCoord){
		this.positionLocation = position;
		this.texCoordLocation = texCoord;
	}
	
	public void draw(GL11 gl, GlTexture texture0, GlTexture texture1){

		if (texture0 != null){
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			texture0.attach(gl);
			// Both textures share the one coordinate buffer and the same attribute location.
			this.texCoordObject.attach(gl);		
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
		}
		if (texture1 != null){
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			texture1.attach(gl);
			this.texCoordObject.attach(gl);
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
		}		
		
		this.vertexObject.attach(gl);		
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
		
		this.indexObject.attach(gl);
	    // The count is the whole index buffer, every index built in the constructor.
	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
		
		this.indexObject.release();
		this.vertexObject.release();
		this.texCoordObject.release();
		
		if (texture1 != null){
			texture1.release();
		}
		if (texture0 != null){
			texture0.release();
		}
		
	}	
}
