package base.screen.mvp

/** The view side of a screen, holding the presenter that drives it. */
interface BaseScreenContract1<P> {
    var presenter: P?
}
