/*
 * Describes one menu action: a type code, an icon, a title given either as a string resource or as
 * literal text, and a color resource. Constructors fill the parts they do not receive with -1 or
 * null. Instances move through the Serializer stream format: serializeTo writes the five fields in
 * a fixed order, and the private constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.vk.music.fragment.menu;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.vk.core.serialize.Serializer;

public class Action extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<Action> CREATOR = new Serializer.Creator<Action>() {
        @Override
        public Action createFromSerializer(@NonNull Serializer s) {
            return new Action(s);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    public final int type;
    @DrawableRes
    public final int iconRes;
    @StringRes
    public final int titleRes;
    public final String title;
    @ColorRes
    public int colorRes;

    public Action(int type, @DrawableRes int iconRes) {
        // Without a title resource, -1 marks titleRes as absent.
        this(type, iconRes, -1);
    }

    public Action(int type, @DrawableRes int iconRes, @StringRes int titleRes) {
        // default icon color resource
        this(type, iconRes, titleRes, 2131099989);
    }

    public Action(int type, @DrawableRes int iconRes, @StringRes int titleRes, @ColorRes int colorRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        // A title given as a resource leaves the literal title null.
        this.title = null;
        this.colorRes = colorRes;
    }

    /**
     * Literal-text title; the trailing boolean only selects this overload and sets nothing.
     */
    public Action(int type, @DrawableRes int iconRes, String title, @ColorRes int colorRes, boolean doNothing) {
        this.type = type;
        this.iconRes = iconRes;
        // -1 signals that no string resource applies, so title must be used instead.
        this.titleRes = -1;
        this.title = title;
        this.colorRes = colorRes;
    }

    public Action(int type, String title) {
        // No icon and no color resource: both become -1.
        this(type, -1, title, -1, true);
    }

    /**
     * The read order must match serializeTo exactly: type, iconRes, titleRes, title, colorRes; any
     * reordering would shift every later field.
     */
    private Action(Serializer s) {
        this.type = s.readInt();
        this.iconRes = s.readInt();
        this.titleRes = s.readInt();
        this.title = s.readString();
        this.colorRes = s.readInt();
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(type);
        s.writeInt(iconRes);
        s.writeInt(titleRes);
        s.writeString(title);
        s.writeInt(colorRes);
    }
}
