package com.lanreno.dd.listsort;

import com.lanreno.dd.bean.CityBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityBean> {
    public int compare(CityBean o1, CityBean o2) {
    	int expressionInfo = 1;
    	if (o1.getSortLetters().equals("?"))
    			expressionInfo = 1;
    	else if (o2.getSortLetters().equals("?"))
    			expressionInfo = -1;
    	else {
    		if ((o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))) {
    			expressionInfo = -1;
    	    } else if ((o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))) {
    			expressionInfo = 1;
    	    } else {
    	    	expressionInfo = o1.getSortLetters().compareTo(o2.getSortLetters());
    	    }
    	}    			
    	return expressionInfo;
    }

}
