/*
 * Lets the user draw rectangles, ovals and arrows over a background picture scaled to the screen.
 * The picture is copied into a mutable bitmap shown by the ImageView. Every drag repaints that
 * bitmap from scratch: background first, then each committed entry in shapes, then the shape being
 * dragged. Lifting the finger commits the drag as a Shapes entry that carries the colour, width
 * and kind chosen at that moment, so later button presses never change shapes already drawn.
 */
package com.calnorio.pen.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnorio.pen.R;
import com.calnorio.pen.utils.BitmapUtil;
import com.calnorio.pen.utils.ScreenUtil;

import java.util.ArrayList;

public class MainActivity extends Activity  {
    private Paint paint;
    private Bitmap srcPic;
    private Bitmap copyPic;
    private Matrix matrix;
    private Canvas canvas;
    private ImageView iv;
    private ArrayList<Shapes> shapes = new ArrayList<Shapes>();

    private int color = Color.BLACK;
    /**
     * Stroke width for new shapes. It starts at 0 until small(), zhong() or big() sets 1, 5 or 10,
     * and drawArrow() also picks the arrowhead size from it.
     */
    private int width = 0;//1代表细、5代表中、10代表粗
    /**
     * Shape kind for new drags: 0 oval, 1 rectangle, 2 arrow. The default of 0 means ovals until
     * another button is pressed.
     */
    private int circle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        iv=findViewById(R.id.iv);

