package base.mvp.contract

/**
 * The view of a screen whose presenter is [P].
 */
interface BaseViewContract<P>
