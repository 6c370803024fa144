/*
 * A crop-frame view that draws a bitmap scaled to the screen width and centred vertically, darkens
 * everything outside a selection rectangle, and draws that rectangle with a white border and four
 * round handles. loadBitmap must run first: it builds the scaled copy and calls initCutArea, which
 * sets the size limits, the image bounds and a centred default frame. On ACTION_DOWN, onTouchEvent
 * hit-tests the handles into touchTarget. Each ACTION_MOVE then calls adjustCutArea, which either
 * moves the frame or resizes it, writes the result into startPoint/endPoint and triggers a redraw.
 * getCutRect turns the two corners into a normalised Rect.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

/**
 * 拍摄截取框View
 */
public final class TakeCameraView extends View implements View.OnTouchListener {

	/*
	 * 变量
	 */
	String tag = "TakeCameraView";
	/**
	 * sourceBitmap is the loaded image. scaledBitmap is its copy at screenWidth by scaledHeight,
	 * and onDraw draws it.
	 */
	private Bitmap sourceBitmap, scaledBitmap;
	/**
	 * viewWidth and viewHeight are only filled in on the first touch. scaledHeight is screenWidth
	 * * bitmapHeight / bitmapWidth; for example, a 1080-pixel-wide screen and a 4000x3000 bitmap
	 * give 810.
	 */
	int viewWidth, viewHeight, screenWidth, screenHeight, bitmapWidth,
			bitmapHeight, scaledHeight;

	/*
	 * 画笔
	 */
	Paint bitmapPaint = new Paint(); // 绘制图片时
	// 拖拽框画笔
	Paint borderPaint = new Paint();
	// 阴影画笔
	Paint maskPaint = new Paint();
	// 拖拽点画笔
	Paint handlePaint = new Paint();

	// 截取框的2个点(左：startPoint[0],上：startPoint[1];右：endPoint[0],下：endPoint[1])
	private int[] startPoint = { 0, 0 };
	/**
	 * endPoint is the corner opposite startPoint and may lie on either side of it, so onDraw and
	 * getCutRect handle all four orientations.
	 */
	private int[] endPoint = { 0, 0 };

	// 裁剪框最大和最小宽高的大小，单位：像素
	int ratioWidth = 30, ratioHeight = 30; // 比例
	int maxWidth = 0, maxHeight = 0; // 最大宽高，在initCutArea方法中计算，所以初始值给0
	/**
	 * With a 30:30 ratio, the frame can shrink to no less than 300x300 pixels during a resize.
	 */
	int minWidth = ratioWidth * 10, minHeight = ratioHeight * 10; // 最小宽高,初始默认值
	/**
	 * After initCutArea, x runs from 0 to screenWidth and y covers the band that the centred
	 * scaled image occupies.
	 */
	int[] minBounds = { 0, 0 }, maxBounds = { 0, 0 };

	// 触摸参数
	int touchRadius = 30, touchTarget = 0;
	/**
	 * downPoint holds the ACTION_DOWN position, and (0,0) there counts as no press yet.
	 * previousPoint and currentPoint give the movement since the previous move event.
	 */
	int[] downPoint = { 0, 0 }, currentPoint = { 0, 0 }, previousPoint = { 0,
			0 };

	/**
	 * adjustCutArea recomputes this from touchTarget on every move, so a value passed to setAction
	 * lasts only until the next move.
	 */
	private int action = 0; // 0=none, 1=drag; 2=reSize;

	/**
	 * Style 1 uses corner handles (targets 1 to 4) and a square maximum size. Any other value uses
	 * edge-midpoint handles (targets 5 to 8).
	 */
	private int cutStyle = 0; // 0: 2点 1 4点截图框
	private final int maskColor = getResources().getColor(
			R.color.transparent_40_black);
	private Rect cutRect;

