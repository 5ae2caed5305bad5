// Stand-in for cn.bingoogolapple:bga-qrcode-core (QRCodeView), written for this project from its callers.
// It is NOT that library and drives no camera: the camera device's stand-in (a test) hands it decoded
// text through onDecoded(String), which reaches the delegate while the view is spotting.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {
    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopCamera() {
        spotting = false;
    }

    /** The stand-in decodes no frames itself, so the scan style changes nothing. */
    public void changeToScanBarcodeStyle() {
    }

    /** Decoded text from the camera (stand-in): while spotting, stops spotting and hands it to the delegate. */
    public void onDecoded(String text) {
        if (!spotting || delegate == null) {
            return;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(text);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
