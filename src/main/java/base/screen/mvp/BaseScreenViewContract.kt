/*
 * Exposes the presenter as a nullable, settable property.
 */
package base.screen.mvp

/** The view side of a screen, holding the presenter that drives it. */
interface BaseScreenViewContract<P> {
    var presenter: P?
}
