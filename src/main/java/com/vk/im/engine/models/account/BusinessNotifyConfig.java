/*
 * Immutable value holding whether business notify is enabled and its phase number, compared and
 * hashed by both fields.
 */
package com.vk.im.engine.models.account;

/**
 * Business notify configuration
 */
public final class BusinessNotifyConfig
{
    private final boolean enabled;
    private final int phase;

    public BusinessNotifyConfig(boolean enabled, int phase)
    {
        this.enabled = enabled;
        this.phase = phase;
    }

    /**
     * @return is business notify enabled
     */
    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return phase of business notify
     */
    public final int getPhase()
    {
        return phase;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof BusinessNotifyConfig))
            return false;
        BusinessNotifyConfig that = (BusinessNotifyConfig)o;
        // The flag is compared first; phase equality then decides the result.
        if(enabled != that.enabled)
            return false;
        return phase == that.phase;
    }

    @Override
    public int hashCode()
    {
        // Starts from 1 for enabled or 0 for disabled, then mixes in phase; enabled with phase 3
        // hashes to 31 * 1 + 3 = 34.
        int result = enabled ? 1 : 0;
        result = 31 * result + phase;
        return result;
    }

    @Override
    public String toString()
    {
        return "BusinessNotifyConfig(enabled=" + this.enabled + ", phase=" + this.phase + ")";
    }
}
