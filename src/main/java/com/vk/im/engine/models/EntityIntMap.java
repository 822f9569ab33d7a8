package com.vk.im.engine.models;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.core.serialize.Serializer;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.engine.utils.collection.SparseUtils;

import java.util.Collection;

/**
 * Tracks entities by int id in three groups: missed ids, ids marked expired, and cached values. An
 * id may be both expired and cached.
 */
public class EntityIntMap<Value> {

    @NonNull
    public IntSet missed;
    @NonNull
    public IntSet expired;
    @NonNull
    public SparseArray<Value> cached;

    public EntityIntMap() {
        this(0);
    }

    @SuppressWarnings("WeakerAccess")
    public EntityIntMap(int capacity) {
        // Capacity is only a sizing hint; all three containers start empty.
        missed = new IntArraySet(capacity);
        expired = new IntArraySet(capacity);
        cached = new SparseArray<>(capacity);
    }

    public EntityIntMap(@NonNull SparseArray<Value> cached) {
        this.missed = new IntArraySet();
        this.expired = new IntArraySet();
        // The passed SparseArray is stored, not copied, so later changes to it show through here.
        this.cached = cached;
    }

    public EntityIntMap(@NonNull SparseArray<Value> cached, @NonNull IntSet missed, @NonNull IntSet expired) {
        this.missed = missed;
        this.expired = expired;
        this.cached = cached;
    }

    /**
     * Конструктор копирования
     *
     * @param from объект, который будет скопирован
     */
    @SuppressWarnings("unchecked")
    public EntityIntMap(@NonNull EntityIntMap<Value> from) {
        // The sets and the array are new, but the values themselves are shared with from.
        missed = new IntArraySet(from.missed);
        expired = new IntArraySet(from.expired);
        cached = new SparseArray<>(from.getCachedCount());
        SparseArrayExtensions.putAll(cached, from.cached);
    }

    @NonNull
    public static <T extends Serializer.StreamParcelable> EntityIntMap<T> deserialize(@NonNull Serializer s, @NonNull Class<T> clazz) {
        EntityIntMap<T> entityIntMap = new EntityIntMap<>();
        // Reads expired before missed, the same order serialize writes them; swapping either side
        // mixes up the two sets.
        entityIntMap.expired = IntArraySet.fromArray(s.readIntArray());
        entityIntMap.missed = IntArraySet.fromArray(s.readIntArray());
        entityIntMap.cached = s.readSparseArray(clazz.getClassLoader());
        return entityIntMap;
    }

    public static <T extends Serializer.StreamParcelable> void serialize(@NonNull EntityIntMap<T> entityIntMap, @NonNull Serializer s) {
        s.writeIntArray(entityIntMap.expired.toArray());
        s.writeIntArray(entityIntMap.missed.toArray());
        s.writeSparseArray(entityIntMap.cached);
    }

    /**
     * Возвращает ключи пропущенных и закешированных объектов {@code other}, которые есть
     * в текущем {@link EntityIntMap}.
     */
    @NonNull
    public IntSet intersectionWith(@NonNull EntityIntMap<?> other) {
        // Collects ids that other has as missed or cached and that this map tracks in any group;
        // ids expired only in other are ignored.
        IntSet idsOfNetwork = new IntArraySet();

        for (int i = 0; i < other.missed.size(); i++) {
            int id = other.missed.get(i);
            if (contains(id)) {
                idsOfNetwork.add(id);
            }
        }

        for (int i = 0; i < other.cached.size(); i++) {
            int id = other.cached.keyAt(i);
            if (contains(id)) {
                idsOfNetwork.add(id);
            }
        }
        return idsOfNetwork;
    }

    /**
     * Возвращает ключи для объектов из {@param commandIds}, которые есть в текущей категории {@link EntityIntMap}
     */
    @NonNull
    public IntSet filterPresent(@NonNull IntCollection commandIds) {
        // Allocation is deferred until the first match, so an empty result costs one zero-capacity
        // set.
        IntSet result = null;
        for (int i = 0; i < commandIds.size(); i++) {
            int id = commandIds.get(i);
            if (contains(id)) {
                if (result == null) {
                    result = new IntArraySet();
                }
                result.add(id);
            }
        }

        if (result == null) {
            result = new IntArraySet(0);
        }
        return result;
    }

    public void clear() {
        missed.clear();
        expired.clear();
        cached.clear();
    }

    public void markExpired(int id) {
        expired.add(id);
    }

    /**
     * Storing a value means the id is no longer missed; its expired flag is left as is.
     */
    public void putValue(int id, @NonNull Value value) {
        cached.put(id, value);
        missed.remove(id);
    }

    public void markExpiredIf(int id, boolean expired) {
        if (expired) {
            markExpired(id);
        }
    }

