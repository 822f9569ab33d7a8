/*
 * Keeps a mutable list of dialog members that can be iterated and sorted in place, with equality
 * and hash code taken from the list contents. sortByMember builds a comparator that moves members
 * matching a given member to the front and orders all others by date.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.Member

class DialogMembersList : Iterable<DialogMember> {
    private val list: MutableList<DialogMember>

    constructor() {
        list = mutableListOf()
    }

    constructor(vararg members: DialogMember) : this(members.asList())

    constructor(members: Collection<DialogMember>) : this() {
        list.addAll(members)
    }

    fun size() = list.size

    /**
     * Sorting happens in place and is stable, so members with equal dates keep their relative
     * order; for example, with target X and dates A=5, X=9 and B=3, the result is X, B, A.
     */
    fun sortByMember(member: Member) {
        sort(memberComparator(member))
    }

    fun sort(comparator: Comparator<DialogMember>) {
        list.sortWith(comparator)
    }

    override fun toString(): String {
        return "DialogMembersList(list=$list)"
    }

    override fun iterator(): Iterator<DialogMember> {
        return list.listIterator()
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogMembersList) return false
        if (list != other.list) return false
        return true
    }

    companion object {
        fun memberComparator(member: Member): Comparator<DialogMember> {
            return MemberComparator(member)
        }

        // Members matching the target come first; otherwise members are ordered by date.
        private class MemberComparator(private val target: Member) : Comparator<DialogMember> {
            /**
             * When both members match, the date decides as well, so several matching entries are
             * still ordered by date among themselves.
             */
            override fun compare(lhs: DialogMember, rhs: DialogMember): Int {
                val lhsMatches = lhs.member.matchesMember(target)
                val rhsMatches = rhs.member.matchesMember(target)
                val comparison: Int
                comparison =
                    if (lhsMatches && rhsMatches) {
                        lhs.date.compareTo(rhs.date)
                    } else if (lhsMatches) {
                        -1
                    } else if (rhsMatches) {
                        1
                    } else {
                        lhs.date.compareTo(rhs.date)
                    }
                return comparison
            }
        }
    }
}
