package com.vk.im.engine.models;

import androidx.annotation.Nullable;

/**
 * {@link EntityValue} обертка над объектом с идентификатором.
 *
 * @param <V> тип объекта
 */
public final class EntityWithId<V extends WithId> extends EntityValue<V> {

    /**
     * Ключ; остается прежним, если объект равен null
     */
    private int id;
    private V value;

    /**
     * Конструктор
     *
     * @param id ключ
     */
    public EntityWithId(int id) {
        this.id = id;
    }

    /**
     * Конструктор
     *
     * @param id      ключ
     * @param value   обертываемый объект
     * @param expired true - объект устарел, иначе - false
     */
    public EntityWithId(int id, @Nullable V value, boolean expired) {
        this(id);
        setValue(value);
        setExpired(expired);
    }

    /**
     * Конструктор
     *
     * @param value обертываемый объект
     */
    public EntityWithId(V value) {
        // value must be non-null; its own id is used and the entity starts not expired.
        this(value.getId(), value, false);
    }

    /**
     * Заменяет текущий объект переданным
     *
     * @param value объект, которым будет заменен текущий объект
     */
    @Override
    public void setValue(@Nullable V value) {
        // A null value keeps the previous id; a non-null value overwrites the id with its own.
        this.value = value;
        int id = this.id;
        if (value != null) {
            id = value.getId();
        }
        this.id = id;
    }

    /**
     * @return обертываемый объект
     */
    @Nullable
    @Override
    public V getValue() {
        return value;
    }

    public final int getId() {
        return id;
    }
}
