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

    /** The lists' adapter base. */
    public abstract static class d<VH extends ViewHolder> extends Adapter<VH> {
    }

    /** A holder over a ready view. */
    public static class r extends ViewHolder {
        public r(android.view.View itemView) {
            super(itemView);
        }
    }

    /** A holder whose row can be switched off for clicks. */
    public interface g {
        boolean isEnabled();
    }
}
