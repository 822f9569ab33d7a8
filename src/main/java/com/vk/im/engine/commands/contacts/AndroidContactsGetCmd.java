/*
 * Builds a map from contact id to AndroidContact, either by copying the stored contacts or by
 * scanning the phone rows of the contacts provider. On the provider path, rows are grouped per
 * contact id into two parallel sparse arrays, one holding the name and one an insertion-ordered
 * set of phones. The cursor is closed by try-with-resources before the two arrays are joined into
 * the result.
 */
package com.vk.im.engine.commands.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;
import com.vk.im.engine.models.contacts.AndroidContact;
import com.vk.im.engine.models.contacts.AndroidContactsSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's contacts with their phones, by contact id: as the device's contacts provider holds
 * them now (SYSTEM; null without the permission to read them) or as the last sync stored them (CACHE).
 */
public final class AndroidContactsGetCmd extends BaseImEngineCmd<SparseArray<AndroidContact>> {

    private final AndroidContactsSource source;

    public AndroidContactsGetCmd(AndroidContactsSource source) {
        this.source = source;
    }

    @Nullable
    @Override
    public SparseArray<AndroidContact> onExecute(ImEnvironment env) {
        SparseArray<AndroidContact> result = new SparseArray<>();
        // CACHE reads storage and needs no permission; two stored contacts with one id leave only
        // the later in the map, since put replaces.
        if (source == AndroidContactsSource.CACHE) {
            for (AndroidContact contact : env.getStorageManager().getAndroidContactsStorage().getAll()) {
                result.put(contact.getId(), contact);
            }
            return result;
        }
        Context context = env.getConfig().getAppContext();
        // Checked before the query, so without the permission the provider is never asked and the
        // caller gets null, which it must tell apart from an empty map (no contacts with phones).
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String[] columns = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        SparseArray<String> names = new SparseArray<>();
        SparseArray<Set<String>> phones = new SparseArray<>();
        // The provider gives one row per phone number, so a contact with three numbers spans three
        // rows; the indexes 0, 1, 2 below follow the order of columns.
        try (Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, columns, null, null, null)) {
            if (c == null) return null;
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String phone = c.getString(2);
                // Blank numbers are skipped before the contact is registered, so a contact whose
                // every number is blank never enters names and is left out.
                if (phone == null || phone.trim().isEmpty()) continue;
                // names doubles as the seen-set: the first row of an id fixes its name and creates
                // its phone set; a null name is stored as empty so this check still sees it next
                // time.
                if (names.get(id) == null) {
                    names.put(id, c.getString(1) == null ? "" : c.getString(1));
                    phones.put(id, new LinkedHashSet<>());
                }
                // Trimmed numbers go into a LinkedHashSet, so " 123" and "123" on two rows of one
                // contact count once, in first-seen order.
                phones.get(id).add(phone.trim());
            }
        }
        // Both arrays are filled together, so every key of names has a phone set here.
        for (int i = 0; i < names.size(); i++) {
            int id = names.keyAt(i);
            result.put(id, new AndroidContact(names.valueAt(i), phones.get(id), id));
        }
        return result;
    }

    @Override
    public String toString() {
        return "AndroidContactsGetCmd(source=" + source + ")";
    }
}
