/*
 * Orders SortMemberBean items by their sort letters, with "@" placed first and "#" placed last.
 */
package com.pelvedor.gzq.entity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortMemberBean> {

    @Override
    public int compare(SortMemberBean lhs, SortMemberBean rhs) {
        // Both sort letters must be non-null because each is dereferenced. For example, "#"
        // against "A" falls through to the third branch and returns 1, so "#" sorts after "A".
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@")
                || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")
                || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
        return lhs.getSortLetters().compareTo(rhs.getSortLetters());
    }
}
}
