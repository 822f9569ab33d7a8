package vk.common.mvp

/**
 * The view of a screen whose presenter is [P].
 */
interface BaseContractView<P>
