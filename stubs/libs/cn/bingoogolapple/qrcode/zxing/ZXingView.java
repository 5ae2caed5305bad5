// Stand-in for cn.bingoogolapple:bga-qrcode-zxing (ZXingView), written for this project from its callers.
// It is NOT that library: the QRCodeView stand-in under the name the layout uses.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
