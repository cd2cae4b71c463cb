/*
 * Orders friends by getType, highest first, then by name using a US collator at PRIMARY strength,
 * so case and accents are ignored; a new collator is built on every compare call.
 */
package com.minevik.www.ftsy;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class nameComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend f1, Friend f2) {

        Collator usCollator = Collator.getInstance(Locale.US);
        usCollator.setStrength(Collator.PRIMARY);

        return  (f1.getType() >= f2.getType() ? (f1.getType() > f2.getType() ? -1 :(usCollator.compare(f1.getName(),f2.getName()) < 0  ?
                -1 : (usCollator.compare(f1.getName(),f2.getName()) == 0 ? 0 : 1))) : 1);

    }
}
