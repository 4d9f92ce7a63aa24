/*
 * An image view whose picture the user drags with one finger and, while zoomEnabled is true,
 * scales and turns with two, all by editing imageMatrix. An optional mask bitmap, drawn on top
 * with DST_IN, keeps only the image pixels under its opaque areas. Each gesture copies imageMatrix
 * into savedMatrix, and each move rebuilds imageMatrix from that copy plus the change since then,
 * so changes do not pile up from one event to the next. matrixToString and setMatrixFromString
 * save the matrix as text and restore it.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RDSImageView extends AppCompatImageView {

    private final Paint maskPaint;
    Context context;
    public boolean zoomEnabled;
    /**
     * With zoom off, translateX and translateY hold the absolute image offset, and they only take
     * values strictly between minus twice boundary and 0. The free drag overwrites them with its
     * last offset from the down point.
     */
    int translateX, translateY, pointerX, pointerY, touchOffsetX, touchOffsetY, viewHeight, viewWidth, boundary;
    /**
     * 0 after one pinch finger lifts, 1 for a one-finger drag, 2 for a pinch.
     */
    int touchMode;
    /**
     * The angle and finger spacing recorded when a pinch begins, plus the latest angle.
     */
    float startAngle, pinchSpacing, rotationAngle;
    float[] pointCoords;
    public Matrix imageMatrix;
    public Matrix savedMatrix;
    /**
     * The mask drawn over the image in onDraw, not the image that the matrix moves.
     */
    Bitmap bitmap;
    PointF midPoint;
    Point downPoint;

    /**
     * Both constructors set the same starting state: identity matrices, touchMode 0, and the
     * MATRIX scale type so the view draws through imageMatrix.
     */
    public RDSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomEnabled = true;
        startAngle = 0;
        pointCoords = null;
        bitmap = null;
        imageMatrix = new Matrix();
        midPoint = new PointF();
        touchMode = 0;
        rotationAngle = 0;
        pinchSpacing = 1;
        downPoint = new Point();
        savedMatrix = new Matrix();
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
        // Keeps only the parts of the image covered by the mask bitmap
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A hardware layer gives the view its own offscreen buffer, so DST_IN masks only this
        // view's pixels and not whatever lies behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.context = context;
    }

    /**
     * The code-created counterpart of the XML constructor, with identical setup.
     */
    public RDSImageView(Context context) {
        super(context);
        zoomEnabled = true;
        startAngle = 0;
        pointCoords = null;
        bitmap = null;
        imageMatrix = new Matrix();
        midPoint = new PointF();
        touchMode = 0;
        rotationAngle = 0;
        pinchSpacing = 1;
        downPoint = new Point();
        savedMatrix = new Matrix();
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.context = context;
    }

    private float calcAngle(MotionEvent motionEvent) {
        // The angle in degrees, from -180 to 180, of the line from the second pointer to the
        // first. A pinch turns the image by however much this angle changes.
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        // Example: pointers at (100, 200) and (300, 400) give (200, 300).
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2, (motionEvent.getY(0) + motionEvent.getY(1)) / 2);
    }

    private float calcSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        // Euclidean distance: pointers 30 px apart horizontally and 40 px vertically give 50.
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Stores the result of createBitmap over the whole source, so the argument must not be
        // null. getBitmap returns what is stored here.
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    // Parses the "&"-separated matrix values written by matrixToString()
    public void setMatrixFromString(String string) {
        // An empty string leaves the matrix unchanged. setValues reads the first nine entries, so
        // the text must hold at least nine parts. Extra parts are ignored, and a part that fails
        // to parse stays 0.
        if (!string.equals("")) {
            try {
                String[] parts = string.split("&");
                float[] values = new float[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    try {
                        values[i] = Float.parseFloat(parts[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                imageMatrix.setValues(values);
                setImageMatrix(imageMatrix);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public String matrixToString() {
        // Writes the nine values in Matrix order, each followed by &. The identity matrix gives
        // 1.0&0.0&0.0&0.0&1.0&0.0&0.0&0.0&1.0&, and split drops the empty piece after the last &
        // when the text is read back.
        float[] values = new float[9];
        imageMatrix.getValues(values);
        String result = "";
        for (float value : values) {
            try {
                result = result + String.valueOf(value) + "&";
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void reset() {
        // Both matrices are replaced by new identity matrices, so callers still holding the old
        // public matrix objects no longer affect the view.
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        setImageMatrix(imageMatrix);
    }

    protected void onDraw(Canvas canvas) {
        // super draws the image through imageMatrix. The mask then goes at the view's top left and
        // ignores the matrix, so it stays fixed while the image moves beneath it.
        super.onDraw(canvas);
        if (bitmap != null) {
            try {
                canvas.drawBitmap(bitmap, 0f, 0f, maskPaint);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Compared with pointerX and pointerY in the bounded drag.
        viewWidth = w;
        viewHeight = h;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // ACTION_MASK strips the pointer index.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot that every later move of this gesture starts from.
                savedMatrix.set(imageMatrix);
                touchMode = 1;
                if (!zoomEnabled) {
                    try {
                        // The offset is translateX minus the raw x, so adding a later raw x gives
                        // the new absolute offset. Example: translateX -30 and raw x 200 give
                        // -230. The break skips downPoint, which only the free drag uses.
                        touchOffsetX = (int) (translateX - motionEvent.getRawX());
                        touchOffsetY = (int) (translateY - motionEvent.getRawY());
                        break;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // The origin of the free drag, in view coordinates.
                downPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Mode 1 goes straight to the drag code below. So do mode 0 and any mode-2 event
                // that is not a two-finger zoom.
                if (touchMode != 1) {
                    try {
                        // Pinch: scale around the midpoint, rotate around the view centre
                        if (touchMode == 2 && motionEvent.getPointerCount() == 2 && zoomEnabled) {
                            try {
                                float spacing = calcSpacing(motionEvent);
                                // Fingers 10 px apart or closer skip the move, the same threshold
                                // used when the pinch starts.
                                if (spacing > 10.0f) {
                                    try {
                                        imageMatrix.set(savedMatrix);
                                        // The factor is relative to the spacing when the pinch
                                        // began and is applied to the snapshot. Example: 200 px at
                                        // the start and 300 px now give 1.5 about the starting
                                        // midpoint.
                                        float scale = spacing / pinchSpacing;
                                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (StackOverflowError e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Without the reset to savedMatrix the rotation below would
                                    // pile onto the last one, so the image stays as it is.
                                    break;
                                }
                                // Only whether pointCoords is set is checked here; it is filled
                                // when the pinch starts.
                                if (pointCoords != null) {
                                    try {
                                        rotationAngle = calcAngle(motionEvent);
                                        // Turns by the change since the pinch began, about the
                                        // view's centre rather than the fingers' midpoint. A start
                                        // of 170 degrees and a current -170 give -340, which is
                                        // the same as turning 20. The break keeps the drag code
                                        // from running.
                                        imageMatrix.postRotate(rotationAngle - startAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                                        break;
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (StackOverflowError e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // The drag starts here. Resetting to the snapshot means each move applies the full
                // distance from the gesture start exactly once.
                imageMatrix.set(savedMatrix);
                if (!zoomEnabled) {
                    // Drag limited to a bounded range when zooming is disabled
                    try {
                        // Reaching viewWidth resets the offset to 0. Otherwise the new offset is
                        // used only if it lies strictly between minus twice boundary and 0.
                        // Example: with boundary 50 and touchOffsetX -230, raw x 180 gives -50,
                        // which is accepted, while raw x 260 gives 30, so translateX stays as it
                        // was.
                        if (pointerX == viewWidth) {
                            translateX = 0;
                        } else if (touchOffsetX + motionEvent.getRawX() < 0f && touchOffsetX + motionEvent.getRawX() > -(boundary * 2)) {
                            translateX = (int) (touchOffsetX + motionEvent.getRawX());
                        }
                        if (pointerY == viewHeight) {
                            translateY = 0;
                        } else if (touchOffsetY + motionEvent.getRawY() < 0f && touchOffsetY + motionEvent.getRawY() > -(boundary * 2)) {
                            translateY = (int) (touchOffsetY + motionEvent.getRawY());
                        }
                        // setTranslate replaces the whole matrix, so any scale or turn in the
                        // snapshot is dropped here.
                        imageMatrix.setTranslate(translateX, translateY);
                        break;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // Free drag: the offset from the down point is added to the snapshot. Down at
                // (100, 200) and now at (130, 180) shifts the image by (30, -20). getX and getY
                // read the first pointer.
                translateX = (int) (motionEvent.getX() - downPoint.x);
                translateY = (int) (motionEvent.getY() - downPoint.y);
                imageMatrix.postTranslate(translateX, translateY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (zoomEnabled) {
                    try {
                        // A second finger starts a pinch only when zoom is on and the fingers are
                        // more than 10 px apart. Otherwise touchMode and the snapshot stay as they
                        // were, and any drag continues.
                        pinchSpacing = calcSpacing(motionEvent);
                        if (pinchSpacing > 10.0f) {
                            try {
                                // A fresh snapshot, midpoint and start angle make the pinch
                                // measure everything from this moment. The midpoint stays fixed
                                // for the rest of the pinch.
                                savedMatrix.set(imageMatrix);
                                computeMidPoint(midPoint, motionEvent);
                                touchMode = 2;
                                pointCoords = new float[4];
                                pointCoords[0] = motionEvent.getX(0);
                                pointCoords[1] = motionEvent.getX(1);
                                pointCoords[2] = motionEvent.getY(0);
                                pointCoords[3] = motionEvent.getY(1);
                                startAngle = calcAngle(motionEvent);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Mode 0 is neither 1 nor 2, so later moves with the remaining finger go through
                // the drag path. It drags on from the matrix as it now stands, zoom and turn
                // included, measured from where that finger is now.
                savedMatrix.set(imageMatrix);
                // The lifted pointer's index picks the other of the first two pointers: lifting
                // index 1 leaves index 0.
                int remaining = motionEvent.getActionIndex() == 0 ? 1 : 0;
                downPoint.set((int) motionEvent.getX(remaining), (int) motionEvent.getY(remaining));
                touchMode = 0;
                break;
        }
        // The matrix is applied after every event, even when nothing changed. Returning true
        // claims the whole gesture, so the view keeps receiving its move and up events.
        setImageMatrix(imageMatrix);
        return true;
    }
}