        //获取手机屏幕大小
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        drawPic();
    }

    private void drawPic() {
        //1.把bitmap加载成内存
        srcPic = BitmapFactory.decodeResource(getResources(),R.mipmap.bg);
        // The decoded resource is rescaled to the screen size, and the copy bitmap and the
        // ImageView layout both take their size from this result.
        srcPic = BitmapUtil.Companion.zoomImg(srcPic, ScreenUtil.getScreenWidth(this),ScreenUtil.getScreenHeight(this));
        //2.根据原图，复制一张图
        copyPic = Bitmap.createBitmap(srcPic.getWidth(), srcPic.getHeight(), srcPic.getConfig());
        //3.让ImageView的大小与图片一致
        iv.setLayoutParams(new LinearLayout.LayoutParams(srcPic.getWidth(), srcPic.getHeight()));
        //4.创建一个画布
        canvas = new Canvas(copyPic);
        //5.创建一个画笔
        paint = new Paint();
        //6.打开抗锯齿
        paint.setAntiAlias(true);
        //7.画原图
        drawBackground();
        //8.把复制图放进ImageView去
        iv.setImageBitmap(copyPic);
        //使用Touch事件来监听
        iv.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float endX;
            private float endY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();//记录开始向x(横)坐标值
                        startY = event.getY();//记录开始向y(竖)坐标值
                        // Setting the end to the start means a tap with no movement still commits
                        // a zero-size shape on ACTION_UP.
                        endX = startX;
                        endY = startY;
                        // Repaints the committed shapes so each gesture starts from a clean canvas
                        // with the paint mode back at SRC.
                        redrawShapes();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endX = event.getX();
                        endY = event.getY();
                        // CLEAR wipes the whole bitmap. redrawShapes() then switches the mode back to
                        // SRC before repainting. Without that reset, every later draw would also
                        // clear pixels.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(paint);
                        redrawShapes();
                        paint.setStrokeWidth(width);
                        paint.setColor(color);
                        if (circle == 1) {
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawRect(startX, startY, endX, endY, paint);
                        } else if (circle == 0) {
                            paint.setStyle(Paint.Style.STROKE);
                            // The four-float drawOval overload needs API 21, so on older devices
                            // ovals are neither previewed nor replayed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawOval(startX, startY, endX, endY, paint);
                            }
                        } else if (circle == 2) {
                            paint.setStyle(Paint.Style.FILL);
                            drawArrow(startX, startY, endX, endY, width, paint);
                        }
                        iv.setImageBitmap(copyPic);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only the last coordinates seen on ACTION_MOVE are stored; the preview
                        // pixels are not kept, and redrawShapes() recreates them from this entry.
                        shapes.add(new Shapes(startX, startY, endX, endY, width, color, circle));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void redrawShapes() {
        // SRC replaces destination pixels, which undoes the CLEAR mode left by ACTION_MOVE before
        // anything is redrawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));//清除上次的痕迹
        drawBackground();
        // Each entry carries its own colour, width and kind, so the paint is reset for every shape
        // instead of reusing the current settings.
        for(Shapes shapes:shapes){
            paint.setColor(shapes.color);
            paint.setStrokeWidth(shapes.width);
            if(shapes.circle==1){
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(shapes.startX, shapes.startY,shapes.endX , shapes.endY, paint);
            }
            else if(shapes.circle==0){
                paint.setStyle(Paint.Style.STROKE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawOval(shapes.startX, shapes.startY,shapes.endX , shapes.endY, paint);
                }
            }
            else if(shapes.circle==2){
                paint.setStyle(Paint.Style.FILL);
                drawArrow(shapes.startX, shapes.startY,shapes.endX , shapes.endY, shapes.width, paint);
            }
        }
        iv.setImageBitmap(copyPic);
    }

    private void drawBackground() {
        paint.setColor(Color.BLACK);
        // An identity matrix draws srcPic unscaled at the top-left, covering all of copyPic since
        // both have the same size.
        matrix=new Matrix();
        canvas.drawBitmap(srcPic, matrix, paint);
    }

    private static final int SD_CODE = 3020;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_CODE = 3022;
    private static final int CAMERA_WITH_DATA = 3023;

    public static final String filePath = Environment.getExternalStorageDirectory()
            + "/PictureTest/";

    public void red(View v) {
        color = Color.RED;
    }

    public void green(View v) {
        color = Color.GREEN;
    }

    public void blue(View v) {
        color = Color.BLUE;
    }

    public void small(View v) {
        width = 1;
    }

    public void zhong(View v) {
        width = 5;
    }

    public void big(View v) {
        width = 10;
    }

    public void circle(View v) {
        circle = 0;
    }

    public void fang(View v) {
        circle = 1;
    }

    public void arrow(View v) {
        circle = 2;
    }

    /**
     * Removes the newest shape; on an empty list it does nothing and skips the repaint.
     */
    public void one(View v) {
        int size = shapes.size();
        if (size > 0) {
            shapes.remove(size - 1);
            redrawShapes();
        }
    }

    public void all(View v) {
        shapes.clear();
        redrawShapes();
    }


    /**
     * Builds one filled polygon: a shaft that tapers from a point at the start out to the head's
     * base, then a head twice as wide ending at (ex, ey). For example, (0,0) to (100,0) with width
     * 0 gives A=20, B=5 and base midpoint (80,0), so the path runs (0,0), (80,-5), (80,-10),
     * (100,0), (80,10), (80,5) and then closes.
     */
    private void drawArrow(float sx, float sy, float ex, float ey, int width, Paint mpaint) {
        int A = 20;//箭头顶点到箭头底部中点的距离
        int B = 5;//箭头两侧到中线的距离
        // Only widths 0, 5 and 10 are listed. Width 1 from small() falls to default and keeps
        // A=20, B=5, the same head as width 0.
        switch (width) {
            case 0:
                A = 20;
                B = 5;
                break;
            case 5:
                A = 30;
                B = 8;
                break;
            case 10:
                A = 40;
                B = 11;
                break;
            default:
                break;
        }
        float K = ex - sx;
        float L = ey - sy;
        double H = Math.sqrt(K * K + L * L);
        //箭头底部的中点
        float x = (float) (ex - K * A / H);
        float y = (float) (ey - A * L / H);

        //起点到箭头底部中点的向量
        float K1 = x - sx;
        float L1 = y - sy;
        double H1 = Math.sqrt(K1 * K1 + L1 * L1);

        Path path = new Path();
        // (L1, -K1)/H1 is the unit perpendicular to the shaft. Offsets of B and 2B along it give
        // the shaft edges and the head corners on each side.
        float X1 = (float) (x + B * L1 / H1);
        float Y1 = (float) (y - B * K1 / H1);
        float X2 = (float) (x + 2 * B * L1 / H1);
        float Y2 = (float) (y - 2 * B * K1 / H1);
        float X3 = (float) (x - 2 * B * L1 / H1);
        float Y3 = (float) (y + 2 * B * K1 / H1);
        float X4 = (float) (x - B * L1 / H1);
        float Y4 = (float) (y + B * K1 / H1);
        path.moveTo(sx, sy);
        path.lineTo(X1, Y1);
        path.lineTo(X2, Y2);
        path.lineTo(ex, ey);
        path.lineTo(X3, Y3);
        path.lineTo(X4, Y4);
        path.close();
        canvas.drawPath(path, mpaint);
    }

    /**
     * 从相册取图片
     */
    private void getPictureFromPhoto () {
        Intent openPhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openPhotoIntent, PHOTO_PICKED_WITH_DATA);
    }

    }
