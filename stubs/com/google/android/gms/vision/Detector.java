// Stand-in for Google Play services' vision Detector, which no registry here serves: it hands what
// detect finds in each frame to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

public abstract class Detector<T> {

    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    public abstract SparseArray<T> detect(BufferedImage frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Called by CameraSource on its own thread for each frame.
     */
    public void receiveFrame(BufferedImage frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }
}
