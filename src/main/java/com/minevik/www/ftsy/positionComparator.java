/*
 * Orders players by position rank, lowest first: D=1, D/M=1.5, M=2, M/F=2.5, F=3. Ties are broken
 * by getName, ascending and ignoring case. For example, "M/F" (2.5) against "M" (2) returns 1, so
 * the midfielder comes first. The ranks are held in the fields pos1 and pos2, which keep their
 * values between calls. A position matching none of the five leaves its field as the previous call
 * set it, or at 0.0 before any assignment.
 */
package com.minevik.www.ftsy;

import java.util.Comparator;

public class positionComparator implements Comparator<Player> {

    double pos1;
    double pos2;

    @Override
    public int compare(Player f1, Player f2) {

        if (f1.getPosition().equalsIgnoreCase("D")){
            pos1 = 1;
        } else if (f1.getPosition().equalsIgnoreCase("D/M")){
            pos1 = 1.5;
        } else if (f1.getPosition().equalsIgnoreCase("M")){
            pos1 = 2;
        } else if (f1.getPosition().equalsIgnoreCase("M/F")){
            pos1 = 2.5;
        } else if (f1.getPosition().equalsIgnoreCase("F")){
            pos1 = 3;
        }

        if (f2.getPosition().equalsIgnoreCase("D")){
            pos2 = 1;
        } else if (f2.getPosition().equalsIgnoreCase("D/M")){
            pos2 = 1.5;
        } else if (f2.getPosition().equalsIgnoreCase("M")){
            pos2 = 2;
        } else if (f2.getPosition().equalsIgnoreCase("M/F")){
            pos2 = 2.5;
        } else if (f2.getPosition().equalsIgnoreCase("F")){
            pos2 = 3;
        }

        return  pos1 < pos2 ? -1 : (pos1 == pos2 ? (f1.getName().compareToIgnoreCase(f2.getName()) < 0  ?
                -1 : (f1.getName().compareToIgnoreCase(f2.getName()) == 0 ? 0 : 1)) : 1);

    }
}
