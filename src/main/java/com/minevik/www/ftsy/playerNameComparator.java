/*
 * Orders players by getDisplayName alone, ascending, using a US collator at PRIMARY strength, so
 * names that differ only in case or accents compare as equal.
 */
package com.minevik.www.ftsy;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class playerNameComparator implements Comparator<Player> {

    @Override
    public int compare(Player f1, Player f2) {


        Collator usCollator = Collator.getInstance(Locale.US);
        usCollator.setStrength(Collator.PRIMARY);
        return  (usCollator.compare(f1.getDisplayName(),f2.getDisplayName()) < 0  ?
                -1 : (usCollator.compare(f1.getDisplayName(),f2.getDisplayName()) == 0 ? 0 : 1));

    }


}
