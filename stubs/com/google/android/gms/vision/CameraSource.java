// Stand-in for Google Play services' CameraSource. The camera is a device this host lacks: while
// started, it reads its frames from the picture file that the system property prer.camera.image
// names, and hands them to its detector on a thread of its own.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    public static final String IMAGE_PROPERTY = "prer.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Detector<?> detector;
    private volatile boolean running = false;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * This stub ignores the size, while the public builder uses it to choose the camera
         * preview size.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }

    /**
     * This stub draws nothing on surfaceHolder, unlike the public class, which shows the camera
     * preview there.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            throw new IOException("no camera: set " + IMAGE_PROPERTY);
        }
        final File image = new File(path);
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        BufferedImage frame = ImageIO.read(image);
                        if (frame != null && running) {
                            detector.receiveFrame(frame);
                        }
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (IOException | InterruptedException e) {
                        running = false;
                    }
                }
            }
        }, "CameraSource").start();
        return this;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
    }
}
