// Stand-in (see README "Stand-ins"): the materialprogressbar library (me.zhanghai.android.materialprogressbar)
// is served by no registry here; this is the platform's indeterminate ProgressBar under its name.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
