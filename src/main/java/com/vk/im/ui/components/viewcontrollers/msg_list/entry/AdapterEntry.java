/*
 * Holds one row of the message list: a view type code plus the message, forwarded message, text,
 * attachments, direction, nesting level and the ids of the messages the row covers. The code's
 * range sorts the row into one of three kinds: header (below 0x10), body (0x10 to 0x2F) or
 * trailing (0x30 and up). equals and hashCode use every field, so two rows built from the same
 * data count as equal. getMsgId returns -1 for header rows and otherwise reads the id from
 * valueMsg.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.util.List;

public class AdapterEntry {

    /**
     * Row kind code; the range checks below split it into header, body or trailing, and codes 1, 2
     * and 3 have checks of their own.
     */
    public int viewType;

    public long scopeDate;

    @Nullable
    public Msg valueMsg;

    @Nullable
    public NestedMsg valueFwdMsg;

    @Nullable
    public CharSequence valueBody;

    @Nullable
    public Attach valueAttach;

    @Nullable
    public List<Attach> valueAttachList;

    public Direction valueDirection;

    public int valueNestedLevel;

    @NonNull
    public IntArrayList msgIdsBunch = new IntArrayList();

    public int getMsgId() {
        // Header rows return -1 without touching valueMsg; any other row needs a non-null
        // valueMsg, or this throws NullPointerException.
        return isNotHeaderType() ? valueMsg.getId() : -1;
    }

    public boolean isNotHeaderType() {
        return !isHeaderType();
    }

    public boolean isHeaderType() {
        // Codes 0 to 15 are headers, which makes the codes 1, 2 and 3 tested below header kinds;
        // negative codes count as headers too.
        return this.viewType < 0x10;
    }

    public boolean isFirstViewType() {
        return this.viewType == 1;
    }

    public boolean isSecondViewType() {
        return this.viewType == 2;
    }

    public boolean isThirdViewType() {
        return this.viewType == 3;
    }

    public boolean hasNestedLevel() {
        return this.valueNestedLevel > 0;
    }

    public boolean isBodyType() {
        // Example: 0x20 (32) is body and 0x30 (48) is the first trailing code, so header, body and
        // trailing together cover every int without overlap.
        return this.viewType >= 0x10 && this.viewType < 0x30;
    }

    public boolean isTrailingType() {
        return this.viewType >= 0x30;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdapterEntry)) {
            return false;
        }

        final AdapterEntry that = (AdapterEntry) o;

        if (this.viewType != that.viewType) {
            return false;
        }
        if (this.scopeDate != that.scopeDate) {
            return false;
        }
        if (this.valueNestedLevel != that.valueNestedLevel) {
            return false;
        }
        // Null-aware comparison: two nulls match, while a null against a value does not.
        if (this.valueMsg != null ? !this.valueMsg.equals(that.valueMsg) : that.valueMsg != null) {
            return false;
        }
        if (this.valueFwdMsg != null ? !this.valueFwdMsg.equals(that.valueFwdMsg) : that.valueFwdMsg != null) {
            return false;
        }
        if (this.valueBody != null ? !this.valueBody.equals(that.valueBody) : that.valueBody != null) {
            return false;
        }
        if (this.valueAttach != null ? !this.valueAttach.equals(that.valueAttach) : that.valueAttach != null) {
            return false;
        }
        if (this.valueAttachList != null ? !this.valueAttachList.equals(that.valueAttachList) : that.valueAttachList != null) {
            return false;
        }
        // Direction values are compared by reference here, while hashCode uses their hashCode.
        if (this.valueDirection != null ? !(this.valueDirection == that.valueDirection) : that.valueDirection != null) {
            return false;
        }
        // msgIdsBunch is compared by its content, as hashCode uses it: a list built again from the
        // same history has equal rows, so the diff tells only the rows that changed.
        return this.msgIdsBunch.equals(that.msgIdsBunch);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal rows get equal hashes; each step multiplies by
        // 31 and adds the next field's hash, with 0 for null.
        int result = this.viewType;
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves; e.g. 1L << 32
        // gives 1.
        result = 31 * result + (int) (this.scopeDate ^ this.scopeDate >>> 32);
        result = 31 * result + (this.valueMsg != null ? this.valueMsg.hashCode() : 0);
        result = 31 * result + (this.valueFwdMsg != null ? this.valueFwdMsg.hashCode() : 0);
        result = 31 * result + (this.valueBody != null ? this.valueBody.hashCode() : 0);
        result = 31 * result + (this.valueAttach != null ? this.valueAttach.hashCode() : 0);
        result = 31 * result + (this.valueAttachList != null ? this.valueAttachList.hashCode() : 0);
        result = 31 * result + (this.valueDirection != null ? this.valueDirection.hashCode() : 0);
        result = 31 * result + (this.valueNestedLevel);
        result = 31 * result + (this.msgIdsBunch.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AdapterEntry{");
        sb.append("viewType=").append(viewType);
        sb.append(", scopeDate=").append(scopeDate);
        sb.append(", valueMsg=").append(valueMsg);
        sb.append(", valueFwdMsg=").append(valueFwdMsg);
        // The cast selects the append(Object) overload instead of append(CharSequence).
        sb.append(", valueBody=").append((Object) valueBody);
        sb.append(", valueAttach=").append(valueAttach);
        sb.append(", valueAttachList=").append(valueAttachList);
        sb.append(", valueDirection=").append(valueDirection);
        sb.append(", valueNestedLevel=").append(valueNestedLevel);
        sb.append(", msgIdsBunch=").append(msgIdsBunch);
        sb.append('}');
        return sb.toString();
    }
}