	/**
	 * 構造函數 &初始化參數
	 * 
	 * @param context
	 */
	public TakeCameraView(Context context, AttributeSet attr) {
		super(context, attr);
		 
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(maskColor);

		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);

		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.FILL);

		cutRect = new Rect();
		// All geometry below uses the screen size rather than the measured size of the view.
		screenWidth = DeviceUtils.getScreenWidth(context);
		screenHeight = DeviceUtils.getScreenHeight(context);
		
		// 截取框默认2个点位置
		endPoint[0] = screenWidth;
		endPoint[1] = screenHeight;
		
	}

	/**
	 * Call this before loadBitmap, because initCutArea reads cutStyle to set the maximum frame
	 * size.
	 */
	public void setCutStyle(int style) {
		cutStyle = style;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// 图片居中放置在view的中间位置
			int stageHeight = (screenHeight - scaledHeight) / 2;
			canvas.drawBitmap(scaledBitmap, 0, stageHeight, bitmapPaint);

			// 绘制图片周围不需要显示的图片区域的阴影,透明度40%
			if (endPoint[0] > startPoint[0] && endPoint[1] > startPoint[1]) { // 例如：右下-左上方向
				// top
				cutRect.set(0, 0, screenWidth, startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// left
				cutRect.set(0, startPoint[1], startPoint[0], endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// bottom
				cutRect.set(0, endPoint[1], screenWidth, screenHeight);
				canvas.drawRect(cutRect, maskPaint);
				// right
				cutRect.set(endPoint[0], startPoint[1], screenWidth, endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
			} else if (endPoint[0] > startPoint[0] && endPoint[1] < startPoint[1]) { // 例如：右上-左下方向
				// top
				cutRect.set(0, 0, screenWidth, endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// left
				cutRect.set(0, endPoint[1], startPoint[0], startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// bottom
				cutRect.set(0, startPoint[1], screenWidth, screenHeight);
				canvas.drawRect(cutRect, maskPaint);
				// right
				cutRect.set(endPoint[0], endPoint[1], screenWidth, startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
			} else if (endPoint[0] < startPoint[0] && endPoint[1] > startPoint[1]) {// 例如：左下-右上方向
				// top
				cutRect.set(0, 0, screenWidth, startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// left
				cutRect.set(0, startPoint[1], endPoint[0], endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// bottom
				cutRect.set(0, endPoint[1], screenWidth, screenHeight);
				canvas.drawRect(cutRect, maskPaint);
				// right
				cutRect.set(startPoint[0], startPoint[1], screenWidth, endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
			} else if (endPoint[0] < startPoint[0] && endPoint[1] < startPoint[1]) {// 例如：左上-右下方向
				// top
				cutRect.set(0, 0, screenWidth, endPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// left
				cutRect.set(0, endPoint[1], endPoint[0], startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
				// bottom
				cutRect.set(0, startPoint[1], screenWidth, screenHeight);
				canvas.drawRect(cutRect, maskPaint);
				// right
				cutRect.set(startPoint[0], endPoint[1], screenWidth, startPoint[1]);
				canvas.drawRect(cutRect, maskPaint);
			}

			// 设置截取框边线图片的宽高
			canvas.clipRect(0, 0, screenWidth, screenHeight);
			// 绘制白色的边线
			canvas.drawRect(startPoint[0], startPoint[1], endPoint[0], endPoint[1],
					borderPaint);
			int circleRadius = 15;
						    // Style 1 puts a handle on each corner; the other style puts one on
						    // the midpoint of each edge.
						    if (1 == cutStyle) {
			        canvas.drawCircle(startPoint[0] , startPoint[1] , circleRadius, handlePaint);
			        canvas.drawCircle(startPoint[0] , endPoint[1] , circleRadius, handlePaint);
			        canvas.drawCircle(endPoint[0] , startPoint[1] , circleRadius, handlePaint);
			        canvas.drawCircle(endPoint[0] , endPoint[1] , circleRadius, handlePaint);
			    }
			    else
			    {
			        canvas.drawCircle((endPoint[0] + startPoint[0]) / 2 , startPoint[1] , circleRadius, handlePaint);
			        canvas.drawCircle((endPoint[0] + startPoint[0]) / 2 , endPoint[1] , circleRadius, handlePaint);

			        canvas.drawCircle(startPoint[0], (endPoint[1] + startPoint[1]) / 2 , circleRadius, handlePaint);
			        canvas.drawCircle(endPoint[0], (endPoint[1] + startPoint[1]) / 2 , circleRadius, handlePaint);
			    }

			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches to this view's own onTouchEvent.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

	    // The size is cached on the first touch; clampRect relies on viewHeight.
	    if (viewWidth == 0 || viewHeight == 0) {
	        viewWidth = this.getWidth();
	        viewHeight = this.getHeight();
	    }

	    if (event.getAction() == MotionEvent.ACTION_DOWN) {

	        int x = (int) event.getX();
	        int y = (int) event.getY();

	        // The handle is chosen once, at press time, and stays fixed for the whole gesture.
	        touchTarget = hitTestHandle(new int[]{x, y});

	        this.currentPoint[0] = this.previousPoint[0] = this.downPoint[0] = x;
	        this.currentPoint[1] = this.previousPoint[1] = this.downPoint[1] = y;
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

	        // No ACTION_DOWN event is triggered yet.
	        if (downPoint[0] == 0 && downPoint[1] == 0) {
	            return true;
	        }

	        int x = (int) event.getX();
	        int y = (int) event.getY();

	        previousPoint[0] = currentPoint[0];
	        previousPoint[1] = currentPoint[1];

	        currentPoint[0] = x;
	        currentPoint[1] = y;

	        // downPoint is passed as the bounds argument, which adjustCutArea only logs.
	        adjustCutArea(downPoint, previousPoint, currentPoint,
	        		startPoint, endPoint);

	        invalidate();

	        return true;
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {

	        return true;
	    }

	    // Other actions, such as ACTION_CANCEL, go to the base View.
	    return super.onTouchEvent(event);
	}
	

	/**
	 * 获取裁切之后的区域
	 */
	public Rect getCutRect() {
		Rect rect = new Rect();

		// 按左上-右下，右上-左下，左下-右上，右下-左上4个方向组合来处理
		if (endPoint[0] > startPoint[0] && endPoint[1] > startPoint[1]) {
			rect.left = startPoint[0];
			rect.top = startPoint[1];
			rect.right = endPoint[0];
			rect.bottom = endPoint[1];
		} else if (endPoint[0] > startPoint[0] && endPoint[1] < startPoint[1]) {
			rect.left = startPoint[0];
			rect.top = endPoint[1];
			rect.right = endPoint[0];
			rect.bottom = startPoint[1];
		} else if (endPoint[0] < startPoint[0] && endPoint[1] > startPoint[1]) {
			rect.left = endPoint[0];
			rect.top = startPoint[1];
			rect.right = startPoint[0];
			rect.bottom = endPoint[1];
		} else if (endPoint[0] < startPoint[0] && endPoint[1] < startPoint[1]) {
			rect.left = endPoint[0];
			rect.top = endPoint[1];
			rect.right = startPoint[0];
			rect.bottom = startPoint[1];
		}

		return rect;
	}

	public boolean loadBitmap(Bitmap bitmap) {
		boolean result = false;
		if (null != bitmap) {
			try {
				this.sourceBitmap = bitmap;
				bitmapWidth = this.sourceBitmap.getWidth();
				bitmapHeight = this.sourceBitmap.getHeight();
				// Integer division: a zero-width bitmap throws ArithmeticException here, which the
				// outer catch turns into a false result.
				scaledHeight = (screenWidth * bitmapHeight) / bitmapWidth;

				// 内存不足时返回失败
				try {
					this.scaledBitmap = Bitmap.createScaledBitmap(
							this.sourceBitmap, screenWidth, scaledHeight,
							true);
				} catch (OutOfMemoryError e) {
					return result;
				}

				// Recomputes the same sizes and resets the frame to its centred default,
				// discarding any earlier selection.
				initCutArea(bitmap, this.startPoint, this.endPoint);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			result = true;
		}
		return result;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void initCutArea(Bitmap bitmap, int[] startPoint, int[] endPoint) {
		if (null != bitmap) {
			this.sourceBitmap = bitmap;
			bitmapWidth = this.sourceBitmap.getWidth();
			bitmapHeight = this.sourceBitmap.getHeight();
			scaledHeight = (screenWidth * bitmapHeight) / bitmapWidth;

			// 截取框最大比例为：图像按屏宽等比例缩放的高度
			if (1 != cutStyle) {
				maxWidth = screenWidth;
				maxHeight = scaledHeight;
			} else {
				maxHeight = scaledHeight;
				maxWidth = (scaledHeight * ratioWidth) / ratioHeight;
			}
			// For example, a 1920 screen height and an 810 image height give a vertical range from
			// 555 to 1365.
			minBounds[1] = (screenHeight - maxHeight) / 2;
			maxBounds[1] = screenHeight - (screenHeight - maxHeight) / 2;

			// 横向填充整个view
			minBounds[0] = 0;
			maxBounds[0] = screenWidth;

			// 计算默认截取高宽
			int cutHeight = ratioHeight * 20;
			int cutWidth = ratioWidth * 20;
			// 如果图片高度小于截取默认高度，则截取框高宽和图片保持一致
			if (scaledHeight < cutHeight) {
				cutHeight = maxHeight;
				cutWidth = maxWidth;
			}
			// 截取框中央放置
			startPoint[1] = (screenHeight - cutHeight) / 2;
			endPoint[1] = startPoint[1] + cutHeight;

			startPoint[0] = (screenWidth - cutWidth) / 2;
			endPoint[0] = startPoint[0] + cutWidth;
		}
	}

	/**
	 * Used only for drags: it shifts the frame back inside the limits while keeping its width and
	 * height. Each check runs in turn, so a later check can undo an earlier one. Example: image
	 * band 555 to 1364, a 600-pixel-high frame dragged so its top is at 500, ends up with top 555
	 * and bottom 1155.
	 */
	public void clampRect(int[] startPoint, int[] endPoint) {
		int curW = endPoint[0] - startPoint[0];
		int curH = endPoint[1] - startPoint[1];

		// 坐标修正
		if (startPoint[0] < 0) {
			startPoint[0] = 0;
			endPoint[0] = startPoint[0] + curW;
		}
		if (startPoint[1] < (screenHeight - scaledHeight) / 2) {
			startPoint[1] = (screenHeight - scaledHeight) / 2;
			endPoint[1] = startPoint[1] + curH;
		}

		if (endPoint[0] > screenWidth - 1) {
			endPoint[0] = screenWidth - 1;
			startPoint[0] = endPoint[0] - curW;
		}
		if (endPoint[1] > (screenHeight - (screenHeight - scaledHeight) / 2) - 1) {
			endPoint[1] = (screenHeight - (screenHeight - scaledHeight) / 2) - 1;
			startPoint[1] = endPoint[1] - curH;

		}
		if (startPoint[1] <= 0) {
			startPoint[1] = 0;
			endPoint[1] = startPoint[1] + curH;
		}
		if (endPoint[1] >= viewHeight) {
			endPoint[1] = viewHeight;
			startPoint[1] = endPoint[1] - curH;
		}
	}

	/**
	 * Points exactly on a bound count as inside.
	 */
	private boolean isOutOfBounds(int[] point) {

		return (point[0] < minBounds[0]) || (point[1] < minBounds[1])
				|| (point[0] > maxBounds[0]) || (point[1] > maxBounds[1]);
	}

	/**
	 * Returns -1 to ignore the touch, 0 to drag the frame, 1 to 4 for the top-left, top-right,
	 * bottom-left and bottom-right corners, and 5 to 8 for the top, bottom, left and right edges.
	 * Hits need to fall within touchRadius (30 pixels).
	 */
	private int hitTestHandle(int[] point) {
	    // In edge style, nothing returns -1, so a touch anywhere off an edge, even outside the
	    // frame, becomes a drag. Edge bands exclude the corners.
	    if (1 != cutStyle) {

	        if (point[1] >= startPoint[1] - touchRadius && point[1] <= startPoint[1] + touchRadius
	                && point[0] > startPoint[0] && point[0] < endPoint[0]) {
	            return 5;
	        }

	        if (point[1] >= endPoint[1] - touchRadius && point[1] <= endPoint[1] + touchRadius
	                && point[0] > startPoint[0] && point[0] < endPoint[0]) {
	            return 6;
	        }
	        if (point[0] >= startPoint[0] - touchRadius && point[0] <= startPoint[0] + touchRadius
	                && point[1] > startPoint[1] && point[1] < endPoint[1]) {
	            return 7;
	        }
	        if (point[0] >= endPoint[0] - touchRadius && point[0] <= endPoint[0] + touchRadius
	                && point[1] > startPoint[1] && point[1] < endPoint[1]) {
	            return 8;
	        }
	    } else {
	        if (point[0] < startPoint[0] - touchRadius
	                || point[0] > endPoint[0] + touchRadius
	                || point[1] < startPoint[1] - touchRadius
	                || point[1] > endPoint[1] + touchRadius) {
	            return -1;
	        }

	        if (isOutOfBounds(point)) {
	            return -1;
	        }

	        // Corners are tested in the order 1, 2, 4, 3, so where two hit zones overlap on a
	        // small frame, the earlier one wins.
	        if (point[0] >= startPoint[0] - touchRadius && point[0] <= startPoint[0] + touchRadius
	                && point[1] >= startPoint[1] - touchRadius && point[1] <= startPoint[1] + touchRadius) {
	            return 1;
	        }

	        if (point[0] >= endPoint[0] - touchRadius && point[0] <= endPoint[0] + touchRadius
	                && point[1] >= startPoint[1] - touchRadius && point[1] <= startPoint[1] + touchRadius) {
	            return 2;
	        }

	        if (point[0] >= endPoint[0] - touchRadius && point[0] <= endPoint[0] + touchRadius
	                && point[1] >= endPoint[1] - touchRadius && point[1] <= endPoint[1] + touchRadius) {
	            return 4;
	        }

	        if (point[0] >= startPoint[0] - touchRadius && point[0] <= startPoint[0] + touchRadius
	                && point[1] >= endPoint[1] - touchRadius && point[1] <= endPoint[1] + touchRadius) {
	            return 3;
	        }
	    }

	    return 0;
	}

	/**
	 * 缩放 或者 拖动的区域处理，action=0，1，2。0为无操作，1为拖动，2为缩放
	 * 
	 * @param bounds
	 * @param preP
	 * @param curP
	 * @param startP
	 * @param endP
	 */

	public void adjustCutArea(int[] bounds, int[] preP, int[] curP, int[] startP,
			 int[] endP) {
		// Target -1 ignores the move, target 0 drags, and any handle resizes.
		switch (touchTarget)
	    {
	        case -1:
	            return;

	        case 0:
	            action = 1;
	            break;

	        default:
	            action = 2;
	            break;

	    }

		Logger.debug(tag, "startpoint,x=" + bounds[0] + ",y=" + bounds[1]);
		Logger.debug(tag, "endpoint,x=" + curP[0] + ",y=" + curP[1]);

		// The new frame is built in copies, so a rejected move returns early and leaves the frame
		// unchanged.
		int[] playerStart = { startP[0], startP[1] };
		int[] playerEnd = { endP[0], endP[1] };
		int curW = 0, curH = 0;
		
		if (this.action == 2) {
			// A resize stops following the finger once it leaves the image bounds.
			if(isOutOfBounds(curP)){
				return;
			}
			
			switch (touchTarget) {
			case 1:
				playerStart[0] = curP[0];
				playerStart[1] = curP[1];
				break;
			case 2:
				playerStart[1] = curP[1];
				playerEnd[0] = curP[0];
				break;
			case 3:
				playerEnd[1] = curP[1];
				playerStart[0] = curP[0];
				break;
			case 4:
				playerEnd[0] = curP[0];
				playerEnd[1] = curP[1];
				break;
			case 5:
				playerStart[1] = curP[1];
				break;
			case 6:
				playerEnd[1] = curP[1];
				break;
			case 7:
				playerStart[0] = curP[0];
				break;
			case 8:
				playerEnd[0] = curP[0];
				break;
			default:
				break;
			}

			
			// Dragging a handle past the opposite side gives a negative size, which the check
			// below rejects.
			curW = playerEnd[0] - playerStart[0];
			curH = playerEnd[1] - playerStart[1];
			// 大小修正
			if (curW < minWidth || curH < minHeight || curW > maxWidth || curH > maxHeight) {
				Logger.debug(tag, "is out of shape, curW=" + curW + ", curH="
						+ curH);
				return;
			}
			
			// 强制高宽比
			if (ratioHeight * curW > ratioWidth * curH) {
				// 宽度比高度大，以高度为基准，缩放宽度
				curW = curH * ratioWidth / ratioHeight;
			} else {
				// 高度比宽度大，以宽度为基准，缩放高度
				curH = curW * ratioHeight / ratioWidth;
			}

			// 根据触摸位置缩放，仍以对角为基准。
			switch (touchTarget) {
			case 1:
				playerStart[0] = playerEnd[0] - curW;
				playerStart[1] = playerEnd[1] - curH;
				break;
			case 2:
				playerStart[1] = playerEnd[1] - curH;
				playerEnd[0] = playerStart[0] + curW;
				break;
			case 3:
				playerEnd[1] = playerStart[1] + curH;
				playerStart[0] = playerEnd[0] - curW;
				break;
			case 4:
				playerEnd[0] = playerStart[0] + curW;
				playerEnd[1] = playerStart[1] + curH;
				break;
			default:
				break;
			}


		} else if (this.action == 1) {
			// The offset comes from the previous move event, not the press point, so each move
			// shifts the frame by the finger's latest step.
			int offsetX = curP[0] - preP[0];
			int offsetY = curP[1] - preP[1];
			
			playerStart[0] += offsetX;
			playerEnd[0] += offsetX;
			playerStart[1] += offsetY;
			playerEnd[1] += offsetY;

			// 拖放时，不能超出边界
			clampRect(playerStart, playerEnd);
		}


		// 正常情况下，赋值给截取框参数
		startP[0] = playerStart[0];
		startP[1] = playerStart[1];

		endP[0] = playerEnd[0];
		endP[1] = playerEnd[1];

		Logger.debug(tag, " getDynamicDistrict, cur:"+playerStart[0]+"/"+playerStart[1]+"/"+playerEnd[0]+"/"+playerEnd[1]);
		Logger.debug(tag, " getDynamicDistrict, global:"+startP[0]+"/"+startP[1]+"/"+endP[0]+"/"+endP[1]);
	}

}
