/*
 * Orders friends by getType, highest first, then by getTotal, highest first, then by getName
 * ascending and ignoring case; for example, equal types with totals 30 and 25 put 30 first.
 */
package com.minevik.www.ftsy;

import java.util.Comparator;

public class totalComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend f1, Friend f2) {
        return  (f1.getType() >= f2.getType() ? (f1.getType() > f2.getType() ? -1 : (f1.getTotal() >= f2.getTotal() ?(f1.getTotal() == f2.getTotal() ? (f1.getName().compareToIgnoreCase(f2.getName()) < 0 ?
                -1 : (f1.getName().compareToIgnoreCase(f2.getName()) == 0? 0 : 1)) : -1) : 1))
                : 1);

    }
}
