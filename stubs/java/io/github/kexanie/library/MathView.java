// Stand-in for MathView (io.github.kexanie): the app only uses it as a WebView and loads its own MathJax page into it.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
