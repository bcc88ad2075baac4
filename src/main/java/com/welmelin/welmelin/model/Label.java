/*
 * Keeps a static, process-wide list of labels, each with an id and a title. getAllLabelList
 * creates the list on its first call, seeded with two labels with ids "1" and "2", and
 * setAllLabelList replaces the list.
 */
package com.welmelin.welmelin.model;

import java.util.ArrayList;

public class Label {
	private static ArrayList<Label> labelAllList;
	public String id;
	public String title;
    /**
     * Once the list is non-null, later calls return that same list without reseeding. After
     * setAllLabelList(null), the next call builds the two defaults again.
     */
    public static ArrayList<Label> getAllLabelList(){
    	if (labelAllList == null){
    		labelAllList = new ArrayList<Label>();
    		if (labelAllList.size()<=0){
    			Label label = new Label();
    			label.id = "1";
    			label.title = "捉迷藏，看世界";
    			labelAllList.add(label);
    			Label label1 = new Label();
    			label1.id = "2";
    			label1.title = "丝绸之路，万里骑行";
    			labelAllList.add(label1);
    		}
    	}
    	return labelAllList;
    }
    
    public static void setAllLabelList(ArrayList<Label> allLabel){
    	 labelAllList = allLabel;
    }
}
