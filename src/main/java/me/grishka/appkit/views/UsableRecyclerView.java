package me.grishka.appkit.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The lists' RecyclerView (the appkit library, which no registry serves): rows whose holders
 * are {@link g} take clicks only while they report themselves enabled.
 */
public class UsableRecyclerView extends RecyclerView {

    public UsableRecyclerView(Context context) {
        super(context);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A holder whose row can be switched off for clicks. */
    public interface g {
        boolean isEnabled();
    }
}
