/*
 * Allocates direct, native-order NIO buffers sized in elements, as OpenGL uploads need. A float
 * takes 4 bytes and a short 2, so size 6 gives 24 or 12 bytes.
 */
package com.lorvara.spotter.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {

	public static FloatBuffer createFloatBuffer(int size){
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		return byteBuffer.asFloatBuffer();
	}
	
	public static ShortBuffer createShortBuffer(int size){
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		return byteBuffer.asShortBuffer();
	}
}
