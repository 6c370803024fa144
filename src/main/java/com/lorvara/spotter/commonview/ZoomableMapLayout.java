/*
 * Shows a large image split into a 5 × 10 grid of drawable tiles, one ImageView child per tile,
 * and pans and zooms it by resizing and shifting this layout inside its parent. setZoomAndCenter
 * recomputes the layout and every tile's slot, then schedules a delayed load for each tile on a
 * handler. Each load decodes its tile at a sample size derived from the zoom when the tile is in
 * view, or at 5 otherwise. A view's tag records the sample of its current bitmap, with -1 meaning
 * none.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.spotter.R;

import java.lang.reflect.Field;

/**
 * 可缩放的瓦片地图, 瓦片资源名为 zmap_ 加3位序号: col + 10*row,
 * 如: zmap_000 zmap_001 ... zmap_009
 * zmap_010 zmap_011 ... zmap_019
 */
public class ZoomableMapLayout extends FrameLayout {
    Handler handler;

    final int rows = 5, columns = 10;// 图片行数: 高度分成5段图片拼接
    final String filePrefix = "zmap_";// 图片文件名前缀

    double centerX, centerY;// 0-1.0 缩放地图中心点的相对位置
    double zoom = 1;//缩放系数
    int mapHeight, mapWidth;//地图原始像素宽高

    public ZoomableMapLayout(Context context) {
        super(context);
        //初始化时添加ImageView子页并排好序号,用于显示瓦片地图图片
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < columns; col++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Children are added row by row, so the tile at row r and column col is child r *
                // columns + col, the same index its resource name uses.
                iv.setLayoutParams(new LayoutParams(0, 0));
                iv.setTag(-1);//当前图片采样系数
                addView(iv);
            }
        }
        // Created on the constructing thread, so tile loads and bitmap decoding later run on that
        // thread's looper.
        handler = new Handler();
    }

    /**
     * 设置地图原始尺寸
     *
     * @param width
     * @param height
     */
    public void setMapSize(int width, int height) {
        mapHeight = height;
        mapWidth = width;
    }

    /**
     * @param zoom     1表示显示完整地图.
     * @param centerFx 地图中心点横向位置, 比例因子0~1
     * @param centerFy 地图中心点纵向位置
     */
    public void setZoomAndCenter(double zoom, double centerFx, double centerFy) {
        this.zoom = zoom;
        centerX = centerFx;
        centerY = centerFy;

        // This view must already carry FrameLayout layout parameters from its parent, and
        // setMapSize must have been called first, or the computed size is zero.
        LayoutParams imgLayout, lp = (LayoutParams) getLayoutParams();
        //缩放后地图尺寸与偏移的计算
        lp.width = (int) (mapWidth * zoom);
        lp.height = (int) (mapHeight * zoom);
        // The margins place the map's fractional centre at half the original map size from the
        // parent's corner: width 1000, zoom 2 and centerX 0.5 give a width of 2000 and a left
        // margin of -500.
        lp.leftMargin = (int) -(centerX * zoom * mapWidth - mapWidth / 2);
        lp.topMargin = (int) -(centerY * zoom * mapHeight - mapHeight / 2);

        setLayoutParams(lp);
        // Five rows divided by the zoom and rounded: zoom 1 gives 5, zoom 2 rounds 2.5 up to 3,
        // and zoom 5 gives 1.
        int tryScale = (int) Math.round(rows / zoom);//根据行数与缩放系数计算图片采样系数
        int w = lp.width / columns, h = lp.height / rows;

        //重新配置瓦片地图中所有ImageView,不过还只是空间位置
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < columns; col++) {
                ImageView imgView = (ImageView) getChildAt(r * columns + col);
                imgLayout = (LayoutParams) imgView.getLayoutParams();
                imgLayout.height = h;
                imgLayout.width = w;
                imgLayout.leftMargin = col * w;
                imgLayout.topMargin = r * h;
                imgView.setLayoutParams(imgLayout);

                //图片显示任务
                ImageRunnable pendingTask = tasks[r * columns + col];
                // Cancelling the pending load and posting a new one 80 ms later means a quick
                // series of calls decodes each tile only once, after the last call.
                handler.removeCallbacks(pendingTask);
                ImageRunnable newTask = new ImageRunnable(tryScale, r, col, imgView);
                tasks[r * columns + col] = newTask;
                //显示当前地图区域
                handler.postDelayed(newTask, 80);
            }
        }
    }

    boolean isTileVisible(int row, int col) {
        // The visible span is the centre ± 0.5 / zoom of the map, scaled to tile units. With zoom
        // 2 and centre 0.5, columns 2.5 to 7.5 are in view, so columns 2 to 7 count as visible; a
        // tile that only touches an edge also counts.
        if ((centerX - 0.5 / zoom) * columns > col + 1
                || (centerX + 0.5 / zoom) * columns < col
                || (centerY - 0.5 / zoom) * rows > row + 1
                || (centerY + 0.5 / zoom) * rows < row) {
            return false;
        }
        return true;
    }

    public void clearTiles() {
        //取消所有待执行的加载任务并清空已加载的图片
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < columns; col++) {
                ImageView imgView = (ImageView) getChildAt(r * columns + col);
                //图片加载任务
                ImageRunnable pendingTask = tasks[r * columns + col];
                handler.removeCallbacks(pendingTask);
                // Resetting the tag to -1 makes the next task decode the tile again.
                int scale = (Integer) imgView.getTag();
                if (scale != -1) {
                    imgView.setImageBitmap(null);
                    imgView.setTag(-1);
                }
            }
        }
    }

    ImageRunnable[] tasks = new ImageRunnable[50];

    class ImageRunnable implements Runnable {
        int sample;
        ImageView view;
        int row, col;

        public ImageRunnable(int scale, int rowIndex, int colIndex, ImageView v) {
            sample = scale;
            view = v;
            row = rowIndex;
            col = colIndex;
        }

        @Override
        public void run() {
            //查找id
            int id = 0, index = row * columns + col;
            try {
                // The id is found by reflection on the generated R.drawable fields; if no field
                // matches, id stays 0.
                Field field = R.drawable.class.getDeclaredField(filePrefix + formatIndex(index));
                id = field.getInt(null);
            } catch (Exception ex) {
            }

            int oldSample = (Integer) view.getTag();
            if (isTileVisible(row, col)) {
                // A tile is decoded only when the wanted sample differs from the one it already
                // shows.
                if (oldSample != sample) {
                    //可视范围内按采样系数加载图片
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = sample;
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), id, op);
                        view.setImageBitmap(bm);
                    } catch (OutOfMemoryError ex) {
                    }
                    view.setTag(sample);
                }
            } else//范围外以最大采样系数加载低分辨率图片
            {
                if (oldSample != 5) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = 5;
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), id, op);
                        view.setImageBitmap(bm);
                    } catch (OutOfMemoryError ex) {
                    }
                    view.setTag(5);
                }
            }
        }
    }

    /**
     * Pads to three digits, so index 7 becomes 007 and 23 becomes 023.
     */
    static String formatIndex(int index) {
        return String.format("%03d", index);
    }
}
