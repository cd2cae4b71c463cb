/*
 * Orders players by getGoals1415, most goals first, then breaks ties by getName and then
 * getDisplayName, both ascending and ignoring case; for example, 12 sorts before 5.
 */
package com.minevik.www.ftsy;

import java.util.Comparator;

public class goalsLastYearComparator implements Comparator<Player> {

    @Override
    public int compare(Player f1, Player f2) {
        return  (f1.getGoals1415() >= f2.getGoals1415() ?(f1.getGoals1415() == f2.getGoals1415() ? (f1.getName().compareToIgnoreCase(f2.getName()) < 0 ?
                -1 : (f1.getName().compareToIgnoreCase(f2.getName()) == 0? (f1.getDisplayName().compareToIgnoreCase(f2.getDisplayName()) < 0 ? -1 : (f1.getDisplayName().compareToIgnoreCase(f2.getDisplayName()) == 0 ? 0 : 1)) : 1)) : -1) : 1);

    }
}
