package com.vk.im.engine.internal.longpoll;

/**
 * The companionInitialized constant forces Companion to load when the interface is initialized.
 */
public interface InterruptChecker
{
    boolean companionInitialized = initCompanion();

    static boolean initCompanion()
    {
        // touching the companion makes its static initializer run
        Companion companion = Companion.INSTANCE;
        return true;
    }

    /**
     * Implementations are called to check whether the current work should stop.
     */
    void checkInterrupt();

    final class Companion
    {
        static final Companion INSTANCE = new Companion();

        static
        {
            // no-op checker, the instance is not kept
            new InterruptChecker()
            {
                @Override
                public void checkInterrupt()
                {

                }
            };
        }

        private Companion()
        {

        }
    }
}
