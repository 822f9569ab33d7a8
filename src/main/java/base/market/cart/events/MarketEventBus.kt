/*
 * Defines the kinds of shop cart change and a single process-wide bus that passes them from
 * publishers to subscribers.
 */
package base.market.cart.events

import com.vk.dto.common.Good
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A change of the cart of the shop of [groupId], told to every screen that shows that cart. */
sealed class MarketEvent(val groupId: Int)

class MarketUpdatedEvent(val oldGood: Good, val newGood: Good, groupId: Int) : MarketEvent(groupId)

class MarketReplacedEvent(val oldGood: Good, val newGood: Good, groupId: Int) : MarketEvent(groupId)

class MarketRemovedEvent(val good: Good, groupId: Int) : MarketEvent(groupId)

class MarketClearedEvent(groupId: Int) : MarketEvent(groupId)

class MarketNeedReloadEvent(groupId: Int) : MarketEvent(groupId)

object MarketEventBus {
    /**
     * A PublishSubject keeps no history, so a subscriber gets only events published after it
     * subscribes, and an event published with no subscriber is lost.
     */
    private val subject = PublishSubject.create<MarketEvent>()

    @JvmStatic
    fun publish(event: MarketEvent) = subject.onNext(event)

    @JvmStatic
    fun events(): Observable<MarketEvent> = subject
}