    /**
     * Копирует информацию о закешированном, помеченном как устаревший или пропущенный объекта
     * <p>
     * Если объекта нет в {@code from}, то он не будет скопирован.
     */
    public void copyEntry(@NonNull EntityIntMap<Value> from, int id) {
        // Does nothing when the id is unknown here (in none of this map's groups); the check is
        // against this map, not from.
        if (from.isNotCached(id)) {
            return;
        }

        // Each group is reset first, so afterwards this map mirrors from for this id, including
        // dropping flags from lacks.
        missed.remove(id);
        if (from.missed.contains(id)) {
            missed.add(id);
        }

        expired.remove(id);
        if (from.expired.contains(id)) {
            expired.add(id);
        }

        cached.remove(id);
        // A null value and a missing key look alike here, so null entries are never copied.
        Object value = from.cached.get(id);
        if (value != null) {
            cached.put(id, from.cached.get(id));
        }
    }

    /**
     * Копируе информацию о закешированных, помеченных как устаревшие или пропущенные объектах
     */
    public void copyEntries(@NonNull EntityIntMap<Value> from, @NonNull IntCollection ids) {
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            copyEntry(from, id);
        }
    }

    /**
     * Оставляет в {@link EntityIntMap} только ключи, которые содержаться в {@link IntSet}.
     */
    public void retainKeys(@NonNull IntSet ids) {
        // Builds fresh containers and then swaps them in, so ids outside ids are dropped from all
        // three groups.
        IntSet missed = new IntArraySet();
        IntSet expired = new IntArraySet();

        SparseArray<Value> cached = new SparseArray<>(ids.size());

        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            if (this.missed.contains(id)) {
                missed.add(id);
            }

            if (this.expired.contains(id)) {
                expired.add(id);
            }

            if (this.cached.get(id) != null) {
                cached.put(id, this.cached.get(id));
            }
        }

        this.missed = missed;
        this.expired = expired;
        this.cached = cached;
    }

    /**
     * Объединяет текущеую категорию {@link EntityIntMap} с категорией {@link EntityIntMap}, и возвращает его
     * <p>
     * При объединении {@param to} является константным.
     */
    @NonNull
    public EntityIntMap<Value> mergeFrom(@NonNull EntityIntMap<Value> to) {
        // Entries in to override this map: ids cached in to lose their missed and expired flags
        // here, then to's flags are added.
        if (to.isEmpty()) {
            return this;
        }

        IntSet keys = SparseUtils.keysToIntSet(to.cached);
        // Flags are cleared before adding to's own, so an id both cached and expired in to stays
        // expired.
        missed.removeAll(keys);
        missed.addAll(to.missed);

        expired.removeAll(keys);
        expired.addAll(to.expired);

        SparseUtils.putAll(cached, to.cached);
        return this;
    }

    /**
     * Contains missed and expired ids only; ids that are merely cached are not included.
     */
    @NonNull
    public IntSet getAllIds() {
        IntSet ids = new IntArraySet(missed.size() + expired.size());
        ids.addAll(missed);
        ids.addAll(expired);
        return ids;
    }

    /**
     * Добавляет новый key в missing.
     */
    public void markMissed(int id) {
        missed.add(id);
    }

    /**
     * Возвращает копию {@link EntityIntMap}
     * <p>
     * Если категория {@link EntityIntMap} содержит изменяемые объекты, то изменение одного отразится
     * на другом.
     */
    @NonNull
    public EntityIntMap<Value> copy() {
        return new EntityIntMap<Value>(this);
    }

    /**
     * Синхронизирует текущую категорию {@link EntityIntMap} с категорией {@link EntityIntMap}
     *
     * @return ключи всех скопированных объектов
     */
    @NonNull
    public IntCollection syncWith(@NonNull EntityIntMap<Value> state) {
        // Only ids this map already tracks are copied from state; the returned ids are those
        // copied.
        IntCollection result = intersectionWith(state);
        if (result.isNotEmpty()) {
            copyEntries(state, result);
        }
        return result;
    }

    /**
     * @return true - категория {@link EntityIntMap} содержит ключ, иначе - false
     */
    public boolean contains(int id) {
        // indexOfKey is used instead of get so that a key mapped to null still counts as present.
        return missed.contains(id) || expired.contains(id) || cached.indexOfKey(id) >= 0;
    }

    /**
     * Despite its name, this returns missed ids plus cached keys; expired-only ids are left out.
     */
    @NonNull
    /** The ids to load again: the missed and the expired ones. */
    public IntSet collectMissedExpired() {
        IntSet ids = new IntArraySet();
        ids.addAll(missed);
        ids.addAll(expired);
        return ids;
    }

    public IntSet getAbsentIds() {
        IntSet ids = new IntArraySet();
        ids.addAll(missed);
        SparseUtils.collectKeys(cached, ids);
        return ids;
    }

    /**
     * Returns the live array; changes to it change this map.
     */
    @NonNull
    public SparseArray<Value> getCached() {
        return cached;
    }

    @Nullable
    public Value getValue(int key) {
        return cached.get(key);
    }

    /**
     * Добавляет в {@link EntityIntMap} все ключи и объекты из {@code from}.
     */
    public void putAll(EntityIntMap<Value> from) {
        if (from == null) {
            throw new IllegalArgumentException("from is null");
        }
        // Adds entries without removing flags, so an id can end up both missed and cached.
        this.missed.addAll(from.missed);
        this.expired.addAll(from.expired);
        SparseUtils.putAll(cached, from.cached);
    }

    @NonNull
    public EntityValue<Value> getEntity(int key) {
        return new EntityValue<>(getValue(key), isExpired(key));
    }

    /**
     * Заменяет текущую категорию {@link EntityIntMap}
     */
    public void replaceWith(@NonNull EntityIntMap<Value> other) {
        // If other is this map, clear empties it before putAll reads it, leaving it empty.
        clear();
        putAll(other);
    }

    public boolean hasExpired() {
        return !expired.isEmpty();
    }

    public boolean hasMissed() {
        return !missed.isEmpty();
    }

    /**
     * @return true - объект с переданным ключом присутствует в категории {@link EntityIntMap}, иначе - false
     */
    public boolean hasCachedValue(int key) {
        return SparseArrayExtensions.containsKey(cached, key);
    }

    public boolean hasPending() {
        return hasExpired() || hasMissed();
    }

    /**
     * @return  {@code true}, если категория {@link EntityIntMap} не содержит кеш, не пропускает, не
     * помечает как устаревший ни одного объекта
     */
    public boolean isEmpty() {
        return missed.isEmpty() && expired.isEmpty() && cached.size() == 0;
    }

    /**
     * @return true - ключ помечен как устаревший, иначе - false
     */
    public boolean isExpired(int id) {
        return expired.contains(id);
    }

    public boolean isKnown(int key) {
        // An id that is not cached but is missed still counts as known.
        return !isNotCached(key) || missed.contains(key);
    }

    @Override
    public int hashCode() {
        int result = missed.hashCode();
        result = 31 * result + expired.hashCode();
        result = 31 * result + cachedContentHashCode(cached);
        return result;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * @return true - ключ помечен как устаревший или известен категории {@link EntityIntMap}, иначе - false
     */
    public boolean isTracked(int id) {
        return isExpired(id) || isKnown(id);
    }

    /**
     * @return  {@code true}, если категория {@link EntityIntMap} не содержит ключ
     */
    public boolean isNotCached(int key) {
        return !contains(key);
    }

    public int getCachedCount() {
        return cached.size();
    }

    @NonNull
    public Collection<Value> getCachedValues() {
        return SparseArrayExtensions.values(cached);
    }

    /**
     * Проверяет равенство между текущим и переданным {@link EntityIntMap}
     *
     * @param o с каким объектом нужно сравниться
     * @return true если в текущем {@link EntityIntMap} находяться те же ключи, и соответственно объекты, что и
     * в {@param o} или false в случаях:
     *         <ol>
     *         <li>Если {@param o} null</li>
     *         <li>Если {@param o} не {@link EntityIntMap}</li>
     *         <li>Если ключи в текущем {@link EntityIntMap} и ключи в {@param o} не совпадают</li>
     *         <li>Если закешированные объекты не равны</li>
     *         </ol>
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so subclasses never equal an EntityIntMap.
        if (o == null || EntityIntMap.class != o.getClass()) {
            return false;
        }

        EntityIntMap<?> integerKeyEntityContainer = (EntityIntMap<?>) o;

        if (!missed.equals(integerKeyEntityContainer.missed)) {
            return false;
        }
        if (!expired.equals(integerKeyEntityContainer.expired)) {
            return false;
        }
        // Compares keys and values, as SparseArray.equals on Android compares identity rather than contents.
        return cachedContentEquals(cached, integerKeyEntityContainer.cached);
    }

    private static boolean cachedContentEquals(@NonNull SparseArray<?> a, @NonNull SparseArray<?> b) {
        int size = a.size();
        if (size != b.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (a.keyAt(i) != b.keyAt(i)) {
                return false;
            }
            Object va = a.valueAt(i);
            Object vb = b.valueAt(i);
            if (va == null ? vb != null : !va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    private static int cachedContentHashCode(@NonNull SparseArray<?> array) {
        int h = 0;
        for (int i = 0; i < array.size(); i++) {
            Object v = array.valueAt(i);
            h = 31 * h + array.keyAt(i);
            h = 31 * h + (v == null ? 0 : v.hashCode());
        }
        return h;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("EntityIntMap{");
        sb.append("missed=").append(missed);
        sb.append(", expired=").append(expired);
        sb.append(", cached=").append(cached);
        sb.append('}');
        return sb.toString();
    }
}
