/*
 * Orders players by getTeam, then by getName, both ascending and case-insensitive; it returns 0
 * only when both match.
 */
package com.minevik.www.ftsy;

import java.util.Comparator;

public class teamComparator implements Comparator<Player> {

    @Override
    public int compare(Player f1, Player f2) {
        return  (f1.getTeam().compareToIgnoreCase(f2.getTeam()) >= 0 ? (f1.getTeam().compareToIgnoreCase(f2.getTeam()) == 0 ? (f1.getName().compareToIgnoreCase(f2.getName()) >= 0
                ? (f1.getName().compareToIgnoreCase(f2.getName()) == 0 ?  0 : 1) : -1) : 1) : -1);

    }
}
