package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Replacement for QRCodeReaderView 1.x (not served here), with the camera stood in for by an
 * image file: the system property "qrcodereaderview.frame" names the PNG/JPEG the camera sees.
 * getCameraManager().startPreview() reads that frame, shows it, decodes it with zxing and tells
 * the listener on the main looper: onQRCodeRead with the text, QRCodeNotFoundOnCamImage when the
 * frame holds no code, cameraNotFound when there is no frame. stopPreview() drops an answer not
 * yet given.
 */
public class QRCodeReaderView extends View {
    private static final String FRAME_PROPERTY = "qrcodereaderview.frame";

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraManager mCameraManager = new CameraManager();
    private OnQRCodeReadListener mListener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    private static Bitmap read(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    public class CameraManager {

        /**
         * Each call gives the listener one answer, whereas the real view decodes every camera
         * preview frame and calls the listener again for each one, whether or not a code is found.
         */
        public void startPreview() {
            mHandler.removeCallbacksAndMessages(null);
            String path = System.getProperty(FRAME_PROPERTY);
            final Bitmap frame = path == null || !new File(path).isFile() ? null : read(path);
            if (frame == null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.cameraNotFound();
                    }
                });
                return;
            }
            setBackground(new BitmapDrawable(getResources(), frame));
            final Result result = decode(frame);
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        mListener.QRCodeNotFoundOnCamImage();
                        return;
                    }
                    ResultPoint[] found = result.getResultPoints();
                    PointF[] points = new PointF[found == null ? 0 : found.length];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = new PointF(found[i].getX(), found[i].getY());
                    }
                    mListener.onQRCodeRead(result.getText(), points);
                }
            });
        }

        public void stopPreview() {
            mHandler.removeCallbacksAndMessages(null);
        }

        private void deliver(Runnable answer) {
            if (mListener != null) {
                mHandler.post(answer);
            }
        }

        private Result decode(Bitmap frame) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            } catch (ReaderException e) {
                return null;
            }
        }
    }
}
