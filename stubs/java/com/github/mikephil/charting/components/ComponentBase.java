// Stand-in for MPAndroidChart 3.1.0 ComponentBase (JitPack-only library); also serves as the chart's description and legend, which are not drawn.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
