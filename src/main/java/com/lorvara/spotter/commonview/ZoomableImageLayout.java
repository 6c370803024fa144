/*
 * Shows a large image file as a grid of tiles decoded on demand with BitmapRegionDecoder, with
 * pinch, drag and double-tap zoom. setImagePath reads the image bounds, fits a base size into the
 * view and builds one ImageView per roughly 800px tile inside a holder FrameLayout whose size and
 * margins express zoom and pan. Gesture callbacks update zoom and the relative center through
 * applyZoom, which clamps them; layoutTiles then repositions the tiles and posts a delayed
 * ImageRunnable per tile that decodes visible tiles on a worker thread. setViewSize must come
 * before setImagePath, since the fit divides by the view size.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.util.Logger;

public class ZoomableImageLayout extends FrameLayout implements GestureHandler.GestureListener
{
    String tag = "ZoomableImageLayout";
    FrameLayout tileLayout;

    /**
     * View size in pixels, set only through setViewSize.
     */
    int viewWidth, viewHeight;
    // 真实大小的基准尺寸
    int baseWidth, baseHeight;
    /**
     * Full image size in pixels from the bounds-only decode; tile rectangles are cut from these.
     */
    int imageWidth, imageHeight;
    /**
     * Scale relative to the fitted base size; 1 shows the whole image fitted, and applyZoom keeps
     * it within 1..maxZoom.
     */
    double zoom;
    double centerX;// 当前图片显示的中心点所在的位置 范围从0到1，相对坐标
    double centerY;// 当前图片显示的中心点所在的位置 范围从0到1，相对坐标
    int rows = 1;// 图片分成质点，行数
    int columns = 1;// 图片分成质点，列数
    /**
     * Recomputed per image so that the largest zoom shows the image at twice its pixel size.
     */
    double maxZoom = 4;
    /**
     * Sample size used at zoom 1, equal to the larger of rows and columns; layoutTiles divides it
     * by zoom.
     */
    int sampleSize = 5;
    String currentPath;
    /**
     * Created on the constructing thread, so posted tile work and decoded bitmaps are applied on
     * that thread's looper.
     */
    Handler handler = new Handler();
    BitmapRegionDecoder regionDecoder;// 点阵译码器
    /**
     * One pending runnable per tile, indexed row * columns + col; replacing an entry marks the
     * older load as stale.
     */
    ImageRunnable[] imageRunnables;
    GestureHandler gesture;

    public ZoomableImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        zoom = 1;
        gesture = new GestureHandler(this);
        initTouchListener();
    }
    
    void initTouchListener()
    {
        // Touches are routed to GestureHandler, which was created with this view as its
        // GestureListener.
        setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (gesture != null)
                {
                    return gesture.onTouch(event);
                }
                else
                {
                    return false;
                }
            }
        });
    }

    public void setImagePath(String path)
    {
        // For the same path the existing tiles are only laid out again. The decoder is reopened
        // only if it was recycled.
        if (path != null && path.equals(currentPath))// layout叠加,不需要重新生成
        {
            if (regionDecoder == null || regionDecoder.isRecycled())
            {
                try
                {
                    // A failed open is swallowed and leaves the decoder as it was.
                    regionDecoder = BitmapRegionDecoder.newInstance(path, true);
                }
                catch (Exception e)
                {}
            }
            // Re-layout keeps the current zoom and center and reposts a load for every tile.
            layoutTiles(tileLayout, zoom, centerX, centerY);
        }
        else
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only decode: fills outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            imageWidth = opt.outWidth;
            imageHeight = opt.outHeight;
            float widthScale = ((float)imageWidth / viewWidth);
            float heightScale = ((float)imageHeight / viewHeight);
            // The side that overflows the view more is fitted to it. Example: a 4000x2000 image in
            // a 1000x1500 view has scales 4.0 and 1.33, so baseWidth=1000, baseHeight=500 and
            // maxZoom=8.
            if (widthScale > heightScale)
            {
                baseWidth = viewWidth;
                baseHeight = baseWidth * imageHeight / imageWidth;
                maxZoom = 2.0 * imageWidth / baseWidth;
            }
            else
            {
                baseHeight = viewHeight;
                baseWidth = baseHeight * imageWidth / imageHeight;
                maxZoom = 2.0 * imageHeight / baseHeight;
            }
            int baseTileSize = 800;
            // Rounds to the nearest count of 800px tiles: 4000px gives (4000+400)/800 = 5 columns
            // and 2000px gives 3 rows; counts below 1 are raised to 1 just after.
            rows = (imageHeight + baseTileSize / 2) / baseTileSize;
            columns = (imageWidth + baseTileSize / 2) / baseTileSize;
            if (rows <= 1)
                rows = 1;
            if (columns <= 1)
                columns = 1;
            // The larger count, e.g. 5 for a 5x3 grid, so at zoom 1 each tile decodes at a fifth
            // of its size.
            sampleSize = rows > columns ? rows : columns;
            imageRunnables = new ImageRunnable[rows * columns];
            FrameLayout nLayout = new FrameLayout(getContext());
            // Zero size for now; applyZoom sets the real size and margins through layoutTiles.
            nLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            // 添加子view
            addTiles(nLayout, rows, columns);
            
            try
            {
                // The previous decoder is recycled before a new one opens; if opening fails it
                // stays recycled and tile loads skip decoding through the isRecycled check.
                if (regionDecoder != null)
                    regionDecoder.recycle();
                regionDecoder = BitmapRegionDecoder.newInstance(path, true);
            }
            catch (Exception e)
            {}
            
            Logger.debug(tag,
                "path=" + path + ", iwidth=" + imageWidth + ", iheight=" + imageHeight + ", baseWidth=" + baseWidth +
                    ", baseHeight=" + baseHeight + ", col=" + columns + ", row=" + rows + ", baseSample=" +
                    sampleSize + ", maxZoom=" + maxZoom);
            if (currentPath == null)
            {// 第一次显示
                applyZoom(nLayout, 1, 0.5, 0.5);
            }
            else
            {// 保持当前的缩放和位置
                applyZoom(nLayout, zoom, centerX, centerY);
            }
            // The new holder is built and positioned before the old one is cleared and replaced,
            // and currentPath is recorded so a repeat call takes the re-layout branch.
            clearTiles(tileLayout);
            removeView(tileLayout);
            tileLayout = nLayout;
            addView(tileLayout);
            currentPath = path;
        }
    }

    public void setViewSize(int w, int h)
    {
        viewHeight = h;
        viewWidth = w;
    }

    /**
     * Stores values as given without clamping; applyZoom clamps before calling it.
     */
    public void setCurrentPosition(double z, double rw, double rh)
    {
        zoom = z;
        centerX = rw;
        centerY = rh;
        Logger.debug(tag, "setCurPos, zoom=" + zoom + ", rw=" + centerX + ", rh=" + centerY);
    }

    // 添加子view
    void addTiles(FrameLayout layout, int row, int col)
    {
        // Children are added row by row, so the tile at row i, column j is child i * columns + j,
        // the index layoutTiles and recycleTiles use.
        for (int i = 0; i < row; i++)
        {
            for (int j = 0; j < col; j++)
            {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);// 由于误差可能会导致视图偏差
                view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                view.setTag(-1);// 用来保存sampleSize
                layout.addView(view);
            }
        }
    }

    /**
     * 设定位置定位方式：首先按照baseWidth和baseHeight设置imageview的位置，让其贴满
     * 集合，然后根据增加缩放比例 viewWidth为单个手机显示区域的宽度，这两个尺寸是相同的
     */
    void layoutTiles(FrameLayout layout, double zoom, double rw, double rh)
    {
        if (layout != null)
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // The holder is the whole image at the current zoom, e.g. baseWidth 1000 at zoom 2
            // gives width 2000.
            params.width = (int) (baseWidth * zoom);
            params.height = (int) (baseHeight * zoom);
            // Shifts the holder so relative point rw lands at the view center: with
            // baseWidth=viewWidth=1000, zoom 2 and rw 0.5, leftMargin = -(1000-500) + 0 = -500,
            // placing the holder's middle at x=500.
            params.leftMargin = -(int)(rw * zoom * baseWidth - baseWidth / 2) + (viewWidth - baseWidth) / 2;
            params.topMargin = -(int)(rh * zoom * baseHeight - baseHeight / 2) + (viewHeight - baseHeight) / 2;
            layout.setLayoutParams(params);
            // Sample shrinks as zoom grows: sampleSize 5 at zoom 2 rounds 2.5 to 3; results of 1
            // or less decode at full resolution, as BitmapFactory treats them as 1.
            int sample = (int)Math.round(sampleSize / zoom);

            // 调整参数
            int singleWidth = params.width / columns;
            int singleHeight = params.height / rows;
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < columns; j++)
                {
                    ImageView view = (ImageView) layout.getChildAt(i * columns + j);
                    FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    ivParams.height = singleHeight;
                    ivParams.width = singleWidth;
                    ivParams.leftMargin = j * singleWidth;
                    ivParams.topMargin = i * singleHeight;
                    view.setLayoutParams(ivParams);
                    ImageRunnable imageRunnable = imageRunnables[i * columns + j];
                    // Cancelling the tile's pending runnable before storing the new one means only
                    // the latest layout's load runs, and the 60ms delay lets rapid gesture updates
                    // collapse into one load.
                    handler.removeCallbacks(imageRunnable);
                    final ImageRunnable runnable = new ImageRunnable(sample, i, j, view);
                    imageRunnables[i * columns + j] = runnable;
                    handler.postDelayed(runnable, 60);
                }
            }
        }
    }

    /**
     * 判断第i行第j列的瓦片是否在当前可见区域内
     */
    boolean isTileInView(int i, int j)
    {
        // 下面单位均为tile
        double rx1 = columns * (centerX - 0.5 / zoom);
        double ry1 = rows * (centerY - 0.5 / zoom);
        double rx2 = columns * (centerX + 0.5 / zoom);
        double ry2 = rows * (centerY + 0.5 / zoom);
        // The visible window spans 1/zoom of the image around the center, in tile units: with 5
        // columns, zoom 2 and centerX 0.5 it covers 1.25..3.75, so columns 1 to 3 count as
        // visible. Fields are read when called, so a runnable sees the state at run time.
        if (rx1 > j + 1 || rx2 < j)
            return false;
        if (ry1 > i + 1 || ry2 < i)
            return false;
        return true;
    }

    Rect getTileRect(int i, int j)
    {
        // 下面单位均为tile
        int width = imageWidth / columns;
        // Tile (i, j) starts at j*width, i*height in image pixels, e.g. column 2 of a 5-column
        // 4000px image starts at x=1600.
        int height = imageHeight / rows;
        int startX = j * width;
        int startY = i * height;
        // 由于误差可能会导致视图偏差
        return new Rect(startX, startY, startX + width, startY + height);
    }

    void clearTiles(FrameLayout layout)
    {
        if (layout != null)
        {
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                ImageView view = (ImageView) layout.getChildAt(i);
                // Tag -1 marks a tile with no bitmap; any other tag is the sample size of the
                // bitmap it shows.
                if ((Integer) view.getTag() != -1)
                {
                    view.setImageBitmap(null);
                    view.setTag(-1);
                }
            }
        }
    }

    /**
     * Cancels pending loads, empties loaded tiles and recycles the decoder; a later setImagePath
     * with the same path reopens it.
     */
    public void recycleTiles()
    {
        if (tileLayout != null)
        {
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < columns; j++)
                {
                    ImageView view = (ImageView) tileLayout.getChildAt(i * columns + j);
                    ImageRunnable imageRunnable = imageRunnables[i * columns + j];
                    handler.removeCallbacks(imageRunnable);
                    if ((Integer) view.getTag() != -1)
                    {
                        view.setImageBitmap(null);
                        view.setTag(-1);
                    }
                }
            }
            if (regionDecoder != null)
                regionDecoder.recycle();
        }
    }

    @Override
    public boolean onScale(double factor)
    {
        // The factor multiplies the current zoom while the center is kept; applyZoom clamps the
        // result.
        double destZoom = zoom * factor;
        Logger.debug(tag, "detZoom=" + factor + ", curZoom=" + zoom);
        zoomTo(destZoom, centerX, centerY);
        return true;
    }

    @Override
    public boolean onScroll(double dx, double dy)
    {
        // At the fitted zoom the whole image is shown, so drags are declined.
        if (zoom <= 1)
            return false;
        // Pixel deltas become relative center deltas opposite to the finger: dragging 100px right
        // at zoom 2 with baseWidth 1000 moves centerX by -0.05.
        double drx = -dx / (zoom * baseWidth);
        double dry = -dy / (zoom * baseHeight);
        Logger.debug(tag, "move, dx=" + dx + ", dy=" + dy + ", drx=" + drx + ", dry=" + dry);
        centerX = centerX + drx;
        centerY = centerY + dry;
        zoomTo(zoom, centerX, centerY);
        return true;
    }

    @Override
    public boolean onDoubleTap(double x, double y)
    {
        // Tap offset from the fitted image's top-left corner at zoom 1.
        double dx = x - (viewWidth - baseWidth) / 2;
        double dy = y - (viewHeight - baseHeight) / 2;
        // 计算点击位置对应的相对坐标
        double destrx = (centerX * zoom * baseWidth - (baseWidth / 2 - dx)) / (baseWidth * zoom);
        double desty = (centerY * zoom * baseHeight - (baseHeight / 2 - dy)) / (baseHeight * zoom);
        Logger.debug(tag, "doubleClick, x=" + x + ", y=" + y + ", cx=" + dx + ", cy=" + dy + ", destrx=" + destrx +
            ", desty=" + desty);
        // From the fitted view this zooms to 3 around the tapped point, capped by maxZoom;
        // otherwise it returns to the fitted, centered view.
        if (zoom <= 1)
        {
            zoomTo(3.0, destrx, desty);
        }
        else
        {
            zoomTo(1.0, 0.5, 0.5);
        }
        return true;
    }

    public void zoomTo(final double zoom, final double rw, final double rh)
    {
        // Works on the current holder; before any image is set layoutTiles does nothing, though
        // the clamped zoom and center are still stored.
        applyZoom(tileLayout, zoom, rw, rh);
    }

    public void applyZoom(FrameLayout layout, double zoom, double rw, double rh)
    {
        if (zoom > maxZoom)
            zoom = maxZoom;
        if (zoom < 1)
            zoom = 1;
        // Keeps the visible window inside the image: at zoom 2 the center is held within
        // 0.25..0.75, and at zoom 1 it is pinned to 0.5.
        double wr = 1 / (2.0 * zoom);// 防止图片拖出边缘的值
        double hr = 1 / (2.0 * zoom);
        if (rw < wr)
            rw = wr;
        if (rw > 1 - wr)
            rw = 1 - wr;
        if (rh < hr)
            rh = hr;
        if (rh > 1 - hr)
            rh = 1 - hr;
        setCurrentPosition(zoom, rw, rh);
        // Reads the fields just written, so the layout and later visibility checks share the same
        // clamped state.
        layoutTiles(layout, this.zoom, centerX, centerY);
    }

    /**
     * 每一个tile绑定一个Runnable
     */
    class ImageRunnable implements Runnable
    {
        /**
         * Sample size chosen at layout time; compared with the view tag to skip a decode the tile
         * already has.
         */
        int sampleSize;
        int row;
        int col;
        ImageView imageView;

        public ImageRunnable(int sampleSize, int i, int j, ImageView view)
        {
            this.sampleSize = sampleSize;
            imageView = view;
            row = i;
            col = j;
        }

        @Override
        public void run()
        {
            // Current sample of the tile's bitmap, or -1 when empty.
            int edgeSample = (Integer) imageView.getTag();
            boolean isInView = isTileInView(row, col);
            Logger.debug(tag, "i=" + row + ", j=" + col + ", sample=" + sampleSize + ", isIn=" + isInView);
            if (isInView)
            {
                if (edgeSample != sampleSize)
                {
                    // Decoding runs on a new thread per tile, and the bitmap is handed back
                    // through the handler to be set on the view.
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                // Decoding is skipped for a recycled decoder; decode errors and
                                // out-of-memory are swallowed, leaving the tile as it was.
                                if (!regionDecoder.isRecycled())
                                {
                                    final Bitmap bitmap;
                                    BitmapFactory.Options option = new BitmapFactory.Options();
                                    option.inSampleSize = sampleSize;
                                    option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    // The rect is in full-image pixels and inSampleSize shrinks
                                    // the result, e.g. an 800px tile at sample 4 decodes to 200px.
                                    bitmap = regionDecoder.decodeRegion(getTileRect(row, col), option);
                                    handler.post(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            // Checked again here because another decode for this
                                            // tile may already have set the same sample, or a
                                            // later layout may have replaced this load.
                                            int slot = row * columns + col;
                                            if (slot < imageRunnables.length
                                                && imageRunnables[slot] == ImageRunnable.this
                                                && (Integer) imageView.getTag() != sampleSize)
                                            {
                                                imageView.setImageBitmap(bitmap);
                                                imageView.setTag(sampleSize);// 这里是咱们给他的瓦片，设置sampleSize,相当于一层保护措施
                                            }
                                        }
                                    });
                                }
                            }
                            catch (OutOfMemoryError e)
                            {}
                            catch (Exception e)
                            {}
                        }
                    }).start();
                }
            }
            else if (edgeSample != -1)
            {
                // Tiles outside the window release their bitmap and reset the tag, so memory is
                // freed as they leave the view.
                imageView.setImageResource(0);
                imageView.setTag(-1);
            }
        }
    }
}
