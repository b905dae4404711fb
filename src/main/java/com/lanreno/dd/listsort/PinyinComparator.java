/*
 * Sorts CityBean entries by their sort letter: "?" always goes last, "@" goes before the others,
 * "#" goes after them, and any other pair uses plain String order.
 */
package com.lanreno.dd.listsort;

import com.lanreno.dd.bean.CityBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityBean> {
    public int compare(CityBean o1, CityBean o2) {
    	int result = 1;
    	if (o1.getSortLetters().equals("?"))
    			result = 1;
    	else if (o2.getSortLetters().equals("?"))
    			result = -1;
    	else {
    		// This is checked before the "#" branch, so "@" against "#" gives -1.
    		if ((o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))) {
    			result = -1;
    	    } else if ((o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))) {
    			result = 1;
    	    } else {
    	    	result = o1.getSortLetters().compareTo(o2.getSortLetters());
    	    }
    	}    			
    	return result;
    }

}
