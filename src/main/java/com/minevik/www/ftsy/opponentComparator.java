/*
 * Orders players by getOpponent, then by getName, both ascending and case-insensitive; for
 * example, opponent "Alpha" sorts before "Beta".
 */
package com.minevik.www.ftsy;

import java.util.Comparator;

public class opponentComparator implements Comparator<Player> {

    @Override
    public int compare(Player f1, Player f2) {
        return  (f1.getOpponent().compareToIgnoreCase(f2.getOpponent()) >= 0 ? (f1.getOpponent().compareToIgnoreCase(f2.getOpponent()) == 0 ? (f1.getName().compareToIgnoreCase(f2.getName()) >= 0 ?
                (f1.getName().compareToIgnoreCase(f2.getName()) == 0 ?  0 : 1) : -1) : 1) : -1);

    }
}
